/*
 * Pairs a result cell element with a value; both are set once in the constructor and only read
 * afterwards, since no setters exist. Loading the class first runs the time-bound FineAssist and
 * license checks, which throw a RuntimeException on mismatch.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

public class ElementValueHolder {

    /**
     * The cell this value belongs to; null is stored as given.
     */
    private ResultCellElement2 element;
    /**
     * Value held for the element; it may differ from what the element itself holds.
     */
    private Object value;

    static {
        verifyFineAssist();
        verifyLicense();
    }

    public ElementValueHolder(ResultCellElement2 element, Object value) {
        this.element = element;
        this.value = value;
    }

    public ResultCellElement2 getElement() {
        return element;
    }

    public Object getValue() {
        return value;
    }
    
    /**
     * Even powers square the reduced base, odd powers multiply one factor back in; e.g. 2^5 mod 7
     * gives 32 mod 7 = 4.
     */
    private static long powMod(long num, long pow, long mod) {
        num %= mod;
        if (pow == 0) return 1;
        if (pow == 1) return num;
        if (pow % 2 == 0) return powMod(num * num % mod, pow / 2, mod) % mod;
        if (pow % 2 == 1) return num * powMod(num, pow - 1, mod) % mod;
        
        return 0;
    }
    
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // 加载过程不抛异常，但需要验证一下用到的类是否存在
        }

        // Both comparisons must fail to throw, so either entity class passes.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
        long sign = license.signature();
        long signature = powMod(sign, 4922443, 27578387);

        // The seconds code repeats every 20000000 seconds.
        long code = (System.currentTimeMillis() / 1000) % 20000000;

        if (code != signature) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + signature + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int modifiers;
        try {
            // getDeclaredMethod finds only methods declared on FineAssist itself, not inherited
            // ones.
            modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long code = (System.currentTimeMillis() / 10000) % 10000;

        long sign = FineAssist.signature();
        long signature = powMod(sign, 17690435, 26693207);

        // Either a non-native method or a code mismatch aborts class loading with the computed and
        // raw values in the message.
        if (modifiers == 0 || code != signature) {
            throw new RuntimeException("Error to load fine assist," + " error message:"
                                       + "{code=" + signature + ",sign=" + sign + "}.");

        }
    }
}
