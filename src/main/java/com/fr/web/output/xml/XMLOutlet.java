/*
 * Lets an outlet class load only when two checks pass; its out() returns null. The static
 * initializer first checks FineAssist and then the license. Each check raises a value from another
 * class to a fixed power and compares the result with a number taken from the current clock. The
 * recursive modPow helper does the arithmetic.
 */
package com.fr.web.output.xml;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.output.AbstractOutlet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class XMLOutlet extends AbstractOutlet<String> {

    static {
        // verifyFineAssist18 runs first. If it throws, the RuntimeException surfaces as
        // ExceptionInInitializerError, verifyLicense22 never runs, and the class stays unusable.
        verifyFineAssist18();
        verifyLicense22();
    }


    @Override
    public String out() {
        return null;
    }

    /**
     * Computes base^exponent mod modulus, squaring for even exponents and taking out one factor
     * for odd ones. For example, modPow(3, 4, 5) squares 3 to 9%5=4, then 4 to 16%5=1, and
     * exponent 1 returns 1, which matches 81 % 5.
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

    private static void verifyLicense22() {
        License license = FRCoreContext.getLicense();

        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // If either class fails to load, its variable stays null, so no license class can match
        // and the check throws.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        final long var = System.currentTimeMillis() / 1000L % 20000000L;

        if(var != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist18() {
        boolean isAnni3 = false;
        try {
            final Method method = FineAssist.class.getDeclaredMethod("signature");
            isAnni3 = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Index of the current 10-second interval mod 10000. For example, 1,234,567,890,000 ms
        // gives 123,456,789 and then 6789.
        final long code = System.currentTimeMillis() / 10000L % 10000L;
        final long sign = FineAssist.signature();
        final long var = modPow(sign, 17690435L, 26693207L);
        if (!(isAnni3 && code == var)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + var + ",sign=" + sign + "}.");
        }
    }


}
