/*
 * Answers the "get_native_print_attr" command with the settings a local print client needs to
 * print a report session. actionCMD looks up the ReportSessionIDInfor and loads the native print
 * attributes from the workbook combined with global settings. It takes the workbook's first paper
 * setting and merges both in buildPrintParams, then adds the print port from the server
 * configuration. The result is sent as JSON, or wrapped in a callback call when the request names
 * one, and the print is logged. The class initializer runs the assist and license checks first.
 */
package com.fr.web.core.actions;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ServerConfig;
import com.fr.base.print.NativePrintAttr;
import com.fr.general.DeclareRecordType;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.LogUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class NativePrint extends AbstractRequestInterceptor {
    static {
        verifyAssist();
        verifyLicense();
    }

    @Override
    @Focus(
            id = "com.fr.print.native",
            text = "Fine-Engine_Native_Print",
            source = Original.EMBED
    )
    public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
        ReportSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(request, response, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
        } else {
            // buildPrintParams needs both the attributes and the paper setting. printPort is added
            // last, to the finished object.
            NativePrintAttr printAttr = this.loadPrintAttr(sessionInfor);
            PaperSettingProvider paperSetting = this.findPaperSettingProvider(sessionInfor);
            JSONObject params = this.buildPrintParams(sessionInfor, printAttr, paperSetting);
            this.putPrintPort(params);
            String callback = WebUtils.getHTTPRequestParameter(request, "callback");
            String charset = ServerConfig.getInstance().getServerCharset();
            // The content type is set to JavaScript with the server charset before either branch
            // writes, including the plain JSON one.
            response.setContentType("text/javascript;charset=" + charset);
            if (StringUtils.isEmpty(callback)) {
                WebUtils.printAsJSON(response, params);
            } else {
                // With callback "cb", the body becomes cb({...}), a script the page can load
                // directly.
                WebUtils.printAsString(response, callback + "(" + params.toString() + ")");
            }

            // Logging runs only after the response has been written, and only for a found session.
            LogUtils.recordPrintInformation(sessionInfor.getRelativePath(), sessionInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_NATIVE, sessionInfor);
        }
    }

    private void putPrintPort(JSONObject params) throws JSONException {
        // The port always comes from the server-wide print settings, not from the workbook
        // settings used elsewhere in this class.
        params.put("printPort", ReportUtils.getPrintSettingsFromServerConfig().getNativePrintAttr().getPrintPort());
    }

    private JSONObject buildPrintParams(ReportSessionIDInfor sessionInfor, NativePrintAttr printAttr, PaperSettingProvider paperSetting) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("printerName", printAttr.getPrinterName());
        // Orientation, paper size and margin all follow the same rule. The workbook's paper
        // setting is used only when the attribute says to inherit it and a paper setting exists;
        // otherwise the attribute's own value is used.
        params.put("orientation", printAttr.isInheritPageLayoutSetting() && paperSetting != null ? paperSetting.getOrientation() : printAttr.getOrientation());
        PaperSize paperSize = printAttr.isInheritPagePaperSetting() && paperSetting != null ? paperSetting.getPaperSize() : printAttr.getPaperSize();
        JSONObject paperSizeJSON = new JSONObject();
        paperSizeJSON.put("width", paperSize.getWidth().toMMValue4Scale2());
        paperSizeJSON.put("height", paperSize.getHeight().toMMValue4Scale2());
        params.put("paperSize", paperSizeJSON);
        params.put("copy", printAttr.getCopy());
        params.put("pageType", printAttr.getPageType().getIndex());
        params.put("pageIndex", printAttr.getArea());
        params.put("fitPaperSize", printAttr.isFitPaperSize());
        params.put("scalePercent", printAttr.getScalePercent());
        Margin margin = printAttr.isInheritPageMarginSetting() && paperSetting != null ? paperSetting.getMargin() : printAttr.getMargin();
        // Appending "" sends each margin as a string, unlike width and height, which go in as
        // returned.
        params.put("marginTop", margin.getTop().toMMValue4Scale2() + "");
        params.put("marginLeft", margin.getLeft().toMMValue4Scale2() + "");
        params.put("marginBottom", margin.getBottom().toMMValue4Scale2() + "");
        params.put("marginRight", margin.getRight().toMMValue4Scale2() + "");
        // reportTotalPage comes from the session's print page count, not from the attributes.
        params.put("reportTotalPage", sessionInfor.getPrintPageCount());
        params.put("needSelectSheet", printAttr.isNeedSelectSheet());
        return params;
    }

    private PaperSettingProvider findPaperSettingProvider(ReportSessionIDInfor sessionInfor) {
        PaperSettingProvider provider = null;
        // Only the first entry of the workbook's paper setting list is used. A null or empty list
        // leaves the provider null, so buildPrintParams falls back to the attribute values.
        List paperSettings = ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook());
        if (paperSettings != null && !paperSettings.isEmpty()) {
            provider = (PaperSettingProvider)paperSettings.get(0);
        }

        return provider;
    }

    private NativePrintAttr loadPrintAttr(ReportSessionIDInfor sessionInfor) {
        return ReportUtils.getPrintSettingsFromWorkbookAndGlobal(sessionInfor.getContextBook()).getNativePrintAttr();
    }

    public String getCMD() {
        return "get_native_print_attr";
    }

    // Recursive modular exponentiation: base^exponent mod modulus.
    private static long modPow(long base, long exponent, long modulus) {
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return reduced;
        } else if (exponent % 2L == 0L) {
            // Even exponents recurse on the squared base with half the exponent, so recursion
            // depth stays near twice the bit length of the exponent.
            reduced = modPow(reduced * reduced % modulus, exponent / 2L, modulus);
            return reduced % modulus;
        } else if (exponent % 2L == 1L) {
            return reduced * modPow(reduced, exponent - 1L, modulus) % modulus;
        } else {
            return 0L;
        }
    }

    // Checks the license class and its time-bound signature.
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;

        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // Both classes are loaded through FineAssist's class loader, so a same-named class from
        // another loader still fails this identity check.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
        }
    }

    // Checks that FineAssist.signature is native and its time-bound signature matches.
    private static void verifyAssist() {
        boolean isNative;
        try {
            // 256 is java.lang.reflect.Modifier.NATIVE, so isNative is false when signature is not
            // declared native.
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435L, 26693207L);
        // Either condition throws. Because this runs from the static initializer, the exception
        // stops the class from initializing.
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
