/*
 * Base for Reportlets whose Actor is chosen once at construction. createActor returns that Actor
 * for every request, or asks ActorFactory for one per request when it is null. Its static
 * initializer runs the FineAssist check and then the license check. Because subclasses initialize
 * only after their superclass, these checks precede any subclass's own.
 */
package com.fr.web.reportlet;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.Actor;
import com.fr.stable.ActorFactory;
import com.fr.web.core.Reportlet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;

/**
 * 使用固定 Policy 的 Reportlet; 未指定 Policy 时按请求创建.
 *
 */
public abstract class FixedPolicyReportlet extends Reportlet {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Null means no fixed Actor; createActor then derives one from each request.
     */
    private Actor actor ;

    protected FixedPolicyReportlet(Actor actor) {
        this.actor = actor;
    }

    @Override
    protected Actor createActor(HttpServletRequest req) {
        return actor == null ? ActorFactory.getActor(req) : actor;
    }

    /**
     * Returns the fixed Actor as given, which may be null even though createActor never returns
     * null from this field.
     */
    public Actor getActor() {
        return actor;
    }

    /**
     * Square-and-multiply modular power with recursion depth about twice the bit length of exp.
     * For example, modPow(4, 3, 10) gives 4·modPow(4, 2, 10) = 4·6 = 24 mod 10 = 4.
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
     * Checks that the license's runtime class is one of the two classes loaded via FineAssist's
     * class loader. It then checks that the transformed signature equals epoch seconds modulo
     * 20000000, throwing otherwise.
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
     * The reflection lookup establishes that signature is native. The computed code must equal the
     * current ten-second interval modulo 10000, or a RuntimeException is thrown.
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
