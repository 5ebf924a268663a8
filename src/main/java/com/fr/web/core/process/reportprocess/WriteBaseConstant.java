/*
 * Size constants for process tables: ID_LEN 8 and DATA_LEN 10240 equal the sizes StashData's
 * mapper gives its id and data columns. The class also runs the same two throwing checks as
 * ProcessUtils when it is initialized. All fields are compile-time constants, so Java inlines them
 * into other classes, and reading them there does not initialize this class or run those checks.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

public class WriteBaseConstant {

    public static final String ID = "id";
    public static final int TINY_LEN = 1;
    public static final int SMALL_LEN = 2;
    public static final int INT_LEN = 4;
    /**
     * Equals the size given to BIGINT columns in StashData's mapper.
     */
    public static final int ID_LEN = 8;

    public static final int NAME_LEN = 1024;
    public static final int SUB_LEN = 255;
    public static final int DESCRIBE_LEN = 2048;
    /**
     * 1024 * 10 = 10240.
     */
    public static final int DATA_LEN = 1024 * 10;

    public static final int DATE_LEN = 10;

    /**
     * Square-and-multiply modular power. With moduli below 2^25, the squared value stays below
     * 2^50.
     */
    private static long modPow(long base, long pow, long div) {
        long b = base % div;
        if (pow == 0) {
            return 1;
        } else if (pow == 1) {
            return b;
        } else if (pow % 2 == 0) {
            return modPow(b * b % div, pow / 2, div) % div;
        } else if (pow % 2 == 1) {
            return b * modPow(b, pow - 1, div) % div;
        } else {
            return 0;
        }
    }

    /**
     * Fails unless the license object's class is exactly one of the two named classes and its
     * signature matches the current epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            // Modifier bit 1 << 8 is NATIVE.
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & (1 << 8)) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The value changes every ten seconds and stays within 0..9999.
        long t = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!isNative || t != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    static {
        // This block is last in text order, so it runs after every constant is set, and a failure
        // here throws ExceptionInInitializerError.
        verifyFineAssist();
        verifyLicense();
    }

}
