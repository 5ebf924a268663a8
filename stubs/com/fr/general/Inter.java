// Stand-in for the maker's localisation: no resource bundles ship, so a key's text is the key itself.
package com.fr.general;

import com.fr.locale.InterProviderFactory;

public class Inter {

    public static String getLocText(String key) {
        return InterProviderFactory.getProvider().getLocText(key);
    }

    public static String getLocText(String key, String... args) {
        return InterProviderFactory.getProvider().getLocText(key, args);
    }
}
