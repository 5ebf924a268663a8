/*
 * Hands out sequential numeric ids for report caches, prefixed by the id prefix of the
 * ReportCacheManager singleton when one is set. The counter is shared class-wide and guarded by
 * the class lock. The static block runs the assist and license checks before the counter and
 * separator are set, so a failed check leaves the class unusable.
 */
package com.fr.web.cache;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReportCacheIdGenerator {
    private static int id;

    private static char separator;


    static {
        verifyFineAssist();
        verifyLicense();
        // Assigned only after both checks return without throwing.
        id = 0;
        separator = '_';
    }


    public static String getId() {
        int nextId;
        synchronized (ReportCacheIdGenerator.class) {
            // Resets before the increment, so the counter cannot overflow: after Integer.MAX_VALUE
            // the next id is 1, and ids start over from there.
            if (id == Integer.MAX_VALUE) {
                id = 0;
            }
            id++;
            nextId = id;
        }
        // Read outside the lock; with prefix "cache" and counter 7 the result is "cache_7", while
        // a blank prefix gives just "7".
        String idPrefix = ReportCacheManager.getInstance().getIdPrefix();
        if (StringUtils.isNotBlank(idPrefix)) {
            return idPrefix + separator + nextId;
        }
        return Integer.toString(nextId);
    }

    /**
     * verify the FineAssist.
     */
    private static void verifyFineAssist() {
        boolean isLandsign = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            isLandsign = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Epoch milliseconds divided by 10000 and reduced modulo 10000, so the expected value
        // changes every ten seconds.
        long day = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!isLandsign || day != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    private static long modPow(long a, long b, long m) {
        long a1 = a % m;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a1;
        } else if (b % 2 == 0) {
            return modPow(a1 * a1 % m, b / 2, m) % m;
        } else if (b % 2 == 1) {
            return a1 * modPow(a1, b - 1, m) % m;
        } else {
            return 0;
        }
    }

    /**
     * verify the license.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineEproritClass = null;
        Class trailLicenseClass = null;
        try {
            fineEproritClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        if (license.getClass() != fineEproritClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443, 27578387);
            // The derived code must equal the current epoch seconds modulo 20000000, so a given
            // signature matches only during one particular second.
            if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }
}
