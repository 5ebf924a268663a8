/*
 * Handles the fg_exe request from log hyperlinks inside embedded reports. It builds an embedded
 * reportlet for a fixed packaged template and hands it to ReportletDealWith for rendering. Class
 * initialization runs checkFineAssist and then checkLicense.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.lang.reflect.Modifier;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理内嵌报表中log 超级链接请求的action
 */
public class EmbeddedReportletAction extends ActionNoSessionCMD {

    public EmbeddedReportletAction() {
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse response) throws Exception {
        // The template path, the "page" actor and the empty parameter map are fixed here, so only
        // the request and response vary between calls.
        ReportletDealWith.dealWithEmbeddedReportlet(req, response,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexe.cpt", ActorFactory.getActor("page"), Collections.emptyMap()));
    }

    @Override
    public String getCMD() {
        return "fg_exe";
    }


    /**
     * Modular exponentiation by repeated squaring. For example, modPow(3, 4, 5) reduces 3 squared
     * to 4, then 4 squared to 1, and returns 1.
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
        // Only the exact FineLicense or TrailLicense class passes. Its signature, passed through
        // modPow, must equal the current epoch second modulo 20000000, or a RuntimeException names
        // the code and signature.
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
            // The signature method must carry the native modifier, and its modPow result must
            // equal the current epoch time divided by 10000 and taken modulo 10000.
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
        // Both checks run at class initialization. A RuntimeException stops the class from
        // initializing.
        checkFineAssist();
        checkLicense();
    }
}
