/*
 * Serves insert and delete commands. Each public static method builds the matching WriteCommands
 * command from the session and request, executes it, and writes the returned JSON object as the
 * whole response body. deleteWithSmartFlag accepts only smart deletion and throws otherwise,
 * before anything is written. The class has only static members, and its static block runs the
 * FineAssist and license checks once when the class is initialized.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.write.command.WriteCommands;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 写命令响应处理Action
 */

public abstract class WriteCommandAction {
    static {
        // Runs before any static method can be used, and a failure in either check makes every
        // call fail with an initialization error.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * 智能插入
     * @throws Exception
     */
    public static void smartInsert(ReportSessionIDInfor sessionIDInfor, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // An exception from create or execute propagates before writeJsonResponse, so the response
        // is left untouched.
        WriteCommandAction.writeJsonResponse(response, WriteCommands.SmartInsert.create(sessionIDInfor, request).execute());
    }

    /**
     * 简单插入
     * @throws Exception
     */
    public static void simpleInsert(ReportSessionIDInfor sessionIDInfor, HttpServletRequest request, HttpServletResponse response) throws Exception {
        WriteCommandAction.writeJsonResponse(response, WriteCommands.SimpleInsert.create(sessionIDInfor, request).execute());
    }

    /**
     * 提供删除的接口，只支持智能删除
     * @throws Exception
     */
    public static void deleteWithSmartFlag(ReportSessionIDInfor sessionIDInfor, HttpServletRequest request, HttpServletResponse response,boolean smartFlag) throws Exception {
        // With smartFlag false, UnsupportedOperationException is thrown, and the command is
        // neither created nor executed.
        if (smartFlag) {
            //响应的命令
            WriteCommandAction.writeJsonResponse(response, WriteCommands.SmartDelete.create(sessionIDInfor, request).execute());
        } else {
            throw new UnsupportedOperationException("Undelete not support!");
        }
    }

    /**
     * 简单删除
     * @throws Exception
     */
    public static void simpleDelete(ReportSessionIDInfor sessionIDInfor, HttpServletRequest request, HttpServletResponse response) throws Exception {
        WriteCommandAction.writeJsonResponse(response, WriteCommands.SimpleDelete.create(sessionIDInfor, request).execute());
    }

    /**
     * 写json响应
     * @throws IOException
     * @throws JSONException
     */
    private static void writeJsonResponse(HttpServletResponse response, JSONObject replyObject) throws IOException, JSONException {
        // The writer is closed after one write, so each call produces exactly one JSON object as
        // the response body.
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.write(replyObject.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Modular power by repeated squaring. Worked: modPow(2, 4, 7) squares to 4 with exponent 2,
     * then to 2 with exponent 1, giving 2, which matches 16 mod 7.
     */
    private static long modPow(long a, long pow, long mod) {
        a %= mod;
        if (pow == 0) return 1;
        if (pow == 1) return a;
        if (pow % 2 == 0) return (modPow(a * a % mod, pow / 2, mod)) % mod;
        else if (pow % 2 == 1) return ((a * modPow(a, pow - 1, mod)) % mod);
        else return 0;
    }

    /**
     * 校验许可证类型，且其签名须与当前时间相符.
     */
    private static void verifyLicense() {
        // The license class must be exactly FineLicense or TrailLicense, and its transformed
        // signature must match the epoch second modulo 20000000.
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null, trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }


        long raw = license.signature();
        long code = modPow(raw, 4922443L, 27578387L);
        long calc = (System.currentTimeMillis() / 1000L) % 20000000L;
        if (calc != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + raw + "}.");
    }


    /**
     * FineAssist 定义 signature 和 method字节码 state 相关.
     */
    private static void verifyFineAssist() {
        int modifier = 0;
        try {
            // A null parameter array looks up the no-argument signature method; bit 256 tested
            // below is Modifier.NATIVE.
            modifier = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        boolean isOk = ((modifier & 256) != 0);

        // This ten-second window value must equal the transformed signature at class
        // initialization, or the RuntimeException below is thrown.
        long calc = (System.currentTimeMillis() / 10000L) % 10000L;

        long raw = FineAssist.signature();

        long code = modPow(raw, 17690435L, 26693207L);
        if (isOk && calc == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.");
    }
}
