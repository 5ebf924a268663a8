/*
 * Records on the report session whether printing has finished: for cmd=printover it looks up the
 * session and stores the printvalue request parameter as a Boolean. Class initialization runs the
 * FineAssist and license checks, and each one throws on a mismatch.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 记录打印是否结束的处理层ActionCMD,  请求为cmd=printover
 */
public class PrintOverAction2 extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor se = SessionPoolManager.getSessionIDInfor(sessionID,
                ReportSessionIDInfor.class);
        // An unknown session is ignored silently: nothing is written to the response and no error
        // handler is called.
        if (se == null) {
            return;
        }
        // Boolean.valueOf yields true only for "true" in any letter case; null or any other text
        // stores false.
        se.setAppletPrintOver(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "printvalue")));
    }

    /**
     * 返回对应的请求号
     * @return 请求号
     */
    public String getCMD() {
        return "printover";
    }

    static {
        checkFineAssist();
        checkLicense();
    }

    // 计算 a^b mod c
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a;
        } else if (b % 2 == 0) {
            return modPow((a * a) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c)) % c;
        }
        // Reached only when b is negative and odd, because b%2 is then -1; the callers here pass
        // fixed positive exponents.
        return 0;
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fclz = null, aclz = null;
        try {
            fclz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            aclz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Both classes are loaded through FineAssist's class loader, and the license object's
        // exact class must equal one of them.
        if (license.getClass() != fclz && license.getClass() != aclz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443, 27578387);
        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    // 校验 FineAssist.signature 为 native 方法, 且其签名与当前时间匹配
    private static void checkFineAssist() {
        boolean isNative;
        try {
            // 0x100 为 native 修饰符
            isNative = (FineAssist.class.getDeclaredMethod("signature",
                    (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The license check uses seconds, but this one compares ten-second ticks modulo 10000, and
        // isNative must also hold.
        long time = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!(isNative && time == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

}
