/*
 * Resolves a request path to a class name, loads that class without running its static
 * initializers, and creates an instance only if it is a Reportlet, wrapping it in a
 * WebClassReportlet. Subclasses supply the path markers that queryPath consults. The static
 * initializer runs the FineAssist check first and the license check second. If either throws,
 * class initialization fails and the class cannot be used.
 */
package com.fr.web.reportlet;

import com.fr.general.GeneralUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.AbstractWebletCreator;
import com.fr.stable.web.Weblet;
import com.fr.web.core.Reportlet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractClassReportletCreator extends AbstractWebletCreator {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Any Throwable from loading or instantiating is swallowed, so a path that names no loadable
     * Reportlet yields null instead of an exception. Such failures include a missing class, no
     * usable no-arg constructor, or an error in the loaded class's initializer.
     */
    public Weblet createWebletByRequest (HttpServletRequest req, HttpServletResponse res) {
        String path = queryPath(req).getPath();

        Object object = null;// 对应于path的对象

        try {
            // Loading without initialization means a class that turns out not to be a Reportlet
            // never runs its static initializer. newInstance below initializes only accepted
            // classes.
            Class<?> clazz = loadClassWithoutInit(path);
            if (Reportlet.class.isAssignableFrom(clazz)) {
                object = clazz.newInstance();
            }
        } catch (Throwable ex) {
            // do nothing
        }

        if (object instanceof Reportlet) {
            return new WebClassReportlet(path, (Reportlet) object);
        } else {
            return null;
        }
    }

    /**
     * Tries the thread context class loader first and falls back to this class's own loader. A
     * ClassNotFoundException from the fallback propagates to the caller.
     */
    private static Class<?> loadClassWithoutInit(String name) throws ClassNotFoundException {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        if (contextLoader != null) {
            try {
                return Class.forName(name, false, contextLoader);
            } catch (ClassNotFoundException ignore) {
                // fall back to the loader of this class
            }
        }
        return Class.forName(name, false, AbstractClassReportletCreator.class.getClassLoader());
    }

    /**
     * Computes base^exp mod modulus recursively by squaring: even exponents halve and odd ones
     * peel off one factor. Example: modPow(3, 4, 5) becomes modPow(4, 2, 5), then modPow(1, 1, 5)
     * = 1, matching 81 mod 5. Any negative exponent ends in the last branch and gives 0.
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
     * The license must be exactly one of two classes loaded through FineAssist's class loader. If
     * loading fails, both references stay null and no license class can match. Its signature,
     * raised to the fixed exponent modulo the fixed modulus, must then equal current epoch seconds
     * modulo 20000000.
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
     * Throws if FineAssist has no declared signature method or if it is not native. It also throws
     * unless the transformed signature equals the current ten-second interval modulo 10000. The
     * signature is read before the native flag is tested.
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
