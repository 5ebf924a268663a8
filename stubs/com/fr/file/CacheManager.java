// Stand-in for the maker's template cache settings: whether templates are read again on every
// request (system property "fr.alwaysReloadTpl", default false).
package com.fr.file;

public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getProviderInstance() {
        return INSTANCE;
    }

    public boolean isAlwaysReloadTpl() {
        return Boolean.getBoolean("fr.alwaysReloadTpl");
    }
}
