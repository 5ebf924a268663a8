/*
 * Serves page-level JSON for a report session held in the session pool: the total page count, the
 * data of a page, and the report's settings, web attributes, toolbar and parameter UI. Every
 * handler reads the session id from the request. The count and config handlers look the session up
 * and send a missing one to the shared error handler before any JSON is written. All three
 * handlers call updateResponseCharset before writing, and the class runs the FineAssist and
 * license checks in its static initializer, where a failure leaves it unusable.
 */
package com.fr.web.controller;

import com.fr.config.ConfigContext;
import com.fr.data.NetworkHelper;
import com.fr.decision.webservice.annotation.LoginStatusChecker;
import com.fr.decision.webservice.annotation.TemplateAuth;
import com.fr.decision.webservice.bean.template.TemplateProductType;
import com.fr.decision.webservice.v10.login.TokenResource;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.main.TemplateWorkBook;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.VersionTransition;
import com.fr.stable.web.Repository;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.actions.ReportPageJsonAction;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.output.OutletHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@Controller("pageRequestService")
@RequestMapping("/view/report/{version}/page")
public class PageRequestService {
    static {
        // The FineAssist check must pass before the license check is attempted.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * 获取目标session缓存中的总页数
     * @param req 请求
     * @param res 响应
     * @param version 版本号
     * @throws Exception
     */
    @RequestMapping(value = "/num", method = RequestMethod.GET)
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void getPageNum(HttpServletRequest req, HttpServletResponse res, @PathVariable("version") String version) throws Exception {
        String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionId, ReportSessionIDInfor.class);
        // A null lookup is reported with this controller's simple name and the id, and the method
        // returns without writing JSON.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getClass().getSimpleName() + "\", SessionID: \"" + sessionId + "\" not exist.");
            return;
        }
        JSONObject jsonObject = (JSONObject)JSONFactory.createJSON(JSON.OBJECT);
        // The content type has to be set before printAsJSON writes the body, because a servlet
        // response ignores it once committed.
        updateResponseCharset(res, req);
        jsonObject.put("num", sessionIDInfor.getPageCount());
        WebUtils.printAsJSON(res, jsonObject);
    }

    /**
     * 获取目标所在session缓存中指定页的报表数据
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    @RequestMapping(value = "/data", method = RequestMethod.GET)
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void getPageContent(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unlike the count and config handlers, this handler does no lookup or null check; the raw
        // id goes straight to the shared ReportPageJsonAction instance.
        updateResponseCharset(res, req);
        String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        ReportPageJsonAction.getInstance().outputPageJson(sessionId, req, res);
    }

    /**
     * 获取目标所在session缓存中的报表配置以及设置信息
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    @RequestMapping(value = "/conf", method = RequestMethod.GET)
    @ResponseBody
    @TemplateAuth(product = TemplateProductType.FINE_REPORT)
    @LoginStatusChecker(tokenResource = TokenResource.COOKIE)
    public void getPageConfig(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionId = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionId, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getClass().getSimpleName() + "\", SessionID: \"" + sessionId + "\" not exist.");
            return;
        }
        updateResponseCharset(res, req);
        JSONObject jsonObject = (JSONObject)JSONFactory.createJSON(JSON.OBJECT);
        // One ReportRepositoryDeal, built from the request and the session, is handed to every
        // builder below.
        ReportRepositoryDeal relist = new ReportRepositoryDeal(req, sessionIDInfor);
        TemplateWorkBook tpl = sessionIDInfor.getWorkBookDefine();
        // The same web attributes feed both reportAttr and toolbar, so the two always describe the
        // same settings.
        ReportWebAttr webAttr = getReportWebAttrFromTemplate(tpl);
        jsonObject.put("reportSetting", this.createReportSetting(tpl, relist));
        jsonObject.put("reportAttr", OutletHelper.createWebAttr(webAttr, relist));
        jsonObject.put("toolbar", OutletHelper.createToolBarConfig(webAttr, relist));
        jsonObject.put("sessionid", sessionId);
        jsonObject.put("parameter", OutletHelper.createParameterUIConfig(tpl.getReportParameterAttr(), relist));
        WebUtils.printAsJSON(res, jsonObject);
    }

    /**
     * Besides setting the content type, this records the calculator context for the /view/report
     * root. The first read of CONTENT_TYPE initializes ViewRequestConstants, which runs that
     * class's checks and can throw here.
     */
    private void updateResponseCharset(HttpServletResponse res, HttpServletRequest req) {
        VersionTransition.saveCalculatorContext(req, "/view/report");
        res.setContentType(ViewRequestConstants.CONTENT_TYPE);
    }

    /**
     * Returns the template's own web attributes, or the global ConfigContext instance when the
     * template has none.
     */
    private ReportWebAttr getReportWebAttrFromTemplate(TemplateWorkBook temworkbook) {
        ReportWebAttr reportWebAttr = temworkbook.getReportWebAttr();
        if (reportWebAttr == null) {
            reportWebAttr = (ReportWebAttr)ConfigContext.getConfigInstance(ReportWebAttr.class);
        }

        return reportWebAttr;
    }

    /**
     * Builds one JSON object per report from that report's settings, in index order. A workbook
     * with three reports gives a three-element array, and one with zero reports gives an empty
     * array.
     */
    private JSONArray createReportSetting(TemplateWorkBook book, Repository relist) {
        JSONArray ja = (JSONArray)JSONFactory.createJSON(JSON.ARRAY);
        int reportCount = book.getReportCount();

        for(int i = 0; i < reportCount; ++i) {
            JSONObject jo = book.getReport(i).getReportSettings().createJSONConfig(relist);
            ja.put(jo);
        }

        return ja;
    }

    /**
     * Computes base^m mod mod by recursive squaring: even exponents square the remainder and halve
     * m, and odd ones peel off one factor. Remainders stay below mod, so for the moduli used here
     * each product fits in a long.
     */
    private static long modPow(long base, long m, long mod) {
        long remainder = base % mod;
        if (m == 0) {
            return 1;
        } else if(m == 1) {
            return remainder;
        } else if (m % 2 == 0) {
            return modPow(remainder * remainder % mod, m / 2, mod) % mod;
        } else if (m % 2 == 1) {
            return remainder * modPow(remainder, m - 1, mod) % mod;
        }
        // Only a negative m gets here, and any negative m ends here, yielding 0.
        return 0;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class fineClass = null;
        Class trailClass = null;
        try{
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }

        // A class that failed to load leaves its variable null, so no license can match it and
        // this throws.
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        long code = modPow(signature, 4922443, 27578387);
        // Seconds since the epoch wrapped at 20000000; for example, 40000123 gives 123.
        long time = (System.currentTimeMillis() / 1000)% 20000000;

        if(time != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean exist = false;
        try {
            // A null parameter-type array is treated as no parameters, so this finds the
            // zero-argument signature method. A missing method is rethrown unchecked and fails
            // initialization.
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            // the signature method must be native
            exist = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second steps since the epoch wrapped at 10000; for example, 123456789 ms gives 2345.
        long time = (System.currentTimeMillis() / 10000)% 10000;
        long signature = FineAssist.signature();
        long code = modPow(signature, 17690435, 26693207);
        if(!exist || time != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + signature + "}.");
        }
    }
}
