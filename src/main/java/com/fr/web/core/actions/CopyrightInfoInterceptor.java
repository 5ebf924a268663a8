package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyrightInfoInterceptor extends AbstractRequestInterceptor {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor se = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // A null lookup means no ReportSessionIDInfor is registered under this ID, so the error
        // message names both the command and the session ID and no JSON is written.
        if (se == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            WebUtils.printAsJSON(res, CopyrightInfoUtils.createJSONConfig(req));
        }
    }

    public String getCMD() {
        return "get_copyright_info";
    }

    static {
        // The static block sits after the methods but still runs once, at class initialization.
        // verifyFineAssist goes first, so a failure there stops verifyLicense from running at all.
        verifyFineAssist();
        verifyLicense();
    }

    // Computes (a^k) mod m by repeated squaring.
    private static long modPow(long a, long k, long m) {
        a = a % m;
        if (k == 0L) {
            return 1L;
        } else if (k == 1L) {
            return a;
        } else if (k % 2L == 0L) {
            return modPow(a * a % m, k / 2L, m) % m;
        } else {
            return k % 2L == 1L ? a * modPow(a, k - 1L, m) % m : 0L;
        }
    }

    // The license must be one of the known license classes and its signature must match the current time code.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
            // A missing class leaves its variable null. Because getClass never returns null, a
            // null variable can never match, and the check below throws.
            ;
        }

        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            long timeCode = System.currentTimeMillis() / 1000L % 20000000L;
            if (timeCode != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    // FineAssist.signature must be native and its value must match the current time code.
    private static void verifyFineAssist() {
        boolean fineLoaded;

        try {
            fineLoaded = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // This is the clock in ten-second steps modulo 10,000; 123,456,789 ms gives 12,345 and a
        // time code of 2,345, so a signature is accepted for only ten seconds.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        if (!fineLoaded || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
