/*
 * Answers the "is_printover" command with the text true or false, telling whether printing for a
 * session has finished. The session is looked up by the given ID, and an unknown ID is reported as
 * finished. Loading the class first runs a FineAssist check and a license check, either of which
 * can throw and fail class initialisation.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintOverAction extends ActionNoSessionCMD {
    static {
        checkFineAssist();
        checkLicense();
    }

    public String getCMD() {
        return "is_printover";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionid) throws Exception {
        // The lookup is typed to ReportSessionIDInfor; a missing session yields null, which the
        // next step treats as finished.
        ReportSessionIDInfor info = SessionPoolManager.getSessionIDInfor(sessionid,ReportSessionIDInfor.class);

        // a missing session counts as finished
        boolean isOver = info ==null || info.isAppletPrintOver();

        //response
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Concatenating with an empty string turns the boolean into "true" or "false" as the
        // response text.
        writer.write(isOver+"");
        writer.flush();
        // The writer is flushed and closed here, so nothing more can be written to this response
        // afterwards.
        writer.close();
    }

    /**
     * Square-and-multiply modular power with products bounded by the square of the modulus, which
     * fits a long for the moduli used.
     */
    private static long modPow(long b, long e, long m) {
        long base = b % m;
        if (e == 0L) {
            return 1L;
        } else if (e == 1L) {
            return base;
        } else if (e % 2L == 0L) {
            return modPow(base * base % m, e / 2L,  m) % m;
        } else if (e % 2L == 1L) {
            return base * modPow(base, e - 1L,  m) % m;
        } else {
            return 0L;
        }
    }

    /**
     * Throws unless the license class is identical to FineLicense or TrailLicense from
     * FineAssist's loader and modPow of the signature matches the current seconds modulo
     * 20,000,000.
     */
    private static void checkLicense() {
        final License license = FRCoreContext.getLicense();
        Class clazz_fine = null;
        Class clazz_trail = null;

        try {
            clazz_fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz_trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // ignore.
        }

        if (license.getClass() != clazz_fine && license.getClass() != clazz_trail) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = (long) license.signature();
        long code = modPow(signature, 4922443L, 27578387L);

        long time = System.currentTimeMillis() / 1000L % 20000000L;
        if (time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Throws unless FineAssist.signature is native and its modPow value matches the current
     * 10-second count modulo 10,000.
     */
    private static void checkFineAssist() {
        boolean isNative;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature")
                    .getModifiers();
            isNative = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = System.currentTimeMillis() / 10000L % 10000L;
        long sign = (long) FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        boolean clock_wise = time == code;

        if (isNative && clock_wise) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
