/*
 * Gives callers the session information that RepositoryDeal stored on its calculator. At class
 * load it runs the same native-signature and license checks as the other classes here. The static
 * block calls checkFineAssist before checkLicense; a failure in either stops class initialisation,
 * and getSessionIDInfor can then never be reached.
 */
package com.fr.web;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.web.core.TemplateSessionIDInfo;

import java.lang.reflect.Modifier;

public class RepositoryHelper {
    static {
        checkFineAssist();
        checkLicense();
    }

    /**
     * 获得SessionIDInfor
     *
     * @param repository 报表仓库
     * @return TemplateSessionIDInfo
     */
    public static TemplateSessionIDInfo getSessionIDInfor(Repository repository) {
        // Reads the attribute that RepositoryDeal.initCalculator sets under SessionProvider.KEY.
        // It returns null when that repository was built without session information, and an
        // object of another type under that key fails the cast.
        return (TemplateSessionIDInfo) repository.getCalculator().getAttribute(SessionProvider.KEY);
    }

    /**
     * Same recursion as the other classes: even exponents square and halve, odd ones multiply
     * once; intermediate products stay below n squared, far inside long range.
     */
    private static long modPow(long a, long m, long n) {
        long mA = a % n;
        if (m == 0) return 1;
        if (m == 1) return mA;
        if (m % 2 == 0) return (modPow((mA * mA) % n, m / 2, n)) % n;
        if (m % 2 == 1) return (mA * modPow(mA, m - 1, n)) % n;
        return 0;
    }

    //校验license
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) { }

        // A class that failed to load leaves null, which no license class equals, so only a loaded
        // class can pass.
        if (license.getClass() != fineLicenseClass && license.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long s = license.signature();
        long code = modPow(s, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + s + "}.");
        }
    }

    //校验assist的signature方法是不是为native
    private static void checkFineAssist() {
        boolean isNative = true;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            if ((modifiers & Modifier.NATIVE) == 0) {
                isNative = false;
            }

        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Counts ten-second intervals since the epoch, modulo 10000, not milliseconds.
        long millis = System.currentTimeMillis() / 10000 % 10000;
        long s = FineAssist.signature();
        long code = modPow(s, 17690435, 26693207);
        if (!isNative || millis != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + s + "}.");
        }
    }
}
