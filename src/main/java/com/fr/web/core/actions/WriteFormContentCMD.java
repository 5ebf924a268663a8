/*
 * Handles the write_f_content command by passing the request, response and session ID unchanged to
 * a ContentWriter obtained from StableFactory, with ContentWriter.EMPTY supplied as the fallback.
 * The static block first runs checkFineAssist and then verifyLicense; each throws
 * RuntimeException, failing class initialization, when its modPow code does not match a value
 * derived from the current time.
 */
package com.fr.web.core.actions;

import com.fr.base.ContentWriter;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WriteFormContentCMD extends ActionNoSessionCMD {
    static {
		checkFineAssist();
		verifyLicense();
    }

    public String getCMD() {
        return "write_f_content";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
       // All processing and the response body are left to formWriteContentAction; this class
       // writes nothing itself.
       StableFactory.getMarkedInstanceObjectFromClass("com.fr.base.ContentWriter", ContentWriter.class, ContentWriter.EMPTY).formWriteContentAction(req, res, sessionID);
    }

    // Modular exponentiation by recursive squaring
    private static long modPow(long base, long exponent, long modulus) {
        // Reducing first keeps products of two reduced values within a long for both moduli used
        // here.
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        }
        if (exponent == 1L) {
            return reduced;
        }
        if (exponent % 2L == 0L) {
            return modPow(reduced * reduced % modulus, exponent / 2L, modulus) % modulus;
        }
        if (exponent % 2L == 1L) {
            return reduced * modPow(reduced, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Exact class match required; a null license throws NullPointerException.
        if (((Object) license).getClass() != fineLicenseClass && ((Object) license).getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + ((Object) license).getClass().getName());
        }
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        // Passes only when the signature's code equals the current epoch second modulo 20000000.
        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean isNative;
        try {
            // 0x100 is the native modifier flag
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Ten-second clock steps, wrapping at 10000.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        // Fails unless signature is native and its code matches the current step.
        if (isNative && timeCode == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
