/*
 * Handles the "append_w_data" command. It looks up the report session for the given ID and passes
 * that session, the request and the response to WriteCommandAction.smartInsert. If the ID is
 * unknown, it reports an error through the shared error handler instead, naming the command and
 * the ID. Before any of this, class initialization runs the FineAssist check and then the license
 * check. Each throws a RuntimeException when its clock-derived code does not match, and after such
 * a failure the class cannot be used.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppendWriteDataCMD extends ActionNoSessionCMD {

    private static final long SIGN = 17690435L;
    private static final long MOD = 26693207L;
    private static final long POWER = 4922443L;
    private static final long INIT = 27578387L;
    static {
        // The order matters: the license is only read after FineAssist has passed its check.
        verifyFineAssist();
        checkLicense();
    }

    public String getCMD() {
        return "append_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The lookup asks for a ReportSessionIDInfor, so the insert only receives a session of
        // that type.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // A null lookup result means the ID has no usable session; the error goes into the
        // response, and no insert is attempted.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            WriteCommandAction.smartInsert(sessionIDInfor, req, res);
        }
    }

    // Requires the license to be one of the expected classes and its signature to match the current time window.
    private static void checkLicense() {
        long signature;
        long currentTime;
        long modPow;
        License lic ;
        Class fineLic ;
        Class trailLic;

        lic = FRCoreContext.getLicense();
        fineLic = null;
        trailLic = null;
        try {
            fineLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        // Only the exact FineLicense or TrailLicense class passes; a class that fails to load
        // stays null and never matches.
        if (lic.getClass() != fineLic && lic.getClass() != trailLic) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        signature = lic.signature();
        modPow = modPow(signature, POWER, INIT);
        // The comparison value is epoch seconds mod 20000000; for example 123456789000 ms becomes
        // 123456789 s and then 3456789.
        currentTime = System.currentTimeMillis() / 1000 % 20000000;
        if (currentTime != modPow) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + modPow + ",signature=" + signature + "}" + ".");
        }
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        int nativeFlag ;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            int modifiers = method.getModifiers();
            nativeFlag = ((modifiers & Modifier.NATIVE) != 0 ? 1 : 0);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The comparison value is epoch time in ten-second units mod 10000; for example
        // 123456789000 ms becomes 12345678 and then 5678, so the accepted signature changes every
        // ten seconds.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long modPow = modPow(signature, SIGN, MOD);
        // The check requires both a native signature method and a matching code; failing either
        // one throws.
        if (nativeFlag == 0 || currentTime != modPow) {
            throw new RuntimeException(new StringBuilder().append("Error to load fine assist").append(", error message:").append("{code=").append(modPow).append(",sign=").append(signature).append("}.").toString());
        }
    }

    // Recursive modular exponentiation: base^exponent mod m.
    private static long modPow(
            long base,
            long exponent,
            long m) {
        // Taking base mod m first keeps a*a within a long, because both moduli used here are below
        // 2^25.
        long a = base % m;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return a;
        }
        // Squaring the base halves the exponent, so the recursion depth grows with the logarithm
        // of the exponent; modPow(3, 4, 5) goes to (4, 2, 5), then to (1, 1, 5), and returns 1.
        if ((exponent & 1) == 0) {
            long pow3 = modPow((a * a) % m, exponent / 2, m);
            return pow3 % m;
        }
        // An odd exponent multiplies one copy of a into the result of the even case below it;
        // modPow(2, 3, 5) = 2 * 4 mod 5 = 3.
        if((exponent & 1) == 1) {
            return (a * modPow(a, exponent - 1, m)) % m;
        }
        return 0 ;
    }
}
