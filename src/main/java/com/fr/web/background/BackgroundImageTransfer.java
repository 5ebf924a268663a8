/*
 * Supplies a background image display mode processor that answers each request by checking the
 * object at the given path out of the supplied Repository. Like the web settings class, loading it
 * first runs two static checks, one on the native FineAssist signature and one on the license, and
 * either one throws a RuntimeException that stops class initialization when it fails.
 */
package com.fr.web.background;

import com.fr.base.background.BackgroundImageDisplayModeProcessor;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.Repository;

/**
 * Background image display mode processor that checks the image out of the repository.
 */
public class BackgroundImageTransfer implements BackgroundImageDisplayModeProcessor {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    @Override
    public String changeDisplayMode(Repository con, Object clazz, String path) {
        // Passes the repository lookup result straight back; this processor makes no other change
        // to the display mode.
        return con.checkoutObject(clazz, path);
    }

    /**
     * Recursive modular power used by both checks; an even n squares the base, and an odd n
     * multiplies one factor back in.
     */
    private static long modPow(long x, long n, long k) {
        long y = x % k;
        if (n == 0) {
            return 1;
        }
        if (n == 1) {
            return y;
        }
        if (n % 2 == 0) {
            long l = modPow(y * y % k, n / 2, k);
            return l % k;
        }
        if (n % 2 == 1) {
            return y * modPow(y, n - 1, k) % k;
        }
        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class<?> fineClass = null;
        Class<?> trailLicClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // Any license class other than the two loaded ones is rejected, including every class when
        // loading them failed.
        if (license.getClass() != fineClass && license.getClass() != trailLicClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long serial = license.signature();
        long p = 27578387;
        long q = 4922443;
        long key = 20000000;
        long signature = modPow(serial, q, p);
        // The check passes only if the signature matches the current second modulo key.
        if ((System.currentTimeMillis() / 1000) % key != signature) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + signature + ",signature=" + serial + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isVerifyFine = false;

        try {
            // the signature method must be native
            isVerifyFine = (FineAssist.class.getDeclaredMethod("signature")
                    .getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long sec = (System.currentTimeMillis() / 10000) % 10000;
        long serial = FineAssist.signature();
        long p = 26693207;
        long q = 17690435;
        long sign = modPow(serial, q, p);

        // Both conditions are required: signature must be a native method, and its result must
        // match the current ten-second window.
        if (!isVerifyFine || sec != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + sign + ",sign=" + serial + "}.");
        }
    }
}
