/*
 * Answers the fg_get_config command with a JSON object of four boolean log settings read from the
 * configured LogConfig. When no LogConfig is configured, it falls back to a default one. actionCMD
 * builds the object, writes its text to the response writer, then flushes and closes the writer.
 * The static initializer runs FineAssist and License checks, and a failure there prevents the
 * class from initializing.
 */
package com.fr.web.core.actions;

import com.fr.base.ConfigManager;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogConfigCMD2 extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fg_get_config";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The whole JSON text is built before any writer is created, so a failure while reading
        // settings happens before output begins.
        JSONObject jo = this.getConfigObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }

    private JSONObject getConfigObject() throws Exception {
        LogConfig lc = ConfigManager.getProviderInstance().getLogConfig();
        // A missing configuration still yields a complete answer, reporting the defaults of a
        // fresh LogConfig instead of failing.
        if (lc == null) {
            lc = new LogConfig();
        }
        JSONObject object = new JSONObject();
        // All four keys are always present, so a client can read exe, exp, prt and err without
        // checking for absence.
        object.put("exe", Boolean.valueOf(lc.isRecordExe4page()));
        object.put("exp", Boolean.valueOf(lc.isRecordExp()));
        object.put("prt", Boolean.valueOf(lc.isRecordPrt()));
        object.put("err", Boolean.valueOf(lc.isRecordErr()));

        return object;
    }

    /**
     * Modular exponentiation by recursive squaring. Example: modPow(2, 5, 7) computes 2 *
     * modPow(2, 4, 7), and modPow(2, 4, 7) reduces to modPow(2, 1, 7) = 2, giving 4, which equals
     * 32 mod 7. Recursion depth is at most about twice the bit length of b.
     */
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return modPow((a * a) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c)) % c;
        }
        return 0;
    }

    /**
     * The license class must be exactly one of the two classes loaded through FineAssist's loader.
     * Then the signature raised to a fixed power modulo a fixed modulus must equal the current
     * epoch second modulo 20000000.
     */
    private static void verifyLicense() {
        License v = FRCoreContext.getLicense();
        Class<?> vc = null;
        Class<?> vv = null;
        try {
            vc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            vv = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // Do nothing.
        }
        if (v.getClass() != vc && v.getClass() != vv) {
            throw new RuntimeException("Illegal license class " + v.getClass().getName());
        } else {
            long code = v.signature();
            long y = modPow(code, 4922443, 27578387);
            if (System.currentTimeMillis() / 1000L % 20000000 != y) {
                throw new RuntimeException("Illegal license class signature:{code=" + y + ",signature=" + code + "}.");
            }
        }
    }

    /**
     * 校验FineAssist.signature为本地方法, 且其签名码与当前时间相符
     */
    private static void verifyFineAssist() {
        boolean isSigned;
        try {
            int modifier = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isSigned = (modifier & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second time slot reduced into 0..9999, which the transformed FineAssist signature
        // must match.
        long t = System.currentTimeMillis() / 10000L % 10000;
        long code = FineAssist.signature();
        long y = modPow(code, 17690435, 26693207);
        // Both conditions must hold: signature must be declared native, and the computed value
        // must equal the current slot.
        if (!isSigned || t != y) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + code + "}.");
        }
    }

    static {
        // Runs once when the class initializes. An exception here makes the class unusable for the
        // rest of the JVM's life.
        verifyFineAssist();
        verifyLicense();
    }

}
