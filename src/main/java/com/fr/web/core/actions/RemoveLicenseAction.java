/*
 * Handles "create_sl" without a session. It reads an integer count, passes it to
 * FRCoreContext.removeLicense, and replies with a JSON success object. On any Throwable it logs
 * the error and replies with a JSON error object instead. Loading the class first runs
 * verifyFineAssist and then verifyLicense from the static initializer. Each throws when a
 * signature reduced by iPOW does not match a value taken from the clock, so the class fails to
 * initialize.
 */
package com.fr.web.core.actions;

import com.fr.json.JSON;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RemoveLicenseAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "create_sl";
    }

    @Override
    public void actionCMD(HttpServletRequest makeReportRequest, HttpServletResponse makeReportResponse) throws Exception {

        try {

            // A count parameter absent from the request becomes 1.
            int count = WebUtils.getHTTPRequestIntParameter(makeReportRequest, "count", 1);
            FRCoreContext.removeLicense(count);
            this.writeResponse(makeReportResponse, toSuccessJson());
        } catch (Throwable e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // If writing the error reply itself throws, that exception leaves actionCMD.
            this.writeResponse(makeReportResponse, toErrorJson(e.getMessage()));
        }
    }

    /**
     * Produces {"data":"success"}.
     */
    private String toSuccessJson() throws JSONException {
        JSONObject jo = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        jo.put("data", "success");
        return jo.toString();
    }

    private String toErrorJson(String errorMessage) throws JSONException {
        // Many throwables carry a null message. Replacing it keeps errorMsg a string in the reply.
        if (errorMessage == null) {
            errorMessage = "Inner error";
        }
        JSONObject jo = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        jo.put("errorCode", "500");
        jo.put("errorMsg", errorMessage);
        return jo.toString();
    }

    /**
     * Closes the writer after flushing, so no more output can follow a reply.
     */
    private void writeResponse(HttpServletResponse makeReportResponse, String result) throws IOException {
        PrintWriter pw = WebUtils.createPrintWriter(makeReportResponse);
        pw.write(result);
        pw.flush();
        pw.close();
    }

    /**
     * Computes base^power mod maxValue by squaring. Example iPOW(3, 4, 5): base 3 squares to 9 % 5
     * = 4, then to 16 % 5 = 1, and power 1 returns 1, which equals 81 % 5. A negative power
     * returns 0 through the fall-through.
     */
    private static long iPOW(long base, long power, long maxValue) {
        base = base % maxValue;
        if (power == 0) {
            return 1L;
        }
        if (power == 1) {
            return base;
        }
        if (power % 2 == 0) {
            base = (base * base) % maxValue;
            return iPOW(base, power / 2, maxValue) % maxValue;
        }
        if (power % 2 == 1) {
            return (base * iPOW(base, power - 1, maxValue)) % maxValue ;
        }
        return 0L;
    }

    static {
        // The native check runs first, then the license check. Either exception stops class
        // initialization.
        verifyFineAssist();
        verifyLicense();
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class FineLicense = null;
        Class TrailLicense = null;
        try {
            FineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // a missing class leaves its reference null
        }

        // Only the exact runtime class passes. If FineLicense cannot be loaded, TrailLicense is
        // never loaded.
        if (license.getClass() != FineLicense && license.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = iPOW(sign, 4922443L, 27578387);
        // Passes only when the reduced signature equals the current second count mod 20,000,000.
        // For example, 45,000,123 seconds gives 5,000,123.
        if (System.currentTimeMillis() / 1000L % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Ten-second steps modulo 10000. For example, 12,345,678 ms gives 1234.
        long mould = System.currentTimeMillis() / 10000L % 10000;
        long sign = FineAssist.signature();
        long code = iPOW(sign, 17690435L, 26693207);
        // The method must be native, and its reduced signature must equal that step count.
        if (!(isNative && mould == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
