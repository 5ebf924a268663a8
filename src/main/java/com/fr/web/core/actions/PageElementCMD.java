/*
 * Abstract base for commands that return one page of a form's element-case widget in paged
 * preview. actionCMD looks up the form session, validates pageIndex, and recalculates the whole
 * form when reload is set and the form fits the browser. It then resolves the named widget and,
 * while holding the session's lock, recomputes if noCache asks for it. Next it obtains a page set,
 * either from the cached element-case result or freshly built from a cloned form, and passes it to
 * the subclass's writePage. Static FineAssist and License checks must pass before the class can
 * initialize.
 */
package com.fr.web.core.actions;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.PageSetProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回分页预览中某Page
 * <p/>
 * pageSet获取
 */
public abstract class PageElementCMD extends ActionNoSessionCMD {
    static {
        // A subclass cannot initialize unless this superclass does, so an exception here leaves
        // every subclass unusable too.
        verifyFineAssist();
        verifyLicense();
    }

    public abstract String getCMD();

    /**
     * Subclasses render one page. The page argument is always at least 1, because actionCMD
     * returns before this when the index is zero or negative.
     */
    public abstract void writePage(int page, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, PrintWriter writer, String elementName, FormElementCaseProvider elementCase, PageSetProvider pageSet) throws Exception;

