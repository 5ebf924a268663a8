/*
 * Stand-in for the platform's licence registry. No licence server exists here: the licence it
 * hands out is of no accepted class, so every check in the engine refuses.
 */
package com.fr.regist;

import com.fr.event.EventDispatcher;

public class FRCoreContext {

    private static License license = new License();

    public static License getLicense() {
        return license;
    }

    public static License currentLicense() {
        return license;
    }

    public static void init() {
        license = new License();
    }

    public static void destroy() {
        license = new License();
    }

    public static void removeLicense(int count) {
        license = new License();
    }

    public static void fireLicenseChanged() {
        EventDispatcher.fire(LicenseEvent.CHANGED, license);
    }
}
