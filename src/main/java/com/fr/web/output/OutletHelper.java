/*
 * Static helpers that build three JSON configs for a report page: window settings from the WebPage
 * in ReportWebAttr, the parameter-panel config from ReportParameterAttr, and the toolbar array. A
 * null attribute object yields an empty object or the default toolbar rather than an exception.
 * Loading the class first runs verifyFineAssist and verifyLicense. If either throws, the static
 * initializer fails and no helper can be called.
 */
package com.fr.web.output;

import com.fr.base.parameter.ParameterUI;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.attr.ReportWebAttr;

public final class OutletHelper {
    static {
        verifyFineAssist();//验证FineAssist.signature是native方法且签名有效，否则抛出异常
        verifyLicense();//验证许可类及许可签名，否则抛出异常
    }

    /**
     * 生成报表窗口设置的json。
     *
     * @param reportWebAttr 报表web属性
     * @param session       会话
     * @return 报表窗口设置
     */
    public static JSONObject createWebAttr(ReportWebAttr reportWebAttr, Repository session) {
        JSONObject jo = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);

        // A null attribute object or a missing WebPage leaves the result as an empty object.
        if (reportWebAttr != null && reportWebAttr.getWebPage() != null) {
            WebPage wp = reportWebAttr.getWebPage();
            jo.put("viewAtCenter", wp.isViewAtCenter());
            JSONArray ja = wp.createJSONListener(session);
            // The listeners key is left out, not set to null, when the page returns no array.
            if (ja != null) {
                jo.put("listeners", ja);
            }
        }
        return jo;
    }

    /**
     * 创建参数UI的CFG配置
     *
     * @param rpa     参数属性
     * @param session 会话
     * @return 参数UI的CFG配置
     */
    public static JSONObject createParameterUIConfig(ReportParameterAttr rpa, Repository session) {
        JSONObject jo = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
        // A null rpa gives an empty object with none of the keys below.
        if (rpa == null) {
            return jo;
        }

        jo.put("showType", rpa.getWindowPosition());
        jo.put("alignLocation", rpa.getAlign());
        // The window title is written only when the window position is 0.
        if (rpa.getWindowPosition() == 0) {
            jo.put("paramWindowTitle", rpa.getParameterWindowTitle());
        }

        jo.put("delay", rpa.isDelayPlaying());

        jo.put("parambg", BaseHTMLWriterUtils.jsonBackground(rpa.getBackground(), session));

        jo.put("useParamsTemplate", rpa.isUseParamsTemplate());

        ParameterUI parUI = rpa.getParameterUI();
        // When a ParameterUI exists, it receives the built object and its return value replaces jo
        // as the result.
        return parUI == null ? jo : parUI.executedFormJS(session, jo);
    }

    /**
     * 创建toolbar的配置
     *
     * @param e       报表web属性
     * @param session 会话
     * @return toolbar的JSON
     */
    public static JSONArray createToolBarConfig(ReportWebAttr e, Repository session) {
        ToolBarManager[] tb = getToolBarFromTemplate(e);
        JSONArray jarr = new JSONArray();

        // Keeps the template's toolbar order. Each toolbar is converted with the session's
        // calculator, cast to Calculator. An empty array gives an empty result.
        for (int i = 0; tb != null && i < tb.length; i++) {
            JSONObject json = tb[i].toJSONConfig(session, (Calculator) session.getCalculator());

            jarr.put(json);
        }

        return jarr;
    }

    /**
     * 得到模板中设置的toolbar管理
     *
     * @param reportWebAttr 网页属性
     * @return toolbar管理对象
     */
    private static ToolBarManager[] getToolBarFromTemplate(ReportWebAttr reportWebAttr) {
        if (reportWebAttr == null) {
            // Without web attributes, a single default toolbar is used.
            return new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
        }

        ToolBarManager[] toolBarManagers = reportWebAttr.getToolBarManagers(0);
        //toolBarManager为null时，使用默认值
        if (toolBarManagers == null) {
            // A null array from getToolBarManagers(0) is replaced by one default toolbar; an empty
            // array is returned as it is.
            toolBarManagers = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
        }
        return toolBarManagers;
    }

    //计算 a^b mod mod
    private static long powMod(long a, long b, long mod) {
        // Square-and-multiply by recursion; powMod(2, 6, 5) becomes powMod(4, 3, 5), then
        // 4·powMod(1, 1, 5) = 4, the same as 64 mod 5.
        a = a % mod;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return (powMod(a * a % mod, b / 2, mod)) % mod;
        }
        if (b % 2 == 1) {
            return a * powMod(a, b - 1, mod) % mod;
        }

        return 0;
    }

    //验证许可类是否为FineLicense或TrailLicense，并校验许可签名
    private static void verifyLicense() {
        //许可类必须是FineLicense或TrailLicense
        License currentLicense = FRCoreContext.getLicense();
        Class FineLicense = null;
        Class TrailLicense = null;
        try {
            FineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            TrailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignort) {
        }
        // A class that failed to load stays null and never matches, so the license must be exactly
        // one of the two loaded classes.
        if (currentLicense.getClass() != FineLicense && currentLicense.getClass() != TrailLicense) {
            throw new RuntimeException("Illegal license class " + currentLicense.getClass().getName());
        }
        //校验许可。
        long sign = currentLicense.signature();

        long code = powMod(sign, 4922443L, 27578387L);
        // Requires the code to equal epoch seconds modulo 20,000,000, e.g. 14,567,890 at
        // 1,234,567,890 s.
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    //验证FineAssist.signature是native方法且签名有效，否则抛出带签名信息的异常
    private static void verifyFineAssist() {

        //检查signature方法是否为native方法
        int mod = 0;
        try {
            mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // 256 is Modifier.NATIVE; the flag is 1 only when signature() is native.
        if ((mod & 256) != 0) {
            mod = 1;
        } else {
            mod = 0;
        }

        // Ten-second steps of the clock cut to four digits, e.g. 6789 at 1,234,567,890,123 ms.
        long braze = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long code = powMod(sign, 17690435L, 26693207L);

        if (mod == 0 || braze != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
