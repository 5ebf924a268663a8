/*
 * Hands out node visitors by client type. Mobile requests and the no-argument form get a new
 * NodeVisitor on each call, while every other request shares one PCNodeVisitor built in the static
 * block. That block first runs verifyFineAssist and verifyLicense, so PC_VISITOR is assigned only
 * if both pass. Loading PCNodeVisitor then runs its own copies of the same checks.
 */
package com.fr.web;

import com.fr.data.NetworkHelper;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.core.NodeVisitor;

import javax.servlet.http.HttpServletRequest;
import java.lang.reflect.Modifier;

public class NodeVisitorFactory {
    /**
     * One instance shared by all non-mobile callers.
     */
    private static final NodeVisitor PC_VISITOR;

    public static NodeVisitor createNodeVisitor() {
        return new NodeVisitor();
    }

    public static NodeVisitor createNodeVisitor(HttpServletRequest req) {
        // Mobile clients get a fresh visitor per call, so nothing a visitor collects is shared
        // between mobile requests.
        if (NetworkHelper.getDevice(req).isMobile()) {
            return new NodeVisitor();
        }

        // All non-mobile clients receive the same object; PCNodeVisitor's visit keeps nothing from
        // its input.
        return PC_VISITOR;
    }

    //快速幂取模运算
    private static long powMod(long x, long n, long k) {
        long base = x % k;

        if (n == 0) {
            return 1;
        } else if (n == 1) {
            return base;
        } else if (n % 2 == 0) {
            return powMod((base * base) % k, n / 2, k) % k;
        } else if (n % 2 == 1) {
            return (base * powMod(base, n - 1, k)) % k;
        } else {
            return 0;
        }
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class clazz = null;
        Class trailClazz = null;
        try {
            clazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }
        if (license.getClass() != clazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long sign = powMod(signature, 4922443, 27578387);
        // The powMod result must equal the current second modulo 20000000, the same window the
        // other copies use.
        if (System.currentTimeMillis() / 1000 % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    static {
        verifyFineAssist();
        verifyLicense();
        // Assigned last, so a failing check leaves this final field unset and the class
        // uninitialized.
        PC_VISITOR = new PCNodeVisitor();
    }

    private static void verifyFineAssist() {
        boolean hasModifiedNative = false;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                hasModifiedNative = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long time = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435, 26693207);
        if (!(hasModifiedNative && time == sign)) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
