/*
 * Holds a data source name and a parameter map as a key with value equality, so equal
 * name-and-parameter pairs find the same entry in hash-based collections. Both equals and hashCode
 * read both fields, so neither field may be null. The map must also stay unchanged while the key
 * sits in a hash collection, or lookups miss it. Loading the class runs the same time-bound
 * FineAssist and license checks as its sibling classes.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;
import java.util.Map;

public class DsDynamicParamsKey {
    
    /**
     * Combines the two field hashes; e.g. a dsName hash of 2 and a params hash of 5 give 31 * 2 +
     * 5 = 67.
     */
    public static final int HASH_MULTIPLIER = 31;
    
    private String dsName;
    
    private Map<String, Object> params;
    
    public DsDynamicParamsKey(String dsName, Map<String, Object> params) {
        super();
        this.dsName = dsName;
        this.params = params;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // instanceof also rejects null and accepts subclasses.
        if (!(obj instanceof DsDynamicParamsKey)) {
            return false;
        }
        DsDynamicParamsKey other = (DsDynamicParamsKey)obj;
        // Throws NullPointerException if this key's dsName is null.
        if (!this.dsName.equals(other.dsName))
            return false;
        // Map equality compares entries, not identity, so two separately built maps with the same
        // contents match.
        if (!this.params.equals(other.params))
            return false;

        return true;
    }
    
    @Override
    public int hashCode() {
        int result = dsName.hashCode();

        // Uses the same two fields as equals, keeping equal keys at equal hashes.
        result = HASH_MULTIPLIER * result + params.hashCode();

        return result;
    }
    
    @Override
    public String toString() {
        return "DsDynamicParamsKey{" +
                "dsName='" + dsName + '\'' +
                ", params=" + params +
                '}';
    }

    static {
        // Any failure throws during class initialization, so no instance can be created.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Square-and-multiply modulo mod; e.g. powMod(2, 3, 5): odd power gives 2 * powMod(2, 2, 5),
     * and powMod(4, 1, 5) = 4, so 8 mod 5 = 3.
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

        // A missing entity class leaves its reference null, so it can never match the license
        // class.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        long signature = powMod(sign, 4922443L, 27578387L);

        // Seconds since the epoch modulo 20000000; the license signature must match this value
        // when the class loads.
        long code = (System.currentTimeMillis() / 1000) % 20000000L;

        if (code != signature) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + signature + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int modifiers;
        try {
            // A NoSuchMethodException is wrapped and rethrown, so an absent signature method also
            // stops class loading.
            modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long code = (System.currentTimeMillis() / 10000) % 10000L;

        long sign = FineAssist.signature();
        long signature = powMod(sign, 17690435L, 26693207L);

        // Both conditions are required: the method must be native and its value must match the
        // current ten-second code.
        if (modifiers == 0 || code != signature) {
            throw new RuntimeException("Error to load fine assist," + " error message:"
                    + "{code=" + signature + ",sign=" + sign + "}.");

        }
    }

}
