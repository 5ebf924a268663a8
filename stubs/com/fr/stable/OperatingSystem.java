// Stand-in for the maker's stable library (com.fr.stable.OperatingSystem): written from this project's callers.
package com.fr.stable;

/** The operating system the server runs on. */
public class OperatingSystem {

    private static final String NAME = System.getProperty("os.name", "").toLowerCase();

    private OperatingSystem() {
    }

    public static boolean isWindows() {
        return NAME.startsWith("windows");
    }

    public static boolean isMacOS() {
        return NAME.startsWith("mac");
    }
}
