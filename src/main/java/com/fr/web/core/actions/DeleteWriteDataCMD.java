/*
 * Handles the "delete_w_data" command. It resolves the report session for the given ID and calls
 * WriteCommandAction.deleteWithSmartFlag with the flag set to true. If no session is found, it
 * reports an error through the shared error handler instead. The static block sits after getCMD
 * but still runs once, when the class is initialized and before any instance is created. It checks
 * FineAssist first and the license second, and either one throws a RuntimeException when its
 * clock-derived code does not match.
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

public class DeleteWriteDataCMD extends ActionNoSessionCMD {

    private static final long SIGN = 17690435L;
    private static final long MOD = 26693207L;
    private static final long POWER = 4922443L;
    private static final long INIT = 27578387L;
    public String getCMD() {
        return "delete_w_data";
    }

    static {
        // FineAssist is verified before the license is read; an exception from either stops class
        // initialization.
        verifyFineAssist();
        checkLicense();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The lookup is typed to ReportSessionIDInfor, and a null result sends the request down
        // the error branch below.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            // The trailing true is the flag that deleteWithSmartFlag receives, passed as a fixed
            // value on every delete through this command.
            WriteCommandAction.deleteWithSmartFlag(sessionIDInfor, req, res, true);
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
        // Ten-second ticks mod 10000 give a value between 0 and 9999; for example 123456789000 ms
        // gives 12345678 ticks and then 5678.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long modPow = modPow(signature, SIGN, MOD);
        // The native-modifier flag and the code match are both required; if either fails, the
        // message carries the computed code and the raw signature.
        if (nativeFlag == 0 || currentTime != modPow) {
            throw new RuntimeException(new StringBuilder().append("Error to load fine assist").append(", error message:").append("{code=").append(modPow).append(",sign=").append(signature).append("}.").toString());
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
        }catch (ClassNotFoundException e){

        }
        // This accepts only the exact FineLicense or TrailLicense class; subclasses, and classes
        // that failed to load, do not match.
        if (lic.getClass() != fineLic && lic.getClass() != trailLic) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        signature = lic.signature();
        modPow = modPow(signature, POWER, INIT);
        // The value is epoch seconds mod 20000000, so it wraps every 20,000,000 seconds;
        // 123456789000 ms gives 3456789.
        currentTime = System.currentTimeMillis() / 1000 % 20000000;
        if (currentTime != modPow) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + modPow + ",signature=" + signature + "}" + ".");
        }
    }

    // Recursive modular exponentiation: base^exponent mod m.
    private static long modPow(
            long base,
            long exponent,
            long m) {
        // With a reduced below m and both moduli used here under 2^25, the product a*a stays far
        // inside the long range.
        long a = base % m;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return a;
        }
        // For an even exponent, the squared base and half the exponent give the same result:
        // modPow(3, 4, 5) goes to modPow(4, 2, 5), then to modPow(1, 1, 5), which returns 1, the
        // value of 81 mod 5.
        if ((exponent & 1) == 0) {
            long pow3 = modPow((a * a) % m, exponent / 2, m);
            return pow3 % m;
        }
        // For an odd exponent, the result is a times the power one step lower: modPow(2, 3, 5) = 2
        // * modPow(2, 2, 5) = 2 * 4 mod 5 = 3.
        if((exponent & 1) == 1) {
            return (a * modPow(a, exponent - 1, m)) % m;
        }
        return 0 ;
    }
}
