/*
 * Hands a web request to a Weblet once the session pool manager has generated or checked the
 * request's session. Loading the class first runs the assist and license checks; a failure throws
 * from the static initializer, so no weblet can be dispatched through this class.
 */
package com.fr.web;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.Weblet;
import com.fr.web.core.SessionPoolManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebletDealWith {

    static{
        verifyFineAssist();
        checkLicense();
    }

	/**
	 * The session step runs first so the weblet sees its result; exceptions from either call reach
	 * the caller unchanged.
	 */
	public static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
		SessionPoolManager.generateSessionID_checkPromptRegisted(req, res);
		weblet.dealWeblet(req, res);
    }

    // Modular exponentiation: base^exposition mod mod, by repeated squaring.
    private static long modPow(long base, long exposition, long mod) {
        // Squares and halves on even exponents, peels one factor on odd ones; for example
        // modPow(2,3,5) = 2·modPow(4,1,5) mod 5 = 8 mod 5 = 3.
        long baseMod = base % mod;

        if (exposition == 0) {
            return 1;
        } else if (exposition == 1) {
            return baseMod;
        } else if (exposition % 2 == 0) {
            return modPow(baseMod * baseMod % mod, exposition / 2, mod) % mod;
        } else if (exposition % 2 == 1) {
            return baseMod * modPow(baseMod, exposition - 1, mod) % mod;
        }
        return 0;
    }

    // Accepts only the known license classes whose signature matches the current time window.
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        // The empty catch leaves a missing class null, so only a loaded class can match.
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // The runtime class must equal one of the loaded classes exactly.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        // The signature-derived code must equal the current epoch seconds under a modulus, so the
        // result depends on load time.
        long code = modPow(signature, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" +
                            code +
                            ",signature=" + signature + "}.");
        }
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        boolean assistLegit = true;
        try {
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = signature.getModifiers();
            assistLegit = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Time in ten-second units, reduced to 0 to 9999.
        long time = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        // Fails if the method is not native or the codes differ.
        if (!assistLegit || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +
                    code +
                    ",sign=" + sign +
                    "}.");
        }
    }
}
