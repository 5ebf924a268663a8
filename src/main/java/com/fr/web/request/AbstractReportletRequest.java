/*
 * Wraps a parameter map as a ReportletRequest. Both factories end in getInstance(Map), which
 * passes the map through WebUtils.dealWithExecuteParamMap before storing it, and getParameter
 * reads from that stored map. Loading the class runs a FineAssist check and then a License check,
 * and either one can throw from the static initializer.
 */
package com.fr.web.request;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet Reportlet request.
 *
 */
public class AbstractReportletRequest implements ReportletRequest {

    /**
     * Written only by getInstance(Map); getParameter guards against it being null.
     */
    private Map<String, Object> parameterMap;

    /**
     * 返回实例
     *
     * @param request Http Servlet Request
     * @return 实例
     */
    public static AbstractReportletRequest getInstance(HttpServletRequest request) {
        // Delegates to the map overload, so servlet-built requests get the same map processing.
        return getInstance(WebUtils.parameters4SessionIDInfor(request));
    }

    /**
     * 返回实例
     *
     * @param map 参数集合
     * @return 实例
     */
    public static AbstractReportletRequest getInstance(Map<String, Object> map) {
        AbstractReportletRequest reportletRequest = new AbstractReportletRequest();
        reportletRequest.parameterMap = map;
        // Replaces the raw map, so the instance keeps only the processed result.
        reportletRequest.parameterMap = WebUtils.dealWithExecuteParamMap(reportletRequest.parameterMap);

        return reportletRequest;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AbstractReportletRequest() {

    }

    /**
     * 根据名称返回参数值
     *
     * @param name 参数名
     * @return 参数值
     */
    @Override
    public Object getParameter(String name) {
        // A null map gives null for every name instead of throwing.
        return parameterMap == null ? null : parameterMap.get(name);
    }



    /**
     * Computes x^y mod n recursively: an even y squares the base and halves y, and an odd y splits
     * off one factor. For example, modPow(3, 5, 7) = 3 * modPow(3, 4, 7) % 7 = 3 * 4 % 7 = 5.
     */
    private static long modPow(long x, long y, long n) {
        long result = x % n;
        long res;
        if (y == 0) {
            return 1;
        } else if (y == 1) {
            return result;
        } else if (y % 2 == 0) {
            // 取模后再取模, 提高效率
            res = (modPow(result * result % n , (y / 2), n) % n);
        } else if (y % 2 == 1) {
            res = (result * (modPow(result, (y - 1), n)) % n);
        } else {
            res = 0;
        }
        return res;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClazz = null, trailClazz = null;
        try {
            fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException e) {
            //do nothing
        }
        // A class that failed to load stays null, and since getClass() is never null, that
        // comparison can never match.
        if (license.getClass() != fineClazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();

        // Passes only when this value equals the current epoch second modulo 20000000, so the
        // outcome depends on when it runs.
        long code = modPow(signature, 4922443L, 27578387L);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean sign;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = method.getModifiers();
            // signature 必须是 native 方法
            sign = (0x100 & modifiers) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long hash = FineAssist.signature();
        long code = modPow(hash, 17690435L, 26693207L);
        if (!sign || currentTime != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + hash + "}.");
        }
    }

    static {
        // Runs once, when the class initializes; an exception thrown here surfaces as
        // ExceptionInInitializerError and leaves the class unusable.
        verifyFineAssist();
        verifyLicense();
    }
}
