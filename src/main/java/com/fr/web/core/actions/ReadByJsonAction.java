package com.fr.web.core.actions;

import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.web.Repository;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.output.JSONWriteOutlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReadByJsonAction extends WriteContentAction implements ActionCMD {

    static {
        checkFineAssist();
        checkLicense();
    }

    public ReadByJsonAction() {
        super();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The edition check runs before the session lookup, so an unsupported edition throws even
        // for an unknown session ID.
        if (!VT4FR.MobileShow.isSupport()) {
            throw new RegistEditionException(VT4FR.MobileShow);
        }
        ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(
                sessionID, ReportSessionIDInfor.class);
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }

        // reportIndex defaults to 0 when the parameter is absent.
        int reportIndex= WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        // Throws ClassCastException if the report at that index is not an ECReport.
        ECReport report2Show = (ECReport) reportSessionIDInfor.getReport2Show(reportIndex);

        Repository repository = new ReportRepositoryDeal(req, reportSessionIDInfor, 96);

        // A request parameter takes precedence. Otherwise the report parameter map is used, and
        // its value is turned into a string through toString().
        String cutpage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
        if (cutpage == null) {
            Map parameterMap = repository.getReportParameterMap();
            cutpage = parameterMap == null ? null : (parameterMap.get("__cutpage__") == null ? null : parameterMap.get("__cutpage__").toString());
        }
        int page = WebUtils.receivePageNumber(req);
        // Any non-null cutpage moves page 0 to 1, even a value other than "v". For example,
        // cutpage "x" with page 0 becomes page 1, although the whole-report case below ignores the
        // page.
        if (cutpage != null && page == 0) {
            page = 1;
        }
        AbstractWebReportCase reportCase;
        int totalPage = 1;
        // Only "v" in either case selects paged rendering. totalPage then comes from the paged
        // case; otherwise it stays 1.
        boolean cutPage = "v".equalsIgnoreCase(cutpage);
        if (cutPage) {
            reportCase = new WebWriteByPageReportCase(report2Show, repository, page);
            totalPage = ((WebWriteByPageReportCase)reportCase).getTotalPage();
        } else {
            reportCase = new WebElementReportCase(report2Show, repository);

        }
        // The outlet output is a JSONObject, so the extra keys below are added to the same object
        // that gets serialized.
        JSONObject reportJsb = new JSONWriteOutlet(reportCase, repository, getFrozenColumnRow(report2Show), report2Show.getReportSettings()).out();
        reportJsb.put("sheetTotalPage", totalPage);
        reportJsb.put("isCutPage", cutPage);

        // The watermark is read from the session's workbook, not from the selected report.
        reportJsb.put("watermark", ReportUtils.getWatermarkAttrFromTemplate(reportSessionIDInfor.getWorkBook2Show()).createJSONConfig());
        reportJsb.put("copyright", CopyrightInfoUtils.createJSONConfig(req));

        // The JSON is written as a single string, and the writer is closed once it is flushed.
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.write(reportJsb.toString());

        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "read_by_json";
    }

    /**
     * Computes a modular power by recursion. Example: modPow(5,3,13) = 5*modPow(5,2,13) =
     * 5*modPow(12,1,13) = 60 % 13 = 8, which matches 125 mod 13.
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
        // Reached only for negative odd exponents.
        return 0;
    }
	
    private static void checkLicense() {
        License lic = FRCoreContext.getLicense();

        Class fineLicc = null;
        Class trailLicc = null;
        try {
            // Loading goes through FineAssist's class loader. A ClassNotFoundException leaves the
            // remaining variables null.
            fineLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }

        // Only those two exact runtime classes pass.
        if (lic.getClass() != fineLicc && lic.getClass() != trailLicc) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        long signature = lic.signature();
        long modPow = modPow(signature, 4922443L, 27578387L);

        // The check depends on the current second, so it passes only while the transformed
        // signature equals that second mod 20000000.
        if ((System.currentTimeMillis() / 1000 % 20000000) != modPow) {
            throw new RuntimeException("Illegal license class signature:{code=" + modPow + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean result = false;
        try {
            // The declared parameterless method must carry the native modifier.
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                result = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Example: 123,450,000 ms / 10000 = 12345, and 12345 % 10000 = 2345.
        long now = System.currentTimeMillis() / 10000 % 10000;
        long factor = FineAssist.signature();
        long modPow = modPow(factor, 17690435L, 26693207L);
        if (!result || now != modPow) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow + ",sign=" + factor + "}.");
        }
    }

}
