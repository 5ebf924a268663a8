/*
 * Gives the row indexes of a data model, built by IntList.range from the model's row count. A
 * failure to read the count is logged and gives an empty array. Class initialization runs the
 * assist check and then the license check, and fails if either throws.
 */
package com.fr.report.core.cell;

import com.fr.cache.list.IntList;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

public class DataModelRows {
    static {
        checkAssistSignature();
        checkLicense();
    }

    public DataModelRows() {
    }

    /**
     * TableDataException never propagates: the error is logged and an empty array returned, so
     * callers see no rows.
     */
    public int[] getRowIndexes(DataModel dm) {
        try {
            return IntList.range(dm.getRowCount());
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return new int[0];
        }
    }

    /**
     * Recursive modular exponentiation; e.g. base 5, index 2, mod 7: even index → modPow(25 mod 7
     * = 4, 1) = 4.
     */
    private static long modPow(long base, long index, long mod) {
        base = base % mod;
        if (index == 0) return 1L;
        if (index == 1) return base;
        if (index % 2 == 0) {
            long t = modPow((base * base) % mod, index / 2L, mod) % mod;
            return t;
        } else if (index % 2 == 1L) {
            return (base * modPow(base, index - 1L, mod)) % mod;
        } else {
            return 0L;
        }
    }

    /**
     * Requires the license's exact class to be one of two classes loaded by name, then compares
     * its signature raised through modPow with the clock in seconds.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trialClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        boolean check = (license.getClass() == fineClass) || (license.getClass() == trialClass);
        if (!check) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // E.g. 1234567890123 ms gives 1234567890 s and a remainder of 14567890.
        long check2 = System.currentTimeMillis() / 1000L % 20000000L;
        // 模幂运算校验签名
        long signature = license.signature();
        if (check2 != modPow(signature, 4922443L, 27578387L)) {
            throw new RuntimeException("Illegal license class signature:{code=" +
                    modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
        }
    }

    /**
     * Fails unless FineAssist.signature is declared native and its result raised through modPow
     * equals the ten-second clock code.
     */
    private static void checkAssistSignature() {
        // 检查FineAssist是否都符合条件
        boolean flag;
        try {
            flag = ((Modifier.NATIVE & FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers()) != 0);
        } catch (NoSuchMethodException ignore) {
            throw new RuntimeException(ignore);
        }
        long current = System.currentTimeMillis();
        // E.g. 1234567890123 ms gives a code of 6789.
        long code = current / 10000L % 10000L;
        // 模幂运算校验签名
        long signature = FineAssist.signature();
        if (!flag || code != modPow(signature, 17690435L, 26693207L)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +
                    modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
        }
    }
}
