/*
 * Handles cmd=html by first applying the fit parameters found in the request to the session, then
 * writing the report page's HTML, so the page is produced after those parameters are in place.
 * Loading the class runs the FineAssist and license checks in its static initializer; either one
 * can throw, which leaves the class unusable.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.fit.FitUtil;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 展现报表对应的处理层ActionCMD,  请求为cmd=html
 */
public class HtmlAction extends ActionNoSessionCMD{
    /**
     * Command name returned by getCMD; because it is public, other code can refer to it instead of
     * repeating the literal.
     */
    public static final String HTML = "html";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // 应用请求中的自适应参数
        FitUtil.applyFitPara(req, sessionID);
        // 写出报表页面的html
        ReportPageHtmlWriter.getInstance().writePage(sessionID, req, res);
    }

    /**
     * 返回对应的请求号
     * @return 请求号
     */
    public String getCMD() {
        return HTML;
    }

    static {
        // Runs once per class initialization; the license check is reached only after the
        // FineAssist check passes.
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
            // For an even exponent, square the base mod c and halve b. Example with a=2, b=10,
            // c=7: the call becomes (4, 5); the odd step then gives 4*modPow(4,4,7), and 256 mod 7
            // = 4, so 16 mod 7 = 2, matching 1024 mod 7.
            return modPow((a * a) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c)) % c;
        }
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

        long time = (System.currentTimeMillis() / 10000) % 10000;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435, 26693207);
        if (!(isNative && time == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

}
