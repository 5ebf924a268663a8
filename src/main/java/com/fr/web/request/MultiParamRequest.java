/*
 * Layers an extra parameter map over another ReportletRequest. getParameter looks in its own
 * processed map first and falls back to the wrapped request only when that lookup gives null.
 * Instances come only from getInstance, which processes the map with
 * WebUtils.dealWithExecuteParamMap and stores the wrapped request. Loading the class runs static
 * FineAssist and License checks that throw on a mismatch.
 */
package com.fr.web.request;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * 带附加参数集合的 Reportlet request, 取不到时回退到原请求.
 *
 */
public class MultiParamRequest implements ReportletRequest {

    /**
     * The fallback source; getParameter consults only the extra map when this is null.
     */
    private ReportletRequest request;
    private Map parameterMap;

    /**
     * 返回实例
     *
     * @param request  报表请求
     * @param parmeter 参数集合
     * @return 实例
     */
    public static MultiParamRequest getInstance(ReportletRequest request, Map parmeter) {
        MultiParamRequest reportletRequest = new MultiParamRequest();
        // Only the extra map is processed; values from the wrapped request come back as it returns
        // them.
        reportletRequest.parameterMap = WebUtils.dealWithExecuteParamMap(parmeter);
        reportletRequest.request = request;

        return reportletRequest;
    }

    private MultiParamRequest() {

    }


    /**
     * 返回参数值
     *
     * @param name 参数名
     * @return 参数值
     */
    @Override
    public Object getParameter(String name) {
        // A key mapped to null counts as absent, so the wrapped request is consulted; for example,
        // {a=null} over a request holding a=1 returns 1.
        Object obj = parameterMap == null ? null : parameterMap.get(name);
        if (obj == null) {
            obj = request == null ? null : request.getParameter(name);
        }
        return obj;
    }



    /**
     * Exponentiation modulo n; y = 0 returns 1 before x is used, and y = 1 returns x % n.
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
        // Throws unless the license is an instance of exactly one of the two loaded classes;
        // subclasses do not match.
        if (license.getClass() != fineClazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();

        // Must equal the current epoch second modulo 20000000 for the check to pass.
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
        // Must equal the current time in ten-second units modulo 10000, and the signature method
        // must also be native.
        long code = modPow(hash, 17690435L, 26693207L);
        if (!sign || currentTime != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + hash + "}.");
        }
    }

    static {
        // A failure here makes the class unusable, because static initialization does not
        // complete.
        verifyFineAssist();
        verifyLicense();
    }
}
