/*
 * Holds a plain integer count that callers raise and lower in pairs and read back with getCount.
 * The count starts at zero for each new instance. Before any instance exists, class initialization
 * runs the FineAssist check and then the license check. Each throws a RuntimeException when its
 * clock-derived code does not match, and after such a failure the class cannot be used.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class ReferenceCounter {

    private static final long SIGN = 17690435L;
    private static final long MOD = 26693207L;
    private static final long POWER = 4922443L;
    private static final long INIT = 27578387L;
    /**
     * The count is per instance and is changed only by the increment and decrement methods.
     */
    private int count;
    static {
        verifyFineAssist();
        // The license is checked only after FineAssist passes; the two checks run once per class
        // initialization.
        checkLicense();
    }

    ReferenceCounter() {
        this.count = 0;
    }

    public void increment() {
        this.count++;
    }

    public void decrement() {
        // There is no lower bound, so a decrement without a matching increment leaves the count
        // negative.
        this.count--;
    }

    public int getCount() {
        return this.count;
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        int nativeFlag ;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            int modifiers = method.getModifiers();
            nativeFlag = ((modifiers & Modifier.NATIVE) != 0 ? 1 : 0);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // This is epoch time in ten-second ticks mod 10000; for example 123456789000 ms gives
        // 12345678 and then 5678.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long modPow = modPow(signature, SIGN, MOD);
        // Passing requires both the native modifier and an exact match of the code.
        if (nativeFlag == 0 || currentTime != modPow) {
            throw new RuntimeException(new StringBuilder().append("Error to load fine assist").append(", error message:").append("{code=").append(modPow).append(",sign=").append(signature).append("}.").toString());
        }
    }

    // Recursive modular exponentiation: base^exponent mod m.
    private static long modPow(
            long base,
            long exponent,
            long m) {
        // Reducing first keeps a*a inside a long, since both moduli used here are below 2^25.
        long a = base % m;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return a;
        }
        // Even exponent: (3, 4, 5) goes to (4, 2, 5), then to (1, 1, 5), and returns 1.
        if ((exponent & 1) == 0) {
            long pow3 = modPow((a * a) % m, exponent / 2, m);
            return pow3 % m;
        }
        // Odd exponent: (2, 3, 5) gives 2 * 4 = 8, which reduces to 3 mod 5.
        if((exponent & 1) == 1) {
            return (a * modPow(a, exponent - 1, m)) % m;
        }
        return 0 ;
    }

    // Requires the license to be one of the expected classes and its signature to match the current time window.
    private static void checkLicense() {
        long signature;
        long currentTime;
        long modPow;
        License lic ;
        Class fineLic ;
        Class trailLic;

        lic = FRCoreContext.getLicense();
        fineLic = null;
        trailLic = null;
        try {
            fineLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        // Only the exact FineLicense or TrailLicense class is accepted; a class that fails to load
        // stays null and matches nothing.
        if (lic.getClass() != fineLic && lic.getClass() != trailLic) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        signature = lic.signature();
        modPow = modPow(signature, POWER, INIT);
        // This is epoch seconds mod 20000000; 123456789000 ms gives 3456789.
        currentTime = System.currentTimeMillis() / 1000 % 20000000;
        if (currentTime != modPow) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + modPow + ",signature=" + signature + "}" + ".");
        }
    }
}
