/*
 * Answers the "export_polling" command, which needs no session, with one JSON line {"isExporting":
 * ...}. The value is ExportSessionManager's answer for the sessionID and the request's type
 * parameter. Loading the class first runs the FineAssist and license checks, which throw on
 * mismatch.
 */
package com.fr.web.core.reserve;

import com.fr.io.exporter.ExportSessionManager;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportPollingAction extends ActionNoSessionCMD {
    public ExportPollingAction() {
    }

    public String getCMD() {
        return "export_polling";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        // A missing type parameter is passed on as null.
        String type = WebUtils.getHTTPRequestParameter(req, "type");

        PrintWriter writer = WebUtils.createPrintWriter(res);

        JSONObject json = new JSONObject();

        // sessionID is used exactly as the caller passes it, with no lookup in the session pool.
        json.put("isExporting", ExportSessionManager.getInstance().isExporting(sessionID, type));

        writer.println(json.toString());

        // Flushing before closing ensures the JSON line reaches the client.
        writer.flush();
        writer.close();
    }


    /**
     * Recursive modular exponentiation. Because both moduli used below are under 3e7, b*b cannot
     * overflow a long.
     */
    private static long modPow(long base, long power, long mod) {
        long b = base % mod;

        if (power == 0) {
            return 1;
        } else if (power == 1) {
            return b;
        } else if (power % 2 == 0) {
            long tmp = modPow(b * b % mod, power / 2, mod);
            return tmp % mod;
        } else if (power % 2 == 1) {
            return b * modPow(b, power - 1, mod) % mod;
        }

        return 0;
    }

    static {
        // An exception here fails class initialization, so the polling command becomes unusable.
        verifyFineAssist();

        verifyLicense();
    }

    /**
     * Identity check of the license class, then the license signature raised to 4922443 mod
     * 27578387 must match the epoch seconds mod 20000000.
     */
    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class klass0 = null;
        Class klass1 = null;
        try {
            klass0 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            klass1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException exc) {
        }
        if (l.getClass() != klass0 && l.getClass() != klass1) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long signature = l.signature();
        long n = 4922443;
        long modulus = 27578387;
        long num1 = modPow(signature, n, modulus);
        long num2 = (System.currentTimeMillis() / (1000l)) % 20000000;
        if (num2 != num1) {
            throw new RuntimeException("Illegal license class signature:{" + "code=" + num1 + ",signature=" + signature + "}.");
        }
    }

    /**
     * Fails unless signature is native and its modular power matches (millis / 10000) mod 10000.
     */
    private static void verifyFineAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long num1 = (System.currentTimeMillis() / (10000l)) % 10000;
        long signature = FineAssist.signature();
        long n = 17690435;
        long modulus = 26693207;
        long num2 = modPow(signature, n, modulus);
        if (isNative && num1 == num2) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{" +
				"code=" + num2 + ",sign=" + signature + "}.");
    }

}
