/*
 * Serves "print_paper_setting" for a session's whole workbook. It applies margin, orientation and
 * paper size to the paper setting of every report, then sets the session print scale from either
 * fit-to-paper or an explicit percent. It answers with JSON carrying the fit scale, the print page
 * count and "success". That JSON is wrapped in a JSONP call only when the callback name passes
 * CALLBACK_PATTERN. Steps run in that order, so the scale and page count are read after the paper
 * changes. A static block runs two checks at class load that can throw.
 */
package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ServerConfig;
import com.fr.base.print.PrintSessionConfig;
import com.fr.base.print.PrintSettingsAttrMark;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.FineBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.core.ReportUtils;
import com.fr.report.stable.ReportConstants;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.stable.unit.MM;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintPaperSettingAction extends AbstractRequestInterceptor {
    /**
     * Returned when there is no first preview page to measure. MIN_SCALE and MAX_SCALE bound the
     * computed fit percent.
     */
    private static final int DEFAULT_SCALE = 100;
    private static final int MIN_SCALE = 10;
    private static final int MAX_SCALE = 200;
    /**
     * Accepts dotted identifiers: "app.onPaper" matches, while "alert(1)" or "a..b" do not and
     * yield bare JSON.
     */
    private static final Pattern CALLBACK_PATTERN = Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

    static {
        // Runs once at class initialisation. A thrown RuntimeException fails initialisation,
        // making the interceptor unusable.
        checkFineAssist();
        checkLicense();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.
                getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        // Paper settings go first because getFitScalePercent, reached from both applyScale and
        // buildResultJson, measures the session's preview page after the change.
        applyPrintSettings(req, sessionIDInfor);
        applyScale(WebUtils.getHTTPRequestParameter(req, "fitPaperSize"),
                WebUtils.getHTTPRequestParameter(req, "scalePercent"), sessionIDInfor);
        JSONObject json = buildResultJson(sessionIDInfor);
        String charset = ServerConfig.getInstance().getServerCharset();
        res.setContentType("text/javascript;charset=" + charset);
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // An empty or non-matching callback still gets the text/javascript content type, but with
        // bare JSON.
        WebUtils.printAsString(res, !isValidCallback(callback) ? json.toString()
                : callback + "(" + json.toString() + ")");
    }

    private static boolean isValidCallback(String callback) {
        return StringUtils.isNotEmpty(callback) && CALLBACK_PATTERN.matcher(callback).matches();
    }

    /**
     * One Margin object, resolved once, is handed to every report in the book. A report with no
     * settings gets its own new ReportSettings first.
     */
    private void applyPrintSettings(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Margin margin = getMargin(req, sessionIDInfor);
        String orientation = WebUtils.getHTTPRequestParameter(req, "orientation");
        String paperSize = WebUtils.getHTTPRequestParameter(req, "paperSize");
        FineBook fineBook = sessionIDInfor.getContextBook();
        for (int i = 0; i < fineBook.getReportCount(); i++) {
            ReportSettingsProvider settings = fineBook.getReport(i).getReportSettings();
            // A report without settings receives its own new default settings object, so the changes
            // below apply to that report only.
            if (settings == null) {
                settings = new ReportSettings();
                fineBook.getReport(i).setReportSettings(settings);
            }
            applyPageSettings(margin, orientation, paperSize, settings.getPaperSetting());
        }
    }

    /**
     * Each part is applied only when present; a null margin or an empty string keeps the existing
     * value. A non-numeric orientation throws NumberFormatException.
     */
    private void applyPageSettings(Margin margin, String orientation, String paperSize, PaperSettingProvider paperSetting) {
        if (margin != null) {
            paperSetting.setMargin(margin);
        }
        if (StringUtils.isNotEmpty(orientation)) {
            paperSetting.setOrientation(Integer.parseInt(orientation));
        }
        if (StringUtils.isNotEmpty(paperSize)) {
            paperSetting.setPaperSize(parsePaperSize(paperSize));
        }
    }

    /**
     * Protected, so subclasses can change the response body. getPrintPageCount is read after the
     * paper and scale changes.
     */
    protected JSONObject buildResultJson(ReportSessionIDInfor sessionIDInfor) throws JSONException {
        JSONObject result = JSONObject.create();
        int scale = getFitScalePercent(sessionIDInfor);
        result.put("fitScalePercent", scale);
        result.put("reportTotalPage", sessionIDInfor.getPrintPageCount());
        result.put("status", "success");
        return result;
    }

    /**
     * Only preview page 0 is measured. Example: a factor of 0.857 gives 85, 0.05 gives 5 and is
     * raised to 10, and 2.5 gives 250 and is cut to 200.
     */
    private int getFitScalePercent(ReportSessionIDInfor sessionIDInfor) {
        ReportPageProvider reportPage = sessionIDInfor.getPrintPreviewPageSet4Traversing().getPage(0);
        if (reportPage == null) {
            return DEFAULT_SCALE;
        }
        // The cast truncates toward zero, so 85.9 becomes 85, before clamping into [10, 200].
        return clampScale((int) (ReportHelper.getFitPaperScaleFactor(reportPage) * 100));
    }

    private int clampScale(int scale) {
        if (scale < MIN_SCALE) {
            scale = MIN_SCALE;
        }
        if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        }
        return scale;
    }

    /**
     * Only "marginTop" decides the branch. When it is present, all four margins must parse as
     * millimetres, or parseFloat throws. When it is absent, the workbook/global print margin is
     * used only if it does not inherit page margins; otherwise the result is null and reports keep
     * their margins.
     */
    private Margin getMargin(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Margin margin = null;
        if (StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "marginTop"))) {
            PrintSettingsAttrMark printSettings = ReportUtils.getPrintSettingsFromWorkbookAndGlobal(sessionIDInfor.getContextBook());
            if (!printSettings.isInheritPageMarginSetting()) {
                margin = printSettings.getMargin();
            }
        } else {
            float top = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginTop"));
            float left = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginLeft"));
            float bottom = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginBottom"));
            float right = Float.parseFloat(WebUtils.getHTTPRequestParameter(req, "marginRight"));
            MM marginTop = new MM(top);
            MM marginLeft = new MM(left);
            MM marginBottom = new MM(bottom);
            MM marginRight = new MM(right);
            margin = new Margin(marginTop, marginLeft, marginBottom, marginRight);
        }
        return margin;
    }

    /**
     * Fit-to-paper wins: "true" with "scalePercent" of "150" stores the fit percent and ignores
     * 150. Any other value falls back to scalePercent, which is stored unclamped. If both are
     * empty, the scale is unchanged.
     */
    private void applyScale(String fitPaperSize, String scalePercent, ReportSessionIDInfor sessionIDInfor) {
        PrintSessionConfig printSetting = sessionIDInfor.getPrintConfig();
        if (StringUtils.isNotEmpty(fitPaperSize) && Boolean.parseBoolean(fitPaperSize)) {
            printSetting.setScaleFactorInPercent(getFitScalePercent(sessionIDInfor));
        } else if (StringUtils.isNotEmpty(scalePercent)) {
            printSetting.setScaleFactorInPercent(Integer.parseInt(scalePercent));
        }
    }

    /**
     * Without a comma the string is a table name, and an unknown name returns a default new
     * PaperSize(). With a comma, "210, 297" splits to 210 mm by 297 mm and extra parts are
     * ignored. "210," splits to one element and throws ArrayIndexOutOfBoundsException.
     */
    private PaperSize parsePaperSize(String paperSizeStr) {
        PaperSize paperSize = new PaperSize();
        if (!paperSizeStr.contains(",")) {
            for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
                if (ReportConstants.PaperSizeNameSizeArray[i][0].toString().equals(paperSizeStr)) {
                    // Returns the table's own PaperSize object, not a new one.
                    return (PaperSize) ReportConstants.PaperSizeNameSizeArray[i][1];
                }
            }
        } else {
            String[] widthHeight = paperSizeStr.split(",\\s*");
            MM paperWidth = new MM(Float.parseFloat(widthHeight[0]));
            MM paperHeight = new MM(Float.parseFloat(widthHeight[1]));
            paperSize = new PaperSize(paperWidth, paperHeight);

        }
        return paperSize;
    }

    /**
     * 命令
     */
    public String getCMD() {
        return "print_paper_setting";
    }

    /**
     * Modular power by recursive squaring. Even exponents square the reduced base and halve; odd
     * ones multiply in one factor. Trace for (3, 4, 5): f(9 mod 5 = 4, 2) becomes f(16 mod 5 = 1,
     * 1) = 1, matching 81 mod 5. Negative exponents fall through to 0.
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
        // A null license makes getClass below throw NullPointerException.
        License license = FRCoreContext.getLicense();
        Class<?> fineLicClazz = null;
        Class<?> trialLicClazz = null;
        try {
            fineLicClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // An exact class match against the two loaded classes, so subclasses fail. If neither
        // loaded, both are null and no license passes.
        if (license.getClass() != fineLicClazz && license.getClass() != trialLicClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sign = license.signature();
        // The signature under a fixed exponent and modulus must equal the current epoch seconds
        // mod 20000000.
        long data = modPow(sign, 4922443L, 27578387L);

        if ((System.currentTimeMillis() / 1000L) % 20000000L != data) {
            throw new RuntimeException("Illegal license class signature:{code=" + data + ",signature=" + sign + "}.");
        }
    }

    private static void checkFineAssist() {
        int code;
        try {
            // The masked modifier is nonzero only if signature is declared native. A missing
            // method is rethrown wrapped.
            code = FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Epoch time in 10-second units, mod 10000, is what the transformed FineAssist signature
        // must equal.
        long data = (System.currentTimeMillis() / 10000L) % 10000L;
        long sign = FineAssist.signature();
        long signData = modPow(sign, 17690435L, 26693207L);

        if ((code == 0) || data != signData) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + signData + ",sign=" + sign + "}.");
        }
    }

}
