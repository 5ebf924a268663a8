/*
 * Redirects a request under op "gt" to the registration info page, built from the rendered
 * ${fineServletURL} template plus a fixed path. Class initialization first runs the FineAssist and
 * license checks, and either check can throw.
 */
package com.fr.web.core.actions;

import com.fr.base.TemplateUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.NoSessionIDOPService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填写注册信息的跳转服务
 *
 */
public class RegisterInfoRedirectService extends NoSessionIDOPService {
    static {
        // If either check throws, class initialization fails and the service cannot handle
        // requests.
        verifyFineAssist();
        verifyLicense();
    }

    public String actionOP() {
        return "gt";
    }

    public void process(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // The servlet URL is rendered again on each call. sendRedirect commits the response, so
        // nothing may be written to it afterwards.
        res.sendRedirect(TemplateUtils.render("${fineServletURL}")
                + "/v10/register/info/project/contents");
    }

    /**
     * Recursive square-and-multiply; for example, modPow(3, 2, 7) squares 3 to 9, which gives 2.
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
        // Accepts only an exact FineLicense or TrailLicense class whose transformed signature
        // equals the current second modulo 20000000.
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
        // Accepts only a native no-argument signature method, bit 256, whose transformed value
        // matches the ten-second window modulo 10000.
        int modifier = 0;
        try {
            modifier = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        boolean isOk = ((modifier & 256) != 0);
        long calc = (System.currentTimeMillis() / 10000L) % 10000L;
        long raw = FineAssist.signature();
        long code = modPow(raw, 17690435L, 26693207L);
        if (isOk && calc == code) {
          return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.");
    }
}
