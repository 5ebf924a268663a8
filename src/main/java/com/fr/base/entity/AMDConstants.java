package com.fr.base.entity;

/**
 * Whether the web pages load their scripts as AMD modules (system property "fr.amd", off by default).
 */
public class AMDConstants {

    private AMDConstants() {
    }

    public static boolean isSupportAMD() {
        // True only when the property equals "true", case ignored; it is read on every call.
        return Boolean.getBoolean("fr.amd");
    }
}
