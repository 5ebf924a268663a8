/*
 * Factory that reports OperatorType.COMMON and creates a new ArrayOperator bound to each
 * Calculator passed to generate. Its static initializer runs the same native-method, time-code and
 * license-class checks as the operators, so a failure stops this factory's class from
 * initializing. Creating an operator also initializes ArrayOperator and AbstractOperator, which
 * run their own copies of the checks first.
 */
package com.fr.report.core.operator;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.fun.OperatorGenerator;
import com.fr.script.Calculator;
import com.fr.stable.OperatorType;

import java.lang.reflect.Method;

public class ArrayOperatorGenerator implements OperatorGenerator<ArrayOperator> {
    // modular exponentiation by repeated squaring
    private static long modPow(long base, long exponent, long modulus)        {
        // Example modPow(5, 3, 13): 5 * modPow(5, 2, 13); 25%13=12 gives modPow(12, 1, 13)=12, so
        // 60 % 13 = 8, matching 125 % 13 = 8.
        long curBase = base % modulus;
        if (exponent == 0) {
            return 1;
        } else if(exponent == 1) {
            return curBase;
        } else if(exponent % 2 == 0) {
            long result = modPow((curBase * curBase) % modulus,exponent / 2, modulus) % modulus;
            return result;
        } else if(exponent % 2 == 1) {
            long result = (curBase * modPow(curBase,exponent - 1, modulus)) % modulus;
            return result;
        } else {
            return 0;
        }
    }    private static void verifyLicense() {
        // The license must be exactly a FineLicense or TrailLicense loaded through FineAssist's
        // class loader.
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature,4922443L, 27578387L);
            long now = System.currentTimeMillis();
            long period = (long) 20000000;
            // Whole seconds since the epoch are reduced into a 20000000-second cycle before being
            // compared.
            long current = now / 1000 % period;
            if (current != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }    private static void verifyFineAssist() {
        boolean isNative = false;

        try {
            Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // A non-native signature method fails even when the time code matches.
            isNative = (signatureMethod.getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long now = System.currentTimeMillis();
        now /= 10000L;
        long period = 10000L;
        // Milliseconds become ten-second units, reduced modulo 10000.
        long current = now % period;
        long sign = FineAssist.signature();
        long code = modPow(sign,17690435L, 26693207L);
        if (!isNative || current != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }    static {
        // The FineAssist check runs first, so a bad native method is reported before the license
        // is read.
        verifyFineAssist();
        verifyLicense();
    }
    public ArrayOperatorGenerator() {
    }

    @Override
    public ArrayOperator generate(Calculator c) {
        // No caching: each call returns a separate operator tied to the given calculator.
        return new ArrayOperator(c);
    }

    @Override
    public OperatorType getType() {
        return OperatorType.COMMON;
    }
}
