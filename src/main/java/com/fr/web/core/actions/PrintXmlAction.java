/*
 * Serializes the print-preview pages of an existing report session as XML for a print client,
 * command print. actionCMD stores the printer offset in the session's print context and collects
 * pages until the first missing one. It wraps each page's paper setting in a SinglePagePrintable
 * built by StableFactory and has a PageXmlOperator write the array to the response. The static
 * block's checkFineAssist and checkLicense must both pass, or the class never initializes.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PageSetProvider;
import com.fr.page.PageXmlProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintXmlAction extends ActionNoSessionCMD {
    static {
        checkFineAssist();
        checkLicense();
    }

    public PrintXmlAction() {
        super();
    }

    public String getCMD() {
        return "print";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        ReportSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);

        // An unknown session ID is reported through the error handler, and no body is written.
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        res.setContentType("application/octet-stream");
        // The offset goes into the session's print context before any page is serialized.
        float[] offset = new PrinterOffsetService().getPrinterOffset(sessionInfor);
        sessionInfor.getPrintContext().setOffset(offset);
        java.util.List page = collectPages(sessionInfor, sessionInfor.getPrintPreviewPageSet4Traversing());

        OutputStream out = res.getOutputStream();

        // One printable per collected page, so the array length follows collectPages and may be
        // shorter than the page set.
        BaseSinglePagePrintable[] pages = new BaseSinglePagePrintable[page.size()];
        for (int i = 0; i < pages.length; i++) {
            ReportPageProvider reportPage = (ReportPageProvider) page.get(i);
            HashMap assistMap = new HashMap();
            Class pagesetWidgetClass = PaperSettingProvider.class;
            // The single key "0" lines up with the one constructor argument passed below, the
            // page's paper setting, and pairs it with PaperSettingProvider.
            assistMap.put("0", pagesetWidgetClass);

            pages[i] = StableFactory.getMarkedInstanceObjectFromClass("SinglePagePrintable", new Object[]{
                    reportPage.getReportSettings().getPaperSetting()
            }, assistMap, BaseSinglePagePrintable.class);
        }
        PageXmlProvider pageXmlProvider = StableFactory.getMarkedInstanceObjectFromClass("PageXmlOperator", PageXmlProvider.class);

        // All pages go out in one XML write; the stream is then flushed and closed.
        pageXmlProvider.xmlizable4SinglePage(pages, out);

        out.flush();
        out.close();
    }

    /**
     * Walks the pages in index order and stops at the first null, so later pages are dropped: with
     * size 5 and page 3 null, only pages 0 to 2 are returned.
     */
    private java.util.List collectPages(ReportSessionIDInfor sessionInfor, PageSetProvider pageSet) {

        List list = new ArrayList();

        for (int i = 0; i < pageSet.size(); i++) {
            ReportPageProvider buf = pageSet.getPage(i);
            if (buf == null) {
                break;
            }
            list.add(buf);
        }
        return list;
    }


    /**
     * value^exponent mod module; exponent 1 returns value reduced mod module, e.g. modPow(30,1,7)
     * = 2.
     */
    private static long modPow(long value, long exponent, long module) {
        long base = value % module;
        if (exponent == 0) {
            return 1;
        } else if (exponent == 1) {
            return base;
        } else {
            if (exponent % 2 == 0) {
                return modPow((base * base) % module, exponent / 2, module) % module;
            } else if (exponent % 2 == 1) {
                return (base * modPow(base, exponent - 1, module)) % module;
            } else {
                return 0;
            }
        }
    }


    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineClass = null;
        Class<?> trailClass = null;

        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //skip
        }
        if (!(license.getClass() == fineClass || license.getClass() == trailClass)) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = ((License) license).signature();
        long code = modPow(signature, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean hasNativeModifier;
        try {
            // Reflection checks that signature is declared native on FineAssist; a missing method
            // aborts initialization.
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            hasNativeModifier = (Modifier.NATIVE & signature.getModifiers()) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Current time in ten-second steps modulo 10000; sign raised to 17690435 modulo 26693207
        // must equal it, and the method must be native, or the exception reports code and sign.
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);

        if (hasNativeModifier && now == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
