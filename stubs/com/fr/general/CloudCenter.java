// Stand-in for the maker's cloud URL directory: no remote directory is consulted, so every kind
// resolves to the default URL its caller gives (or to a system property named after the kind).
package com.fr.general;

public class CloudCenter {

    private static final CloudCenter INSTANCE = new CloudCenter();

    public static CloudCenter getInstance() {
        return INSTANCE;
    }

    public String acquireUrlByKind(String kind, String defaultUrl) {
        return System.getProperty("fr.cloud." + kind, defaultUrl);
    }

}
