/*
 * Reportlet creator bound to the VIEWLETS and REPORTLETS path markers, reusing the parent's
 * load-class-and-instantiate flow. Construction is private and the single instance lives in KEY.
 * The superclass's static checks run before this class's own, and both run before KEY is built. So
 * a failed check leaves KEY unassigned and the class unusable.
 */
package com.fr.web.reportlet;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.PathMarkerImpl;
import com.fr.stable.web.TemplatePathMarker;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassGroupReportletCreator extends AbstractClassReportletCreator {

    static {
        // Runs after the superclass initializer and before KEY below, because static initializers
        // execute in textual order.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Only instance of this creator, since the constructor is private.
     */
    public static final ClassGroupReportletCreator KEY = new ClassGroupReportletCreator();

    private ClassGroupReportletCreator() {

    }

    @Override
    public TemplatePathMarker[] queryPathMarker () {
        return new TemplatePathMarker[]{
                PathMarkerImpl.VIEWLETS,
                PathMarkerImpl.REPORTLETS
        };
    }

    /**
     * Recursive square-and-multiply power modulo modulus. For example, modPow(2, 3, 7) computes
     * 2·modPow(2, 2, 7) = 2·4 = 8 mod 7 = 1. Intermediate products stay under modulus squared,
     * about 7.6e14 here, so they fit in a long.
     */
    private static long modPow(long base, long exp, long modulus) {
        base %= modulus;
        if (exp == 0) return 1;
        if (exp == 1) return base;
        if (exp % 2 == 0) {
            return (modPow((base * base) % modulus, exp / 2, modulus)) % modulus;
        } else if (exp % 2 == 1) {
            return (base * modPow(base, exp - 1, modulus)) % modulus;
        } else {
            return 0;
        }
    }

    /**
     * Throws unless the license class is one of the two classes loaded by FineAssist's loader. It
     * also throws unless the transformed license signature equals the current epoch second modulo
     * 20000000. A null license fails with a NullPointerException at getClass.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            ClassLoader classLoader = FineAssist.class.getClassLoader();
            fineClass = classLoader.loadClass("com.fr.license.entity.FineLicense");
            trailClass = classLoader.loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long num = 27578387;
        int pub = 4922443;
        long code = (modPow(sign, pub, num));
        long raw = System.currentTimeMillis() / (1000L);
        raw = raw % 20000000;
        if (raw != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Fails when FineAssist.signature is absent or not native, or when its transformed value
     * differs from the current ten-second count modulo 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative = false;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            isNative = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long raw = System.currentTimeMillis() / (10000L);
        raw = raw % 10000L;
        long sign = FineAssist.signature();
        long num = 26693207;
        long pub = 17690435;
        long code = (modPow(sign, pub, num));
        if (!isNative || raw != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
