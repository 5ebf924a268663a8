/*
 * Answers form_getsource with JSON for a form held in a template session. actionCMD finds the
 * session, registers it, and applies the request parameters. buildFormJson then builds a
 * Calculator from widget defaults, request parameters and the session's table data. The reply
 * carries widget data when __widgetname__ is given, chart configuration when __chartsourcename__
 * is given, and an empty object otherwise. Loading the class first runs verifyAssist and
 * verifyLicense, and either one throws if its check fails.
 */
package com.fr.web.core.actions;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableDataNameSpace;
import com.fr.data.NetworkHelper;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.main.FormConfig;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.plugin.ExtraClassManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.session.SessionLocalManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单配置信息请求.
 */
public class FormSourceAction extends ActionNoSessionCMD {

    /**
     * Chart width and height used when __chartsize__ is missing or cannot be read.
     */
    private static final int DEFAULT_WIDTH = 100;
    private static final int DEFAULT_HEIGHT = 100;

    static {
        verifyAssist();
        verifyLicense();
    }

    public String getCMD() {
        return "form_getsource";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // When no session exists, the error handler reports it and nothing else is written.
        TemplateSessionIDInfo s_sessionid_infor = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        if (s_sessionid_infor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        // The session is registered before its parameters are applied and before any JSON is
        // built.
        SessionLocalManager.setSession(s_sessionid_infor);
        // 处理url参数
        Map<String, Object> parameters = WebUtils.parameters4SessionIDInfor(req);
        // 针对独立表单控件配置
        if (s_sessionid_infor instanceof FormSessionIDInfor) {
            // Only the stored session parameters lose __widgetname__. buildFormJson still reads
            // that name straight from the request.
            parameters.remove("__widgetname__");
        }
        s_sessionid_infor.applySessionIDInfoParameter(parameters);
        JSONObject obj = buildFormJson(req, s_sessionid_infor, sessionID);
        // The JSON goes out as one print, followed by flush and close.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(obj);
        writer.flush();
        writer.close();
    }

    /**
     * Requires the session to be a WidgetSessionIDInfor holding a Form; otherwise the casts throw
     * ClassCastException. When both request parameters are present, __widgetname__ wins and the
     * chart branch is never reached.
     */
    private JSONObject buildFormJson(HttpServletRequest req, TemplateSessionIDInfo s_sessionid_infor, String sessionID) {
        Form form = (Form) ((WidgetSessionIDInfor) s_sessionid_infor).getForm();
        Calculator c = this.createFormCalculator(req, s_sessionid_infor, form);
        // 并行加载数据集
        DataSourcePoolProcessor dspp = (DataSourcePoolProcessor) ExtraClassManager.getInstance().getSingle("DataSourcePoolProcessor");
        // Datasets are loaded in parallel only when a DataSourcePoolProcessor is registered;
        // otherwise this step is skipped.
        if (dspp != null) {
            dspp.parallelLoad(c, false);
        }
        // 报表块参数__widgetname__和图表源参数__chartsourcename__，只能使用其中一个
        String widgetName = WebUtils.getHTTPRequestParameter(req, "__widgetname__");
        String chartSouceName = WebUtils.getHTTPRequestParameter(req, "__chartsourcename__");
        if (StringUtils.isNotEmpty(widgetName)) {
            // 表单控件
            return createWidgetDataJson(req, form, widgetName, c);
        } else if (StringUtils.isNotEmpty(chartSouceName)) {
            // Only the chart path pushes the session namespace, on top of the two namespaces from
            // createFormCalculator.
            c.pushNameSpace(SessionIDInfo.asNameSpace(sessionID));

            return createChartJson(form, chartSouceName, req, s_sessionid_infor, c);
        }
        return new JSONObject();
    }

    /**
     * Later values win in the putAll merge. A widget default of region=East and a URL value
     * region=West gives West. The parameter map is pushed before the table-data namespace, and the
     * session's table data source is attached under TableDataSource.KEY.
     */
    private Calculator createFormCalculator(HttpServletRequest req, TemplateSessionIDInfo s_sessionid_infor, Form form) {
        Calculator c = Calculator.createCalculator();
        // The same RepositoryDeal construction, with 96, is repeated in createChartJson.
        RepositoryDeal repository = new RepositoryDeal(req, s_sessionid_infor, 96);
        Map<String, Object> formParas = form.getWidgetDefaultValueMap(new HashMap<String, Object>(), repository);
        formParas.putAll(WebUtils.parameters4SessionIDInfor(req));
        c.pushNameSpace(ParameterMapNameSpace.create(formParas));
        c.pushNameSpace(TableDataNameSpace.getInstance());
        c.setAttribute(TableDataSource.KEY, s_sessionid_infor.getTableDataSource());
        return c;
    }

    /**
     * The widgetName argument receives the chart source name. The named widget must be a
     * BaseChartEditor for the final cast to succeed.
     */
    private JSONObject createChartJson(Form form, String widgetName, HttpServletRequest req,
                                       TemplateSessionIDInfo s_sessionid_infor, Calculator c) {
        Widget widget = form.getWidgetByName(widgetName);
        int width = DEFAULT_WIDTH;
        int height = DEFAULT_HEIGHT;
        // Any failure keeps the defaults for whatever has not been read yet. For {"width":400},
        // width becomes 400, getInt("height") throws, and height stays 100.
        try {
            String sizeJsonString = WebUtils.getHTTPRequestParameter(req, "__chartsize__");
            JSONObject sizeJSON = new JSONObject(sizeJsonString);
            width = sizeJSON.getInt("width");
            height = sizeJSON.getInt("height");
        } catch (Exception exc) {
            // 如果获取不到，就使用默认值
        }
        RepositoryDeal repository = new RepositoryDeal(req, s_sessionid_infor, 96);
        return ((BaseChartEditor) widget).createJSONConfig2Show(width, height, repository, c);
    }

    /**
     * When __isContent__ is true, widgetData is treated as one widget name. Otherwise it is parsed
     * as JSON array text and handed to FormConfig together with the whole form.
     */
    private JSONObject createWidgetDataJson(HttpServletRequest req, Form form, String widgetData, Calculator c) {
        if (NetworkHelper.getHTTPRequestBoolParameter(req, "__isContent__")) {
            return FormConfig.getInstance().dealWithWidgetData(req, form.getWidgetByName(widgetData), c);
        } else {
            JSONArray array = new JSONArray(widgetData);
            return FormConfig.getInstance().dealWithWidgetData(req, form, array, c);
        }
    }

    private static final long powMod(long a, long b, long p) {
        a = a % p;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }

        if (b % 2 == 0) {
            return powMod(a * a % p, b / 2, p) % p;
        } else if (b % 2 == 1) {
            return a * powMod(a, b - 1, p) % p;
        } else {
            return 0;
        }
    }

    private static void verifyLicense() {
        License licen = FRCoreContext.getLicense();
        Class clss = null;
        Class clss2 = null;
        try {
            clss = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clss2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //不予置理
        }
        if (licen != null && licen.getClass() == clss || licen != null && licen.getClass() == clss2) {
            // do nothing
        } else {
            throw new RuntimeException("Illegal license class " + licen.getClass().getName());
        }
        long signature = licen.signature();
        long sign = powMod(signature, 4922443l, 27578387);
        long timeStamp = System.currentTimeMillis() / 1000;
        if (timeStamp % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    private static void verifyAssist() {
        boolean asig = true;
        try {
            asig = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeStamp = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435l, 26693207);

        if (!asig || timeStamp != sign) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
