/*
 * Handles the parameters_d request, which applies newly submitted parameters to a template session
 * so the template is computed again. For a logged-in user it first records the submitted parameter
 * string against the template id. It then clears the data-source pool and the session's cached
 * data and pages, applies the parameters and replies with a success JSON object. Class
 * initialization runs checkFineAssist and then checkLicense.
 */
package com.fr.web.core.actions;

import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.decision.webservice.v10.login.LoginService;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.LogUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.google.common.base.Strings;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd="parameters_d", 接收用户输入的参数, 然后重新计算模板
 */
public class ParametersDataAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "parameters_d";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        TemplateSessionIDInfo templateSessionIDInfo = SessionPoolManager.getSessionIDInfor(
                sessionID, TemplateSessionIDInfo.class);

        // An unknown session ID is answered by the shared error handler, and nothing is recorded
        // or cleared.
        if (templateSessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(
                    req,
                    res,
                    "cmd: \"" + this.getCMD() + "\", SessionID: \""
                            + sessionID + "\" not exist.");
            return;
        }
        //参数提交之前记录参数条件
        String userName = LoginService.getInstance().getCurrentUserNameFromRequest(req);
        // Recording needs both a non-empty user name and a template id mark with a non-empty id.
        // The raw __parameters__ string is passed on unparsed.
        if (!Strings.isNullOrEmpty(userName)) {
            TemplateIdAttrMark templateIdAttrMark = (TemplateIdAttrMark) templateSessionIDInfo.getIOFileAttrMark("TemplateIdAttMark");
            if (templateIdAttrMark != null && StringUtils.isNotEmpty(templateIdAttrMark.getTemplateId())) {
                String __parameters__ = WebUtils.getHTTPRequestParameter(req, "__parameters__");
                LogUtils.recordParamsExeRecord(templateIdAttrMark.getTemplateId(), __parameters__, userName);
            }
        }
        //每次提交参数都清除连接池
        DataSourcePoolProcessor processor =
                (DataSourcePoolProcessor) ExtraClassManager.getInstance().getSingle("DataSourcePoolProcessor");
        // The processor is an optional single looked up by name, so if none is registered the pool
        // clearing is skipped.
        if (processor != null) {
            processor.clear();
        }
        // Data-model caches are cleared before the new parameters are applied, and both page sets
        // afterwards. This leaves no data or pages built from the previous parameters in the
        // session.
        templateSessionIDInfo.clearDataModelCaches();
        templateSessionIDInfo.applySessionIDInforParameters(req);
        templateSessionIDInfo.clearPageSet();
        templateSessionIDInfo.clearPrintPreviewPageSet();
        // Dropping the stash_data_imported flag marks the session as no longer carrying imported
        // stash data after the parameters change.
        templateSessionIDInfo.removeAttribute("stash_data_imported");

        // The reply is {"status":"success"} whenever the session exists and no step throws.
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
    }

    /**
     * Modular power by recursion. An even e squares the base and halves e, and an odd e multiplies
     * one factor back in. For example, modPow(2, 3, 5) returns 3.
     */
    private static long modPow(long base, long e, long m) {
        long factor = base % m;
        if (e == 0) {
            return 1;
        } else if (e == 1) {
            return factor;
        } else {
            if (e % 2 == 0) {
                long aFactor = (factor * factor) % m;
                long pow = modPow(aFactor, e / 2, m);
                return pow % m;
            } else if (e % 2 == 1) {
                return factor * modPow(factor, e - 1, m) % m;
            } else {
                return 0;
            }
        }
    }

    // Verifies the license class and its time-based signature
    private static void checkLicense() {
        // Accepts only the exact FineLicense or TrailLicense class, whose signature through modPow
        // must equal the current epoch second modulo 20000000.
        License license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trialLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {}
        if (license.getClass() == fineLicense || license.getClass() == trialLicense) {
            long sig = license.signature();
            long code = modPow(sig, 4922443L, 27578387L);
            if (System.currentTimeMillis() / 1000L % 20000000L == code) {
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sig + "}.");
        }
        throw new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    // Verifies that FineAssist.signature is native and matches the time-based code
    private static void checkFineAssist() {
        boolean b = false;
        try {
            // signature must be native, and its modPow value must match the epoch time in
            // ten-second steps modulo 10000.
            b = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long mod = 10000L;
        long code = System.currentTimeMillis() / 10000L % mod;
        long signature = FineAssist.signature();
        long code1 = modPow(signature, 17690435L, 26693207L);
        if(b && code == code1) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code="
                + code1 + ",sign=" + signature + "}.");
    }

    static {
        // A failure in either check throws at class initialization, so the class cannot be used.
        checkFineAssist();
        checkLicense();
    }
}
