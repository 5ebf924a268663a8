/*
 * Serves the "ec_export" operation, which exports one report widget of a form session as an Excel
 * download. process calls dealWithExport, which finds the session, builds the file name, sets the
 * download headers and then calls doExport. doExport resizes a clone of the form from request
 * parameters and writes the widget's page set through doElementCase while holding a lock on the
 * session object. Loading the class first runs two static checks, and either one can throw. One
 * compares a native FineAssist signature with a value taken from the clock, and the other does the
 * same with the license signature.
 */
package com.fr.web.core.reserve;

import com.fr.base.ExcelUtils;
import com.fr.data.NetworkHelper;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportECService extends NoOPService {
    @Override
    public String actionOP() {
        return "ec_export";
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        //重载
        dealWithExport(req, res, sessionID, false);
    }

    /**
     * reCalculate is not read here, so process and direct callers get the same export. A null
     * sessionID falls back to the session parameter of the request.
     */
    public void dealWithExport(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean reCalculate) throws Exception {

        if (sessionID == null) {
            sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        }

        FormSessionIDInfor formInfor = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);

        // With no form session for this id the method returns before any header is set, so the
        // response stays empty.
        if (formInfor == null) {
            return;
        }

        NetworkHelper.setCacheSettings(res);

        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");

        // The name has to exist before setContent, because the Content-disposition header contains
        // it.
        String filename = getfileName(req, formInfor, widgetName);

        // Headers are set here, before doExport opens the output stream and writes the body.
        this.setContent(req, res, filename);

        doExport(req, res, formInfor, widgetName);

        // 导出内存不够时，释放照成的原因
        MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();

        // This reset also runs when doElementCase throws, because doExport catches that exception
        // instead of passing it on.
        formInfor.setAttribute("genpdfprint", Boolean.FALSE);
    }

    /**
     * Picks xlsx when ExcelUtils reports POI support and the request does not set isExcel2003 to
     * true, and xls otherwise. Both branches send the same content type and differ only in the
     * extension header and the suffix, so a name "sales" gives "attachment; filename=sales.xlsx".
     */
    private void setContent(HttpServletRequest req, HttpServletResponse res, String filename) {
        if (ExcelUtils.checkThirdJarSupportPOI() && !WebUtils.getHTTPRequestBoolParameter(req, "isExcel2003")) {
            //xlsx
            res.setContentType("application/x-excel");
            res.setHeader("extension", "xlsx");
            res.setHeader("Content-disposition", "attachment; filename=" + filename + ".xlsx");
        } else {
            //xls
            res.setContentType("application/x-excel");
            res.setHeader("extension", "xls");
            res.setHeader("Content-disposition", "attachment; filename=" + filename + ".xls");
        }
    }

    /**
     * The name comes from the request file-name parameter, then from the session parameter
     * "__filename__" (cast to String), then from the web title. For the web title, whitespace and
     * commas become underscores, so "Q1 sales,2" with widget "report0" gives "Q1_sales_2_report0"
     * before browser-specific encoding. A null widgetName adds "_null".
     */
    private String getfileName(HttpServletRequest req, TemplateSessionIDInfo si, String widgetName) throws Exception {
        String name = NetworkHelper.getHTTPRequestFileNameParameter(req);
        if (name == null) {
            Object parawebsealparameter = si.getParameterValue("__filename__");
            name = (String) parawebsealparameter;
        }

        if (name == null) {
            String title = si.getWebTitle();
            title = title.replaceAll("\\s", "_");
            title = title.replaceAll(",", "_");
            name = title;
        }

        //直接把控件的值添加到flie name中去
        String fileNameWithWidgetValue = name + "_" + widgetName;
        return Browser.resolve(req).getEncodedFileName4Download(fileNameWithWidgetValue);
    }

    public void doExport(HttpServletRequest req, HttpServletResponse res,
                         FormSessionIDInfor si, String widgetName) throws Exception {
        // The resize below is applied to this clone rather than to the form returned by
        // getForm2Show.
        Form form = (Form) si.getForm2Show().clone();

        Map parameterMap = si.getParameterMap4Execute();

        // __FIT__ is forced to true, and the paper size and _SHOWPARA come from the request.
        // resizeFormElems reads these values to lay out the cloned form.
        parameterMap.put("__FIT__", true);
        parameterMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        parameterMap.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        parameterMap.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        form.resizeFormElems(parameterMap);

        // If no widget has this name, widget is null and doElementCase fails at acceptType. That
        // failure is caught below like any other export error.
        Widget widget = form.getWidgetByName(widgetName);
        OutputStream outToBrowser = res.getOutputStream();
        // Failures are logged and handed to the error handler instead of being rethrown, so the
        // stream is still flushed and closed afterwards.
        try {
            doElementCase(outToBrowser, req, form, widget, widgetName, si, getRecordType(req));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }

        try {
            outToBrowser.flush();
            outToBrowser.close();
        } catch (IOException exc) {
        }
    }


    /**
     * Both parameters are compared case-insensitively. format=excel with extype=simple gives
     * EXCEL_ORIGINAL, format=excel with any other extype gives EXCEL_PAGE, and any other format
     * gives null.
     */
    private DeclareRecordType getRecordType(HttpServletRequest req) {
        if (ComparatorUtils.equalsIgnoreCase("excel", WebUtils.getHTTPRequestParameter(req, "format"))) {
            if (ComparatorUtils.equalsIgnoreCase("simple", WebUtils.getHTTPRequestParameter(req, "extype"))) {
                return DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
            } else {
                return DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
            }
        }
        return null;
    }

    private void doElementCase(OutputStream os, final HttpServletRequest req,
                               Form form, Widget ele, String nameJBL, FormSessionIDInfor si, DeclareRecordType declareRecordType) {

        // Widgets that are not element cases, or are hidden, export nothing, even though the
        // download headers were already sent.
        if (!ele.acceptType(ElementCaseEditor.class)) {
            return;
        }

        if (!ele.isVisible()) {
            return;
        }

        //web端加上锁
        synchronized (si) {
            // The name, the data source and the refreshed session parameters are set while the
            // lock on si is held. This keeps concurrent requests on the same session from
            // interleaving these updates with the result lookup below.
            FormElementCaseProvider ec = ((ElementCaseEditor) ele).getElementCase();

            ec.setName(nameJBL);
            ec.setTabledataSource(form);

            si.applySessionIDInforParameters(req);
            Map parameterMap = si.getParameterMap4Execute();

            // The cached result is looked up by widget name. When it exists, the page set is
            // rebuilt from it; otherwise a new one is generated from the current parameter map.
            FormElementCaseResultProvider er = si.getElementCaseResult(nameJBL);

            final PageSetProvider set;
            if (er == null) {
                //第一个生成组件没有经过ajax调用，未生成结果
                set = ec.generateNewPageSet(parameterMap, si);
            } else {
                set = ec.generateCachedPageset(er);
            }

            try {
                // The anonymous creator only hands back the page set already built above. Checked
                // export errors are wrapped so that doExport's catch receives them.
                ec.export(os, er, new PageSetCreator() {

                    @Override
                    public PageSetProvider createPageSet() {
                        return set;
                    }
                }, req, si, declareRecordType);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Computes base^power mod mod by recursive squaring. For example, modPow(3,5,7) becomes
     * 3*modPow(3,4,7), then modPow(2,2,7), then modPow(4,1,7)=4, which gives 12%7=5, matching 243
     * mod 7. b stays below mod, so b*b fits in a long for the moduli used here. A negative power
     * reaches the final return of 0.
     */
    private static long modPow(long base, long power, long mod) {
        long b = base % mod;

        if (power == 0) {
            return 1;
        } else if (power == 1) {
            return b;
        } else if (power % 2 == 0) {
            long tmp = modPow(b * b % mod, power / 2, mod);
            return tmp % mod;
        } else if (power % 2 == 1) {
            return b * modPow(b, power - 1, mod) % mod;
        }

        return 0;
    }

    static {
        // These run once at class initialization. A thrown exception surfaces as
        // ExceptionInInitializerError, so the service class cannot be used.
        verifyFineAssist();

        verifyLicense();
    }

    /**
     * The license object must be exactly one of the two classes loaded through FineAssist's class
     * loader; a class that fails to load stays null and cannot match. Then modPow(signature,
     * 4922443, 27578387) must equal the current Unix seconds mod 20000000, so the outcome depends
     * on the second in which the check runs.
     */
    private static void verifyLicense() {
        License l = FRCoreContext.getLicense();
        Class klass0 = null;
        Class klass1 = null;
        try {
            klass0 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            klass1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException exc) {
        }
        if (l.getClass() != klass0 && l.getClass() != klass1) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long signature = l.signature();
        long n = 4922443;
        long modulus = 27578387;
        long num1 = modPow(signature, n, modulus);
        long num2 = (System.currentTimeMillis() / (1000l)) % 20000000;
        if (num2 != num1) {
            throw new RuntimeException("Illegal license class signature:{" + "code=" + num1 + ",signature=" + signature + "}.");
        }
    }

    /**
     * Passes only if FineAssist.signature is declared native and modPow(signature, 17690435,
     * 26693207) equals the current milliseconds divided by 10000, mod 10000. That value changes
     * every ten seconds. A missing method is rethrown wrapped.
     */
    private static void verifyFineAssist() {
        boolean isNative;
        try {
            isNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long num1 = (System.currentTimeMillis() / (10000l)) % 10000;
        long signature = FineAssist.signature();
        long n = 17690435;
        long modulus = 26693207;
        long num2 = modPow(signature, n, modulus);
        if (isNative && num1 == num2) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{" +
                "code=" + num2 + ",sign=" + signature + "}.");
    }
}
