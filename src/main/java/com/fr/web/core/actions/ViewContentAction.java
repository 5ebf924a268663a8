/*
 * Handles view_content. It finds the report session for the given ID and hands the page rendering
 * to writeReportPage, which it inherits. miscellaneous adds the border output to the page body.
 * Loading the class first runs verifyAssist and then verifyLicense9, and a failure in either one
 * throws, which stops class initialization.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewContentAction extends AbstractReportPageAction implements ActionCMD {
    public String getCMD() {
        return "view_content";
    }

    static {
        // The license check here is named verifyLicense9, but its body matches the verifyLicense
        // checks.
        verifyAssist();
        verifyLicense9();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // When no ReportSessionIDInfor exists for the ID, the error handler reports it and no page
        // is written.
        ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        writeReportPage(req, res, reportSessionIDInfor);
    }

    /**
     * The overload without a session ID does nothing; actual requests are handled by the
     * three-argument version.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

    @Override
    protected void miscellaneous(Tag bodyTag, Repository repo) {
        // Adds border markup to the body tag by calling __write_boder__ with the fixed "fD"
        // argument.
        __write_boder__(bodyTag, repo, "fD");
    }

    /**
     * Recursive modular exponentiation: even exponents square the base and halve, odd ones
     * multiply by one factor. Example powMod(2, 3, 5) gives 8 % 5 = 3.
     */
    private static final long powMod(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }

        if (b % 2 == 0) {
            return powMod(a * a % p, b / 2, p) % p;
        } else if (b % 2 == 1) {
            return a * powMod(a, b - 1, p) % p;
        } else {
            return 0;
        }
    }

    /**
     * Throws unless the license is exactly FineLicense or TrailLicense and its signature, after
     * powMod with fixed constants, equals the epoch second modulo 20000000.
     */
    private static void verifyLicense9() {
        License licen = FRCoreContext.getLicense();
        Class clss = null;
        Class clss2 = null;
        try {
            clss = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clss2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //不予置理
        }
        if (licen != null && licen.getClass() == clss || licen != null && licen.getClass() == clss2) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + licen.getClass().getName());
        }
        long signature = licen.signature();
        long sign = powMod(signature, 4922443l, 27578387);
        long timeStamp = System.currentTimeMillis() / 1000;
        if (timeStamp % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires FineAssist.signature() to be declared native and its powMod result to equal the
     * current time in 10-second steps, modulo 10000.
     */
    private static void verifyAssist() {
        boolean asig = true;
        try {
            asig = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeStamp = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435l, 26693207);

        if (!asig || timeStamp != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
