/*
 * Prints pages of a report session on a printer on the server and reports the outcome to the
 * client as true or false. actionCMD finds the session, then builds a page set from the range
 * parameter: the whole preview, the current page, or a list of page numbers. That page set goes to
 * PrintUtils.print, using a named printer if one is given. A static block runs the shared
 * verification checks.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.print.PrintUtils;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 提交服务器打印
 */
public class SubmitPrintServerAction extends ActionNoSessionCMD {
    static {
        verifyFineAssist();
        verifyLicense();
    }


    @Override
    public String getCMD() {
        //给web端传的命令
        return "submit_print_server_dialog";
    }

    /**
     * 从session中获取ReportSessionIDInfor的内容
     *
     * @param sessionID Session ID
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor repSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        // An unknown session is reported through the error handler and nothing is printed.
        if (repSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        PageSetProvider pageset = null;

        //服务器打印设置属性，范围all、current、specify
        String range = WebUtils.getHTTPRequestParameter(req, "range");
        // A missing range parameter is treated like "all".
        if (range == null || range.equals("all")) {
            pageset = repSessionIDInfor.getPrintPreviewPageSet4Traversing();
        } else if (range.equals("current")) {
            // The page index is parsed from the request; a missing or non-numeric value throws a
            // NumberFormatException.
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            pageset = StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{new ReportPageProvider[]{repSessionIDInfor.getPrintPreviewReportPage(pageIndex)}, Boolean.FALSE}, PageSetProvider.class);
        } else if (range.equals("specify")) {
            //"1,2,5,7,4" 合法形式
            String specify = WebUtils.getHTTPRequestParameter(req, "specify");
            List pageList = new ArrayList();
            // The list is parsed, sorted and then stripped of repeats, so "5,1,5,3" prints pages
            // 1, 3 and 5 once each, in that order.
            IntList il = IntList.toIntListDecimal(specify, ',');
            il.sort();
            //去除相同值
            il.removeEqual();
            for (int i = 0; i < il.size(); i++) {
                ReportPageProvider o = repSessionIDInfor.getPrintPreviewReportPage(il.get(i));
                pageList.add(o);
            }
            // Like the "current" case, this wraps the pages in an ArrayPageSet with a false flag.
            pageset = StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{(ReportPageProvider[]) pageList.toArray(new ReportPageProvider[pageList.size()]), Boolean.FALSE}, PageSetProvider.class);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            String serverName = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
            //请求中有服务器打印机名时，使用该打印机
            if(StringUtils.isNotBlank(serverName)){
                PrintUtils.print(pageset, false, serverName);
            } else {
                PrintUtils.print(pageset, false, null);//服务器打印的话，printer值为空
            }
            // The body is the bare word true on success or false on a PrinterException. Any other
            // exception propagates out of the method.
            writer.print(true);//服务器打印成功
        } catch (PrinterException e) {
            e.printStackTrace();
            writer.print(false);
        }
        writer.flush();//写入现有数据
        writer.close();

    }

    /**
     * This modular exponentiation helper is shared in form with the other actions and is used only
     * by the checks below.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long b = base % modulus;
        if(exponent == 0L) {
            return 1L;
        }
        else if(exponent == 1L) {
            return b;
        }
        else if(exponent % 2L == 0L) {
            long t = modPow(b * b % modulus, exponent / 2L, modulus);
            return t % modulus;
        }
        else if(exponent % 2L == 1L) {
            return b * modPow(b, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    /**
     * The license class and time-based signature check here is the same as in the other actions; a
     * failure prevents class initialisation.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class license_class = null, trail_license_class = null;
        try {
            license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail_license_class = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch(ClassNotFoundException e) {
        }

        if(trail_license_class != license.getClass() && license_class != license.getClass()) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        //判断时间对不对。检查
        long sign = license.signature();
        long v = SubmitPrintServerAction.modPow(sign, 4922443, 27578387);
        if(((System.currentTimeMillis() / 1000L) % 20000000) != v) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" + v + ",signature=" + sign + "}.");
        }
    }

    /**
     * This fails unless signature is native and its transformed value matches the current
     * ten-second slot.
     */
    private static void verifyFineAssist() {
        boolean signatureNative = true;
        try {
            signatureNative = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch(NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long time = (System.currentTimeMillis() / 10000L) % 10000;
        long sign = FineAssist.signature();
        long v = SubmitPrintServerAction.modPow(sign, 17690435L, 26693207L);
        if(!signatureNative || time != v) {
            throw new RuntimeException(
                    "Error to load fine assist, error message:{code=" + v + ",sign=" + sign + "}.");
        }
    }
}