    /**
     * Returns the page number, or -1 after reporting through the error handler when the session is
     * absent or pageIndex is not positive. Callers treat any result at or below zero as already
     * answered.
     */
    private int checkPageIndex(HttpServletRequest req, HttpServletResponse res, String sessionID, TemplateSessionIDInfo sessionIDInfo) {
        int page;
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return -1;
        }
        // Example: pageIndex=0 is reported as "Error page index 0" and -1 is returned; pageIndex=3
        // returns 3.
        page = WebUtils.getHTTPRequestIntParameter(req, "pageIndex");
        if (page <= 0) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Error page index " + page);
            return -1;
        }
        return page;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // When no form session is found, the request ends silently without a response body, unlike
        // a bad page index, which is reported.
        FormSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
        if (sessionIDInfo == null) {
            return;
        }
        int page = checkPageIndex(req, res, sessionID, sessionIDInfo);
        if (page <= 0) {
            return;
        }
        // Full recalculation on reload is limited to fit-in-browser forms. Other forms go straight
        // to rendering with their current results. This recalculation also happens before the
        // session lock in writeElementCase is taken.
        boolean needRefresh = WebUtils.getHTTPRequestBoolParameter(req, "reload");
        Form form2Show = sessionIDInfo.getForm2Show();
        if (needRefresh && form2Show.isFitInBrowser()) {
            executeForm(req, sessionIDInfo);
        }
        String elementName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        writeElementCase(req, elementName, sessionIDInfo, page, res);
    }

    /**
     * 以自适应方式重新计算form报表
     */
    public Form executeForm(HttpServletRequest req, FormSessionIDInfor sessionIDInfo) throws Exception {
        // The RepositoryDeal is created before the request parameters are applied to the session,
        // the reverse of the order in executeLazyElement.
        RepositoryDeal deal = new RepositoryDeal(req, sessionIDInfo, 96);
        sessionIDInfo.applySessionIDInforParameters(req);

        Map ps = CalculatorMap.createEmptyMap();
        // __FIT__ is set to true unconditionally, including when writeElementCase calls this for a
        // non-empty noCache on a form that is not fit-in-browser. The lazy path passes the form's
        // own setting instead.
        ps.put("__FIT__", true);
        ps.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        ps.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        ps.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        // Both callers ignore the returned form and continue with the session object itself.
        return sessionIDInfo.execute(deal, ps);
    }

    private void writeElementCase(HttpServletRequest req, String elementName, FormSessionIDInfor sessionIDInfo, int page, HttpServletResponse res) throws Exception {
        Widget widget = sessionIDInfo.getForm2Show().getWidgetByName(elementName);
        // Widgets that are not element-case editors produce no output at all.
        if (!widget.acceptType(ElementCaseEditor.class)) {
            return;
        }
        // Synchronizing on the session info object serializes recalculation and rendering among
        // requests holding the same object, including PreExecuteElementsCMD, which locks its
        // session info the same way.
        synchronized (sessionIDInfo) {
            String noCache = WebUtils.getHTTPRequestParameter(req, "noCache");
            FormElementCaseProvider elementCase = ((ElementCaseEditor) widget).getElementCase();
            // noCache selects the work: empty reuses what is cached, "lazy" recomputes only this
            // element, and any other value recomputes the whole form. Example: noCache=1 triggers
            // executeForm.
            if (StringUtils.isNotEmpty(noCache)) {
                if (ComparatorUtils.equals(noCache, "lazy")) {
                    executeLazyElement(req, elementName, sessionIDInfo);
                } else {
                    executeForm(req, sessionIDInfo);
                }
            }
            FormElementCaseResultProvider elementCaseResult = sessionIDInfo.getElementCaseResult(elementName);
            PageSetProvider pageSet;
            if (elementCaseResult == null) { //当前webreport或者formlet没有缓存过elementcase时
                pageSet = createPageSet(sessionIDInfo, req, elementName);
            } else {
                // With a cached result, the page set is regenerated from it without recalculating
                // the element.
                pageSet = elementCase.generateCachedPageset(elementCaseResult);
            }
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writePage(page, req, sessionIDInfo, writer, elementName, elementCase, pageSet);
        }
    }

    /**
     * Recomputes only the named element, applying the request parameters before creating the
     * RepositoryDeal and passing the form's real fit-in-browser flag.
     */
    private void executeLazyElement(HttpServletRequest req, String name, FormSessionIDInfor sessionIDInfo) throws Exception {
        sessionIDInfo.applySessionIDInforParameters(req);
        RepositoryDeal deal = new RepositoryDeal(req, sessionIDInfo, 96);
        Map ps = CalculatorMap.createEmptyMap();
        ps.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        ps.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        ps.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        ps.put("__FIT__", sessionIDInfo.getForm2Show().isFitInBrowser());
        sessionIDInfo.executeLazyElements(deal, name, ps);
    }

    private PageSetProvider createPageSet(FormSessionIDInfor sessionIDInfo, HttpServletRequest req, String elementName) throws Exception {
        // The element case is taken from a clone of the session's form, and its name and data
        // source are set on that copy.
        Form t = (Form) sessionIDInfo.getForm2Show().clone();
        ElementCaseEditor eMaker = (ElementCaseEditor) t.getWidgetByName(elementName);
        FormElementCaseProvider elementCase = eMaker.getElementCase();
        elementCase.setName(elementName);
        elementCase.setTabledataSource(t);
        sessionIDInfo.applySessionIDInforParameters(req);
        // Widget default values are merged over the execute parameters. For a key present in both
        // maps, putAll leaves the widget default in place.
        Map parameterMap = sessionIDInfo.getParameterMap4Execute();
        Map defaultMap = t.getWidgetDefaultValueMap(parameterMap,
                new RepositoryDeal(req, sessionIDInfo, 96));
        parameterMap.putAll(defaultMap);
        return elementCase.generateNewPageSet(parameterMap, sessionIDInfo);
    }

    /**
     * Recursive modular exponentiation. Example: modPow(5, 3, 13) computes 5 * modPow(5, 2, 13) =
     * 5 * 12 mod 13 = 8, matching 125 mod 13. Products stay below c squared, which fits in a long
     * here.
     */
    private static long modPow(long a, long b, long c) {
        a %= c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return modPow((a * a) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a * modPow(a, b - 1, c)) % c;
        }
        return 0;
    }

    /**
     * Accepts only a license whose exact runtime class is one of two classes loaded through
     * FineAssist's loader. A failed load leaves both references null, so every class is rejected.
     * The signature transformed by modPow must then equal the current epoch second modulo
     * 20000000, or a RuntimeException aborts initialization.
     */
    private static void verifyLicense() {
        License v = FRCoreContext.getLicense();
        Class<?> vc = null;
        Class<?> vv = null;
        try {
            vc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            vv = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // Do nothing.
        }
        if (v.getClass() != vc && v.getClass() != vv) {
            throw new RuntimeException("Illegal license class " + v.getClass().getName());
        } else {
            long code = v.signature();
            long y = modPow(code, 4922443, 27578387);
            if (System.currentTimeMillis() / 1000L % 20000000 != y) {
                throw new RuntimeException("Illegal license class signature:{code=" + y + ",signature=" + code + "}.");
            }
        }
    }

    /**
     * 校验FineAssist.signature为本地方法, 且其签名码与当前时间相符
     */
    private static void verifyFineAssist() {
        boolean isSigned;
        try {
            int modifier = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            isSigned = (modifier & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Ten-second time slot in 0..9999. It must equal the transformed signature, and the
        // signature method must be native.
        long t = System.currentTimeMillis() / 10000L % 10000;
        long code = FineAssist.signature();
        long y = modPow(code, 17690435, 26693207);
        if (!isSigned || t != y) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + y + ",sign=" + code + "}.");
        }
    }
}
