/*
 * Handles the delete_rc_data request. It looks up the report session for the given ID and hands
 * it, with the request and response, to WriteCommandAction.simpleDelete, which does the deletion.
 * A missing session is reported through the error handler instead. Class initialization runs
 * checkFineAssist and then checkLicense.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteRcDataAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "delete_rc_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = SessionPoolManager.getSessionIDInfor(
                sessionID, ReportSessionIDInfor.class);

        // For an unknown session ID the shared error handler writes the reply, and simpleDelete is
        // never called.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                                                       req,
                                                       res,
                                                       "cmd: \"" + this.getCMD()
                                                               + "\", SessionID: \""
                                                               + sessionID + "\" not exist.");
            return;
        }
        WriteCommandAction.simpleDelete(rsi, req, res);

    }

    /**
     * Recursive modular power. For example, modPow(2, 3, 5): odd e gives 2 * modPow(2, 2, 5) % 5.
     * The inner call squares 2 to 4 and returns 4, so the result is 8 % 5 = 3.
     */
    private static long modPow(long base, long e, long m) {
        long factor = base % m;
        if (e == 0) {
            return 1;
        } else if (e == 1) {
            return factor;
        } else {
            if (e % 2 == 0) {
                long aFactor = (factor * factor) % m;
                long pow = modPow(aFactor, e / 2, m);
                return pow % m;
            } else if (e % 2 == 1) {
                return factor * modPow(factor, e - 1, m) % m;
            } else {
                return 0;
            }
        }
    }

    // Verifies the license class and its time-based signature
    private static void checkLicense() {
        // The license's class must be exactly FineLicense or TrailLicense as loaded by
        // FineAssist's class loader. Its modPow-transformed signature must equal the current epoch
        // second modulo 20000000.
        License license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trialLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        if (license.getClass() == fineLicense || license.getClass() == trialLicense) {
            long sig = license.signature();
            long code = modPow(sig, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L == code) {
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sig + "}.");
        }
        throw new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    // Verifies that FineAssist.signature is native and matches the time-based code
    private static void checkFineAssist() {
        boolean b = false;
        try {
            // Requires FineAssist.signature to be native. Its modPow result must match the current
            // time in ten-second steps modulo 10000.
            b = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long mod = 10000L;
        long code = System.currentTimeMillis() / 10000L % mod;
        long signature = FineAssist.signature();
        long code1 = modPow(signature, 17690435L, 26693207L);
        if(b && code == code1) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code="
                + code1 + ",sign=" + signature + "}.");
    }

    static {
        // A failure in either check throws during class initialization, so the action class never
        // becomes usable.
        checkFineAssist();
        checkLicense();
    }
}
