/*
 * Supplies a Repository filled with placeholder answers when there is no live HTTP request. String
 * lookups give empty strings, the servlet request is null, the parameter map is a new empty
 * HashMap, and the device is Device.unknown. Only the browser and calculator getters build working
 * objects, a fresh one on each call. The font scale is the only mutable state. Loading the class
 * runs the FineAssist and License checks in a static initializer that throws on a mismatch.
 */
package com.fr.web.request;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Device;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 空Repository的实现
 */
public class EmptyRepository implements Repository {
    /**
     * Starts at 1 until setFontScale changes it; only getFontScale reads it.
     */
    private double fontScale = 1;


    /**
     * 当前执行浏览器相关配置
     *
     * @return browser provider
     */
    @Override
    public BrowserProvider getBrowser() {
        // Builds a new Browser on each call, so callers never share one.
        return new Browser();
    }

    /**
     * 检出对象成字符串
     *
     * @param obj         对象
     * @param outputStyle 输出风格
     * @return String  字符串
     */
    @Override
    public String checkoutObject(Object obj, String outputStyle) {
        // Gives an empty string for every object and style; ImageEmptyRepository overrides this.
        return "";
    }


    /**
     * Servlet地址
     */
    @Override
    public String getServletURL() {

        return "";
    }

    /**
     * 获取SessionID
     *
     * @return SessionID
     */
    @Override
    public String getSessionID() {
        return "";
    }

    /**
     * 返回HttpServletRequst
     * @return HttpServletRequst
     */
    @Override
    public HttpServletRequest getHttpServletRequest() {
        // Callers must handle null, because no servlet request backs this repository.
        return null;
    }

    /**
     * 获取HTTPRequest中的参数
     *
     * @param key 获取参数的key
     * @return value 对应key 的 value
     */
    @Override
    public String getHTTPRequestParameter(String key) {
        return "";
    }

    @Override
    public String i18n(String s) {
        return "";
    }

    @Override
    public CalculatorProvider getCalculator() {
        // Returns a fresh calculator from the factory, with nothing from this repository added to
        // it.
        return Calculator.createCalculator();
    }

    @Override
    public int getResolution() {
        // Fixed at 96, whatever getDevice reports.
        return 96;
    }

    @Override
    public Map<String, Object> getReportParameterMap() {
        // Returns a new empty map on each call, so a caller that fills it changes nothing held
        // here.
        return new HashMap<String, Object>(0);
    }

    @Override
    public Device getDevice() {
        return Device.unknown;
    }


    public double getFontScale () {
        return fontScale;
    }

    public void setFontScale (double fontScale) {
        this.fontScale = fontScale;
    }

    /**
     * Modular exponentiation by repeated squaring. Each intermediate value is reduced below n
     * before it is multiplied, and with these moduli under 2^25 a product stays under 2^50, which
     * fits in a long.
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
        // Accepts only the two license classes loaded above; a class that failed to load leaves
        // null and cannot match.
        if (license.getClass() != fineClazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();

        // The license passes only if this value equals the current second modulo 20000000.
        long code = modPow(signature, 4922443L, 27578387L);
        if (((System.currentTimeMillis() / 1000) % 20000000) != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean sign;
        try {
            // Looked up by reflection so its modifiers can be tested; if the method is absent, the
            // wrapped exception aborts class loading.
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = method.getModifiers();
            // signature 必须是 native 方法
            sign = (0x100 & modifiers) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Epoch time in ten-second units reduced modulo 10000, which the computed code must equal.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long hash = FineAssist.signature();
        long code = modPow(hash, 17690435L, 26693207L);
        // Fails if either signature is not declared native or the computed code differs from the
        // time value.
        if (!sign || currentTime != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + hash + "}.");
        }
    }

    static {
        // The license check runs only after the FineAssist check passes.
        verifyFineAssist();
        verifyLicense();
    }
}
