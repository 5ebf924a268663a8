/*
 * Marks sessions opened from the designer with the type name design. The nested Builder matches
 * that name without regard to case and creates instances. It also supplies the query parameters
 * that tag requests from a remote designer. Creating an instance, as build does, initializes this
 * class. Its static block then checks FineAssist and the license against the clock, and a failed
 * check leaves the class unusable.
 */
package com.fr.web.referrer;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.referrer.BaseSessionReferrer;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.stable.web.referrer.SessionReferrerBuilder;
import com.fr.workspace.WorkContext;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DesignSessionReferrer extends BaseSessionReferrer {
    static {
        verifyFineAssist();
        verifyLicense();
    }

    public static final String TYPE = "design";



    @Override
    public String getType() {
        return TYPE;
    }

    public static class Builder implements SessionReferrerBuilder {

        public boolean match(String type) {
            // equalsIgnoreCase returns false for null, so a null type never matches.
            return TYPE.equalsIgnoreCase(type);
        }

        public SessionReferrer build() {
            return new DesignSessionReferrer();
        }

        @Override
        public Map<String, Object> referrerMap() {
            Map<String, Object> map = new HashMap<String, Object>();
            // A local workspace gets an empty map. Only a remote one adds the type and the id of
            // its current connection.
            if (!WorkContext.getCurrent().isLocal()) {
                map.put("ref_t", TYPE);
                map.put("ref_c", WorkContext.getCurrent().getConnection().getId());
            }
            return map;
        }
    }

    /**
     * The else branch is reached only for negative odd exponents, because % 2 then yields -1 and
     * neither earlier test matches.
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

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = com.fr.jvm.assist.FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = com.fr.jvm.assist.FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // The class is compared exactly. A null license throws NullPointerException here rather
        // than the RuntimeException.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        // Seconds since the epoch mod 20,000,000. The check passes only if signature() yields a
        // value whose modular power equals this count at the moment of the call.
        final long var = System.currentTimeMillis() / 1000L % 20000000L;

        if(var != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isAnni3 = false;
        try {
            final Method method = com.fr.jvm.assist.FineAssist.class.getDeclaredMethod("signature");
            // Tests Modifier.NATIVE on the declared method, so a signature method with a Java body
            // fails the check.
            isAnni3 = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Changes once every 10 seconds, so the signature must match the current 10-second window.
        final long code = System.currentTimeMillis() / 10000L % 10000L;
        final long sign = com.fr.jvm.assist.FineAssist.signature();
        final long var = modPow(sign, 17690435L, 26693207L);
        if (!(isAnni3 && code == var)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + var + ",sign=" + sign + "}.");
        }
    }

}
