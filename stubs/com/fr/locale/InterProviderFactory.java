// Stand-in for the maker's localisation provider: no resource bundles ship, so every key's text is
// the key itself (arguments are appended); the client key/value table is empty.
package com.fr.locale;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

public class InterProviderFactory {

    private static final Provider PROVIDER = new Provider();

    public static Provider getProvider() {
        return PROVIDER;
    }

    public static Provider getFrontProvider() {
        return PROVIDER;
    }

    public static Provider getClientProvider() {
        return PROVIDER;
    }

    public static class Provider {

        public String getLocText(String key) {
            return key;
        }

        public String getLocText(String key, String... args) {
            if (args == null || args.length == 0) {
                return key;
            }
            return key + " " + String.join(" ", args);
        }

        public Map<String, String> getEntireKV(Locale locale) {
            return Collections.emptyMap();
        }
    }
}
