/*
 * Handles "getdata" as a WidgetProducerCMD. It builds a session calculator from the request and
 * response, asks WidgetOutletFactory for an outlet chosen by the request and producer p, and
 * returns that outlet's JSON data serialized as a string. Loading the class first runs
 * verifyFineAssist12 and then verifyLicense14 from the static initializer. Each throws when a
 * signature reduced by iPOW does not match a value derived from the clock, which stops class
 * initialization.
 */
package com.fr.web.core.actions;

import com.fr.data.act.Producer;
import com.fr.form.data.WidgetOutletFactory;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.web.JSONReportUtils;
import com.fr.web.core.TemplateSessionIDInfo;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WidgetDataAction extends WidgetProducerCMD {

    @Override
    public String getCMD() {
        return "getdata";
    }

    @Override
    protected String buildContent(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                                  TemplateSessionIDInfo tidInfor, Producer p) throws Exception{
        // A new calculator is made on each call and shared by the outlet's createJSONData call.
        Calculator calculator = tidInfor.createSessionCalculator(httpServletRequest, httpServletResponse);

        //通过放着各种outlet的容器，根据p创建对应的outlet然后进行工作.
        return JSONReportUtils.objToJSONString(WidgetOutletFactory.createWidgetDataOutlet(httpServletRequest, p).
                createJSONData(tidInfor, calculator, httpServletRequest, p));
    }

    /**
     * Computes base^power mod maxValue by squaring. Example iPOW(3, 4, 5): 9 % 5 = 4, then 16 % 5
     * = 1, and power 1 returns 1, which equals 81 % 5. The moduli used here stay below 30,000,000,
     * so the products fit in a long.
     */
    private static long iPOW(long base, long power, long maxValue) {
        base = base % maxValue;
        if (power == 0) return 1L;
        if (power == 1) return base;
        if (power % 2 == 0) {
            base = (base * base) % maxValue;
            return iPOW(base, power / 2, maxValue) % maxValue;
        }
        if (power % 2 == 1) {
            return (base * iPOW(base, power - 1, maxValue)) % maxValue;
        }
        return 0L;
    }

    static {
        // verifyFineAssist12 runs before verifyLicense14. Either exception aborts class
        // initialization.
        verifyFineAssist12();
        verifyLicense14();
    }

    private static void verifyLicense14() {
        License license = FRCoreContext.getLicense();
        Class FineLicense = null;
        Class TrailLicense = null;
        try {
            FineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // a missing class leaves its reference null
        }

        // Only the exact runtime class passes. If FineLicense cannot be loaded, TrailLicense is
        // not loaded either.
        if (license.getClass() != FineLicense && license.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = iPOW(sign, 4922443L, 27578387);
        // Passes only when the reduced signature equals the current second count mod 20,000,000.
        // For example, 45,000,123 seconds gives 5,000,123.
        if (System.currentTimeMillis() / 1000L % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist12() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Ten-second steps modulo 10000. For example, 12,345,678 ms gives 1234.
        long mould = System.currentTimeMillis() / 10000L % 10000;
        long sign = FineAssist.signature();
        long code = iPOW(sign, 17690435L, 26693207);
        // Throws unless signature is native and its reduced value equals that step count.
        if (!(isNative && mould == code)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
