/*
 * Serves "change_page_setup" by building a paper setting from request parameters and installing it
 * on one report of the session. Orientation and paper size are set in applyPaperSettings, then the
 * four margins are parsed. The finished setting goes into the settings of the report at
 * "reportIndex", and the session's print preview page set is cleared. Lengths are millimetres when
 * the locale equals Locale.CHINA and inches otherwise. Nothing is written to the response on
 * success. A static block runs two checks at class load that can throw.
 */
package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.MM;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面设置, 选择边距和纸张
 */
public class PageSetupAction extends ActionNoSessionCMD {

    static {
        // Runs once at class initialisation. A thrown RuntimeException fails initialisation, so
        // the command cannot be served.
        checkFineAssist();
        checkLicense();
    }

    /**
     * 命令
     */
    public String getCMD() {
        return "change_page_setup";
    }

    /**
     * 执行Action，其中req中的parameters中包含如下几项：
     * <p/>
     * predefined: 是否是预定义的,
     * paperSize: 如果是预定义的(即predefined为真)，那么是预定义的纸张的名称，
     * 比如：Tabloid，Letter，A3...(类型是字符串)
     * user_width：用户指定的宽(即predefined为假)，单位是：Inch或cm(类型是浮点型)
     * user_height：用户指定的高(即predefined为假)，单位是：Inch或cm(类型是浮点型float)
     * portrait：是否是纵向的(类型：bool-ean)
     * margin_top：边距中的top（类型是浮点型float）
     * margin_left：边距中的left（类型是浮点型float）
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        // A missing session is reported through the error handler, and no settings are touched.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.
                getSessionIDInfor(sessionID, ReportSessionIDInfor.class);

        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        Locale local = GeneralContext.getLocale();
        // A missing or non-numeric "reportIndex" throws NumberFormatException out of the action.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

        // The object is taken from the factory under the mark "PaperSetting". It is filled in by
        // the following steps before being attached to the report.
        PaperSettingProvider paperSetting = StableFactory.getMarkedInstanceObjectFromClass("PaperSetting", PaperSettingProvider.class);

        // Orientation is always set here. When a predefined name is not found, the paper size is
        // left as the factory supplied it, and margins are still applied below.
        applyPaperSettings(req, res, sessionID, paperSetting);

        // Float.valueOf throws NullPointerException for a missing parameter and
        // NumberFormatException for non-numeric text, so all four margins are required.
        float top = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_top"));
        float left = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_left"));
        float bottom = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_bottom"));
        float right = Float.valueOf(WebUtils.getHTTPRequestParameter(req, "margin_right"));

        Margin margin = new Margin();
        // Example: "margin_top" of "10" becomes 10 mm under Locale.CHINA. Under any other locale,
        // "0.5" becomes half an inch.
        if (ComparatorUtils.equals(Locale.CHINA, local)) {
            margin.setTop(new MM(top));
            margin.setLeft(new MM(left));
            margin.setBottom(new MM(bottom));
            margin.setRight(new MM(right));
        } else {
            margin.setTop(new INCH(top));
            margin.setLeft(new INCH(left));
            margin.setBottom(new INCH(bottom));
            margin.setRight(new INCH(right));
        }
        paperSetting.setMargin(margin);
        // getReport2Show is called again after the null check so the new settings object is
        // attached to the same indexed report.
        ReportSettingsProvider settings = sessionIDInfor.getReport2Show(reportIndex).getReportSettings();
        // A report without settings receives its own new settings object, so the change below
        // applies to that report only.
        if (settings == null) {
            settings = new ReportSettings();
            sessionIDInfor.getReport2Show(reportIndex).setReportSettings(settings);
        }
        sessionIDInfor.clearPrintPreviewPageSet();
        // The paper setting is attached last, after margins, size and orientation are all set on
        // it.
        settings.setPaperSetting(paperSetting);
    }

    /**
     * The res and sessionID arguments are not read; everything comes from request parameters and
     * the locale.
     */
    private void applyPaperSettings(HttpServletRequest req, HttpServletResponse res, String sessionID, PaperSettingProvider paperSetting) {
        Locale local = GeneralContext.getLocale();
        String portraitStr = WebUtils.getHTTPRequestParameter(req, "portrait");
        // Only the exact string "true" gives 0. Any other text, including a missing parameter,
        // gives 1.
        int orientation = (ComparatorUtils.equals(portraitStr, "true")) ? 0 : 1;

        paperSetting.setOrientation(orientation);

        String predefinedStr = WebUtils.getHTTPRequestParameter(req, "predefined");
        // Like "portrait", only "true" selects the predefined branch; anything else is treated as
        // a custom size.
        boolean isPredefined = ComparatorUtils.equals(predefinedStr, "true");

        if (isPredefined) {   // 预定义的纸张
            String sizeStr = WebUtils.getHTTPRequestParameter(req, "paperSize");
            boolean isFound = false;
            // Linear search of the name/size table: column 0 holds the name and column 1 the
            // PaperSize. The first match wins.
            for (int si = 0; si < ReportConstants.PaperSizeNameSizeArray.length; si++) {
                Object[] paperSize = ReportConstants.PaperSizeNameSizeArray[si];
                if (ComparatorUtils.equals(sizeStr, paperSize[0])) {
                    paperSetting.setPaperSize((PaperSize) paperSize[1]);
                    isFound = true;
                    break;
                }
            }

            if (!isFound) {
                return;
            }
        } else {//用户自定义
            String userWStr = WebUtils.getHTTPRequestParameter(req, "user_width");
            String userHStr = WebUtils.getHTTPRequestParameter(req, "user_height");
            // Both dimensions must parse as floats; a missing one throws NullPointerException and
            // bad text throws NumberFormatException.
            float width = Float.valueOf(userWStr);
            float height = Float.valueOf(userHStr);
            PaperSize paperSize = new PaperSize();

            // Example: width "210" becomes 210 mm under Locale.CHINA and 210 inches otherwise,
            // since no conversion is done.
            if (ComparatorUtils.equals(Locale.CHINA, local)) {
                paperSize.setWidth(new MM(width));
                paperSize.setHeight(new MM(height));
            } else {
                paperSize.setWidth(new INCH(width));
                paperSize.setHeight(new INCH(height));
            }
            paperSetting.setPaperSize(paperSize);
        }
    }

