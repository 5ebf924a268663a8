/*
 * Decides whether a session should push logs: only a referrer whose type equals design, ignoring
 * case, qualifies. On class initialization, a static block runs a FineAssist check and then a
 * license check, each comparing a modular power with the clock. A failure prevents any call to
 * shouldPushLog.
 */
package com.fr.web.referrer;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.referrer.SessionReferrer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReferrerHelper {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * The private constructor prevents instances; the class is used only through its static
     * method.
     */
    private ReferrerHelper() {
    }

    /**
     * A null referrer returns false before getType is called. TYPE is a compile-time constant, so
     * reading it does not initialize DesignSessionReferrer.
     */
    public static boolean shouldPushLog(SessionReferrer referrer) {
        // 只有设计器才需要推送日志
        return referrer != null && DesignSessionReferrer.TYPE.equalsIgnoreCase(referrer.getType());
    }

    /**
     * b is reduced below modulus before squaring, so b*b stays under 8e14 for the moduli used here
     * and fits in a long.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long b = (base %= modulus);
        if (exponent == 0L) {
            return 1L;
        }
        if (exponent == 1L) {
            return b;
        }
        if (exponent % 2L == 0L) {
            final long tmp = b * b % modulus;
            return modPow(tmp, exponent / 2L, modulus) % modulus;
        } else if (exponent % 2L == 1L) {
            return b * modPow(b, exponent - 1L, modulus) % modulus;
        } else {
            return 0L;
        }
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = com.fr.jvm.assist.FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = com.fr.jvm.assist.FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        // Seconds since the epoch mod 20,000,000, so this value repeats every 20,000,000 seconds.
        final long var = System.currentTimeMillis() / 1000L % 20000000L;

        if (var != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isAnni3 = false;
        try {
            final Method method = com.fr.jvm.assist.FineAssist.class.getDeclaredMethod("signature");
            isAnni3 = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long code = System.currentTimeMillis() / 10000L % 10000L;
        final long sign = com.fr.jvm.assist.FineAssist.signature();
        final long var = modPow(sign, 17690435L, 26693207L);
        // Both the native modifier and the numeric match are required. The message reports the
        // computed value and the raw signature.
        if (!(isAnni3 && code == var)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + var + ",sign=" + sign + "}.");
        }
    }


}
