/*
 * Handles requests for the "fr_form" operation by passing the command name to the dispatcher
 * together with a fixed list of nine form-related command receivers. The dispatcher picks the
 * receiver that matches actionCMD. Each service instance builds its own receiver array. Class
 * initialization runs verifyFineAssist and then checkLicense once, before any instance exists.
 * Both compare a modPow result with a clock-derived value and throw a RuntimeException on a
 * mismatch, and after such a failure the class cannot be used.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormActionService implements Service {

    /**
     * The array is built per instance and searched by the dispatcher on each request.
     */
    private RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
            new WriteFormContentCMD(),
            new FormSourceAction(),
            new LoadReportContentCMD(),
            new LoadContentMobileAction(),
            new FormContent(),
            new RecalculateTitleCMD(),
            new FitConfigAction(),
            new VisibleConfigAction(),
            new PreExecuteElementsCMD()
    };

    private static final long SIGN = 17690435L;
    private static final long MOD = 26693207L;
    private static final long POWER = 4922443L;
    private static final long INIT = 27578387L;
    static {
        // This runs once; the FineAssist check precedes the license check, so a failure in the
        // first one skips the second.
        verifyFineAssist();
        checkLicense();
    }

    public FormActionService(){
    }

    public String actionOP() {
        return "fr_form";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String path, String actionCMD) throws Exception {
        // The command name is matched against the receivers; the path argument is not passed on.
        WebActionsDispatcher.dealForActionCMD(req, res, actionCMD, receivers);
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
        // This is exact class identity: a subclass of either license class is rejected, and so is
        // any license when both loads failed.
        if (lic.getClass() != fineLic && lic.getClass() != trailLic) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        signature = lic.signature();
        modPow = modPow(signature, POWER, INIT);
        // This is epoch seconds mod 20000000, which wraps every 20,000,000 seconds; 123456789000
        // ms gives 123456789 s and then 3456789.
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
        // This is epoch time in ten-second ticks mod 10000, a value from 0 to 9999; 123456789000
        // ms gives 12345678 and then 5678.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long modPow = modPow(signature, SIGN, MOD);
        // A signature method that is not native fails even when the computed code equals the
        // current tick.
        if (nativeFlag == 0 || currentTime != modPow) {
            throw new RuntimeException(new StringBuilder().append("Error to load fine assist").append(", error message:").append("{code=").append(modPow).append(",sign=").append(signature).append("}.").toString());
        }
    }

    // Recursive modular exponentiation: base^exponent mod m.
    private static long modPow(
            long base,
            long exponent,
            long m) {
        // Reducing first keeps a below m; both moduli used here are under 2^25, so a*a fits in a
        // long.
        long a = base % m;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return a;
        }
        // Even exponent: modPow(3, 4, 5) goes to modPow(4, 2, 5), then to modPow(1, 1, 5), and
        // returns 1, the value of 81 mod 5.
        if ((exponent & 1) == 0) {
            long pow3 = modPow((a * a) % m, exponent / 2, m);
            return pow3 % m;
        }
        // Odd exponent: modPow(2, 3, 5) is 2 * modPow(2, 2, 5) = 2 * 4, which is 8 and reduces to
        // 3.
        if((exponent & 1) == 1) {
            return (a * modPow(a, exponent - 1, m)) % m;
        }
        return 0 ;
    }
}
