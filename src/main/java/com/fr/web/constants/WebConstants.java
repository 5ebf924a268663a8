/*
 * Exposes two status strings and checks its environment once, in a static block, when the class is
 * initialized. The FineAssist check runs before the license check, so a failing first check means
 * the license is never inspected. A RuntimeException from either check escapes the static
 * initializer, and the class then fails to initialize.
 */
package com.fr.web.constants;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

public class WebConstants {

    public static final String SUCCESS = "success";

    public static final String FAILURE = "failure";

    private WebConstants() {

    }

    static {
        verifyFineAssist();
        checkLicense();
    }

    /**
     * Computes x^y mod maxBase by recursive square-and-multiply: an even y squares the base and
     * halves y, and an odd y takes out one factor. For example, x=3, y=4, maxBase=5 gives 9%5=4
     * with y=2, then 16%5=1. Each product stays below maxBase squared, which fits in a long for
     * the moduli used here. A negative y ends in the final return 0.
     */
    private static long modularPower(long x, long y, long maxBase) {
        x %= maxBase;
        if (y == 0) {
            return 1;
        }
        if (y == 1) {
            return x;
        }
        if (y % 2 == 0) {
            return modularPower((x * x) % maxBase, y / 2, maxBase) % maxBase;
        }
        if (y % 2 == 1) {
            return (x * modularPower(x, y - 1, maxBase)) % maxBase;
        }
        return 0;
    }

    private static void checkLicense() {

        License license = FRCoreContext.getLicense();

        Class fineLicenseClass = null;

        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // If either loadClass call failed, that variable stays null and matches no license class,
        // so the test relies on the other class alone.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modularPower(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            isNative = Modifier.isNative(FineAssist.class.getDeclaredMethod("signature").getModifiers());
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long currentTime = (System.currentTimeMillis() / 10000) % 10000;
        long signature = FineAssist.signature();
        long code = modularPower(signature, 17690435, 26693207);
        if (isNative && currentTime == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
    }
}
