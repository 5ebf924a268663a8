/*
 * A page box cell element that also carries an array of row indices and always reports itself as
 * extended, meeting the RowsExtendable contract. Because rows is transient, Java serialization
 * skips it and it is null after deserialization. Class loading runs the time-bound FineAssist and
 * license checks, which throw a RuntimeException on mismatch.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;

public class ExtendableCellElement extends PageBoxCellElement implements RowsExtendable{
    private static final long serialVersionUID = 1L;
    /**
     * Package-visible and transient, so only the live object keeps it; the reference is stored as
     * passed, without a copy.
     */
    transient int[] rows;
    ExtendableCellElement(int[] rows,Object value,CellBoxElement parent){
        super(value,parent);
        this.rows = rows;
    }
    
    public int[] getRows(){
        return rows;
    }
    /**
     * Replaces the array reference; getRows then returns the new array itself.
     */
    public void setRows(int[] rows){
        this.rows = rows;
    }
    
    /**
     * Always true, whatever the rows array holds, including null or an empty array.
     */
    public boolean isExtend(){
        return true;
    }

    static {
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Reduces the base first, so even a large signature value keeps every intermediate product
     * below mod squared.
     */
    private static long powMod(long num, long pow, long mod) {
        long n = num % mod;
        if (pow == 0L) return 1L;
        if (pow == 1L) return n;
        if (pow % 2L == 0L) return powMod((n * n) % mod, pow / 2L, mod) % mod;
        if (pow % 2L == 1L) return (n * powMod(n, pow - 1L, mod)) % mod;

        return 0L;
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

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        long signature = powMod(sign, 4922443L, 27578387L);

        // Seconds since the epoch modulo 20000000; the license signature must reproduce this
        // number.
        long code = (System.currentTimeMillis() / 1000) % 20000000L;

        if (code != signature) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + signature + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int modifiers;
        try {
            // Wraps a missing signature method in a RuntimeException, aborting initialization.
            modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long code = (System.currentTimeMillis() / 10000) % 10000L;

        long sign = FineAssist.signature();
        long signature = powMod(sign, 17690435L, 26693207L);

        // Either condition alone throws, and the message carries both the computed and the raw
        // signature.
        if (modifiers == 0 || code != signature) {
            throw new RuntimeException("Error to load fine assist," + " error message:"
                    + "{code=" + signature + ",sign=" + sign + "}.");

        }
    }

}
