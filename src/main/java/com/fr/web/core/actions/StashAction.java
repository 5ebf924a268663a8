/*
 * Handles the stash request, which saves the current write-mode report data of a session as a
 * stash tied to the caller's user name. The report's result book is turned into a JSON array and
 * stored through the stash controller. The stash id is kept on the session so later stashes of the
 * same session update that record. Class initialization runs checkFineAssist and then
 * checkLicense.
 */
package com.fr.web.core.actions;

import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.json.JSONArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.write.ReportWriteContext;
import com.fr.report.write.entity.WriteStashEntity;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd=stash, 填报暂存
 */
public class StashAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "stash";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        PrintWriter pw = res.getWriter();
        // The user name stays an empty string when the cookie lookup fails, and the stash is still
        // saved.
        String userId = "";
        try {
            userId = LoginService.getInstance().getCurrentUserNameFromRequestCookie(req);
        } catch (Exception ignore) {

        }

        // "success" is written only if saveStash returns normally. On any exception the error is
        // logged and the body stays empty.
        try {
            saveStash(userId, sessionID);
            pw.print("success");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        pw.flush();
        pw.close();
    }

    /**
     * No null check is made on the session, so an unknown session ID throws a
     * NullPointerException. actionCMD catches it as a failed save.
     */
    public void saveStash(String userId, String sessionId) throws Exception {
        ReportSessionIDInfor session = SessionPoolManager.getSessionIDInfor(sessionId,
                ReportSessionIDInfor.class);
        JSONArray dataArray = session.parseResultBookToJsonArray();
        // The stash id read here is passed into the entity, so the stash controller's saveOrUpdate
        // receives the id from this session's previous stash.
        String stash_data_id = (String) session.getAttribute("stash_data_id");
        WriteStashEntity stashData = new WriteStashEntity(stash_data_id, userId, session.getRelativePath(), dataArray.toString());
        ReportWriteContext.getInstance().getStashController().saveOrUpdate(stashData);
        // Stores the entity's id on the session so the next stash of this session hands it back at
        // the attribute read above.
        session.setAttribute("stash_data_id", stashData.getId());
    }

    /**
     * Recursive modular power. For example, modPow(3, 4, 5) squares 3 to 4, then 4 to 1, and
     * returns 1, equal to 81 % 5.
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
        // The license passes only if its class is exactly FineLicense or TrailLicense and its
        // modPow-transformed signature equals the current epoch second modulo 20000000.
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
            // Requires a native signature method whose modPow value equals the epoch time in
            // ten-second steps modulo 10000.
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
        // Runs at class initialization. A thrown RuntimeException leaves the class unusable.
        checkFineAssist();
        checkLicense();
    }
}
