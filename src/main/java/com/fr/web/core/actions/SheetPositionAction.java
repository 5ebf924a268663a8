/*
 * Handles "sheet_position": it resolves the report session and writes a single integer, the sheet
 * position from a WebWrite setting, as the response body. It looks first at the web attributes of
 * the session's context book, then at the global ReportWebAttr from ConfigManager, and defaults to
 * 3 when neither yields a WebWrite. A static initializer runs the native-assist check and the
 * license-signature check at class initialization, and a failure in either stops the class from
 * loading.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.web.WebWrite;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SheetPositionAction extends ActionNoSessionCMD {

    static {
        checkFineAssist();
        checkLicense();
    }

    public SheetPositionAction(){
        super();
    }

    public String getCMD(){
        return "sheet_position";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An unknown session is reported through the error handler.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        // Book-level attributes take priority over the global configuration.
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        WebWrite webWrite = null;

        // With no book-level attributes, the global attribute is used instead.
        if (reportWebAttr == null) {
            reportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
        }

        if (reportWebAttr != null) {
            webWrite = reportWebAttr.getWebWrite();
        }

        // A book attribute that has no WebWrite also falls back to the global attribute. When the
        // global one was already used above, it is simply fetched again and gives the same result.
        if (webWrite == null) {
            reportWebAttr = (ReportWebAttr)ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            if (reportWebAttr != null) {
                webWrite = reportWebAttr.getWebWrite();
            }
        }
        // 3 is written when neither the book nor the global configuration provides a WebWrite.
        int sheetPosition = 3;
        if (webWrite != null) {
            sheetPosition = webWrite.getSheetPosition();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // The int becomes its decimal text through concatenation; for example, 3 is sent as "3".
        pw.write(sheetPosition + "");
        pw.flush();
        pw.close();
    }

    /**
     * Computes a modular power recursively. Example: modPow(7,4,10) = modPow(9,2,10) =
     * modPow(1,1,10) = 1, which matches 2401 mod 10.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;
        if (exponent == 0){
            return 1;
        }
        if (exponent == 1){
            return base;
        }
        if (exponent % 2 == 0){
            return modPow(base * base % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1){
            return base * modPow(base, (exponent - 1), modulus) % modulus;
        }
        // Reached only when the exponent is negative and odd.
        return 0;
    }

    private static void checkLicense() {
        License lic = FRCoreContext.getLicense();

        Class fineLicc = null;
        Class trailLicc = null;
        try {
            // A failed load is ignored, and the variable keeps null.
            fineLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }

        // The license must be an instance of exactly one of the loaded classes.
        if (lic.getClass() != fineLicc && lic.getClass() != trailLicc) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        long signature = lic.signature();
        long modPow = modPow(signature, 4922443L, 27578387L);

        // This passes only while the computed value equals the epoch second mod 20000000.
        if ((System.currentTimeMillis() / 1000 % 20000000) != modPow) {
            throw new RuntimeException("Illegal license class signature:{code=" + modPow + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean result = false;
        try {
            // A missing parameterless signature method aborts class initialization.
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                result = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The current time is counted in 10-second units, in the range 0 to 9999.
        long now = System.currentTimeMillis() / 10000 % 10000;
        long factor = FineAssist.signature();
        long modPow = modPow(factor, 17690435L, 26693207L);
        if (!result || now != modPow) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow + ",sign=" + factor + "}.");
        }
    }

}
