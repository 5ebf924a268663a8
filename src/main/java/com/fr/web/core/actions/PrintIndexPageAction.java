/*
 * Handles "printIndexPage": it resolves the session, collects the print-preview pages up to the
 * first null, wraps the requested pageIndex into range, and writes that one page as XML through
 * the "PageXmlOperator" instance. shouldReadSettings works out the flag passed to the XML writer
 * from a request parameter and the page set's chain information. A static initializer runs the
 * native-assist check and the license-signature check when the class is initialized, and a failure
 * in either stops the class from loading.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintIndexPageAction extends ActionNoSessionCMD {

    static {
        checkFineAssist();
        checkLicense();
    }

    public PrintIndexPageAction() {
        super();
    }
    @Override
    public String getCMD() {
        return "printIndexPage";
    }

    /**
     * The session is looked up as TemplateSessionIDInfo and later cast to ReportSessionIDInfor. A
     * session of another subtype throws ClassCastException at that cast.
     */
    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String sessionID) throws Exception {
        TemplateSessionIDInfo sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(httpServletRequest, httpServletResponse, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        int pageIndex = WebUtils.getHTTPRequestIntParameter(httpServletRequest, "pageIndex");
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) sessionIDInfo;
        PageSetProvider pageSet = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();
        List<ReportPageProvider> pages = collectPages(reportSessionIDInfor, pageSet);
        int actualPages = pages.size();
        // An empty page list or a negative index is reported as an error. An index above the range
        // is not rejected; it is wrapped below.
        if (actualPages == 0 || pageIndex < 0) {
            ErrorHandlerHelper.getErrorHandler().error(httpServletRequest, httpServletResponse, "cmd: \"" + this.getCMD() + "\", pageIndex: \"" + pageIndex + "\" not exist.");
            return;
        }
        // Wraps large indexes back into range. For example, with 5 pages, pageIndex 7 becomes 2
        // and pageIndex 5 becomes 0.
        pageIndex = pageIndex % actualPages;
        OutputStream os = httpServletResponse.getOutputStream();
        // The writer instance is fetched from StableFactory by its mark on every request.
        PageXmlProvider pageXmlOperator = StableFactory.getMarkedInstanceObjectFromClass("PageXmlOperator", PageXmlProvider.class);
        pageXmlOperator.xmlizable(pages.get(pageIndex), os, shouldReadSettings(pageSet, httpServletRequest));
        os.flush();
        os.close();
    }

    /**
     * Returns false only when the "noreadreportsettings" parameter is non-blank and the page set
     * is not a chain whose page info has a size other than 1. For example, the parameter "x" on a
     * plain page set gives false, the same parameter with a chain of 3 entries gives true, and no
     * parameter always gives true.
     */
    private boolean shouldReadSettings(PageSetProvider pageSet, HttpServletRequest httpServletRequest) {
        boolean shouldReadPageInfo = true;
        String pageInfo = WebUtils.getHTTPRequestParameter(httpServletRequest, "noreadreportsettings");
        // A chain page set with null page info keeps the default of true.
        if (pageSet instanceof PageSetChainProvider && ((PageSetChainProvider) pageSet).getChainPageInfo() != null) {
            shouldReadPageInfo = ((PageSetChainProvider) pageSet).getChainPageInfo().size() == 1;
        }
        return !(StringUtils.isNotBlank(pageInfo) && shouldReadPageInfo);
    }

    /**
     * Copies pages in order and stops at the first null page, so any pages after a gap are
     * dropped. pageSet.size() is read again on every iteration.
     */
    private List<ReportPageProvider> collectPages(ReportSessionIDInfor reportSession, PageSetProvider pageSet) {
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider page;
            page = pageSet.getPage(i);
            if (page == null) {
                break;
            } else {
                pages.add(page);
            }
        }
        return pages;
    }

    /**
     * Square-and-multiply by recursion. Example: modPow(2,10,1000) halves to modPow(4,5), then
     * 4*modPow(4,4) = 4*modPow(16,2) = 4*modPow(256,1) = 4*256 % 1000 = 24, which matches 1024 mod
     * 1000. The recursion depth stays near twice the exponent's bit length.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base = base % modulus;
        if (exponent == 0){
            return 1;
        }
        if (exponent == 1){
            return base;
        }
        if (exponent % 2 == 0){
            return modPow(base * base % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1){
            return base * modPow(base, (exponent - 1), modulus) % modulus;
        }
        // Reached only when the exponent is negative and odd.
        return 0;
    }

    private static void checkLicense() {
        License lic = FRCoreContext.getLicense();

        Class fineLicc = null;
        Class trailLicc = null;
        try {
            // If either load throws ClassNotFoundException, it is ignored and the variable stays
            // null, so no license class can match it.
            fineLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }

        // A subclass fails this test, because identity of the exact runtime class is required.
        if (lic.getClass() != fineLicc && lic.getClass() != trailLicc) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        long signature = lic.signature();
        long modPow = modPow(signature, 4922443L, 27578387L);

        // The transformed signature must equal the epoch second mod 20000000 at the time of the
        // check.
        if ((System.currentTimeMillis() / 1000 % 20000000) != modPow) {
            throw new RuntimeException("Illegal license class signature:{code=" + modPow + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean result = false;
        try {
            // The lookup takes no parameter types. A missing method fails initialization through
            // the wrapped exception.
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                result = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The time is counted in 10-second steps and wraps every 10000 steps, so it always lies in
        // 0 to 9999.
        long now = System.currentTimeMillis() / 10000 % 10000;
        long factor = FineAssist.signature();
        long modPow = modPow(factor, 17690435L, 26693207L);
        if (!result || now != modPow) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow + ",sign=" + factor + "}.");
        }
    }
}