    /**
     * Modular power by recursive squaring: even exponents square the reduced base and halve, odd
     * ones multiply in one factor. Trace for (2, 3, 5): 2·f(2,2), f(2,2) becomes f(4,1) = 4, and
     * 2·4 = 8 mod 5 = 3. Values stay below the modulus, so products fit in a long for these
     * moduli.
     */
    private static long modPow(long data, long pow, long mod) {
        long dataMod = data % mod;

        if (pow == 0) {
            return 1;
        }

        if (pow == 1) {
            return dataMod;
        }

        if (pow % 2 == 0) {
            return modPow((dataMod * dataMod) % mod, pow / 2, mod) % mod;
        }

        if (pow % 2 == 1) {
            return (dataMod * modPow(dataMod, pow - 1, mod)) % mod;
        }

        return 0;
    }

    private static void checkLicense() {
        // A null license fails with NullPointerException at getClass.
        License license = FRCoreContext.getLicense();
        Class<?> fineLicClazz = null;
        Class<?> trialLicClazz = null;
        try {
            fineLicClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // An exact class comparison, so subclasses fail. If neither class could be loaded, both
        // references are null and every license is refused.
        if (license.getClass() != fineLicClazz && license.getClass() != trialLicClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        // The signature under a fixed exponent and modulus must equal the current epoch seconds
        // mod 20000000, checked on the next line.
        long data = modPow(sign, 4922443L, 27578387L);

        if ((System.currentTimeMillis() / 1000L) % 20000000L != data) {
            throw new RuntimeException("Illegal license class signature:{code=" + data + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        int code;
        try {
            // The masked modifier is nonzero only when signature is declared native. A missing
            // method is rethrown wrapped in RuntimeException.
            code = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The expected value is epoch time in 10-second units, mod 10000.
        long data = (System.currentTimeMillis() / 10000L) % 10000L;
        long sign = FineAssist.signature();
        // The FineAssist signature is transformed with its own fixed exponent and modulus before
        // comparison.
        long signData = modPow(sign, 17690435L, 26693207L);

        if ((code == 0) || data != signData) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signData + ",sign=" + sign + "}.");
        }
    }
}
