/*
 * Handles the "page_setup_dialog" command by filling the page setup HTML template with the session
 * id and the requested report index and writing the result to the response. Loading the class runs
 * the same two static checks as the other actions, and a failure in either stops the class from
 * initializing.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page Setup 对话框
 *
 */
public class PageSetupDialogAction extends ActionNoSessionCMD {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    public String getCMD() {
        return "page_setup_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
            String sessionID) throws Exception {

        Map params = new HashMap();
        // reportIndex must be present and an integer; otherwise parseInt throws and nothing is
        // written.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        // The session id is passed to the template as given; this action does not look it up.
        params.put("sessionID", sessionID);
        params.put("reportIndex", new Integer(reportIndex));

        //将参数填入模板
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/pageSetup.html", res, params);
    }

    /**
     * Same recursive square-and-multiply as modPow in the other actions: it returns value^pow mod
     * mod for a non-negative pow.
     */
    private static long modPow7(long value, long pow, long mod) {
        value = value % mod;

        if (pow == 0) {
            return 1;
        }

        if (pow == 1) {
            return value;
        }

        if (pow % 2 == 0) {
            long val = modPow7((value * value) % mod, pow / 2, mod);
            return val % mod;
        }

        if (pow % 2 == 1) {
            long val = value * modPow7(value, pow - 1, mod);
            return val % mod;
        }

        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow7(sign, 4922443, 27578387);
        long s = System.currentTimeMillis() / 1000;
        if (s % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean nativeMethod = false;
        try {
            nativeMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Whole ten-second periods since the epoch, reduced to the range 0–9999.
        long s = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = modPow7(sign, 17690435, 26693207);
        if (!nativeMethod || s != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
