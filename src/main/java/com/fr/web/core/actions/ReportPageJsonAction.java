package com.fr.web.core.actions;

import com.fr.base.CustomConfigManager;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.json.JSONPageOutlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JSON生成类
 */
public class ReportPageJsonAction extends ReportPageHelper {
    static {
        verifyFineAssist();
        verifyLicense();
    }


    /**
     * One instance is created eagerly at class load and returned to every caller.
     */
    private static ReportPageJsonAction instance = new ReportPageJsonAction();

    public static ReportPageJsonAction getInstance() {
        return instance;
    }

    public void outputPageJson(String sessionID, HttpServletRequest request,
                               HttpServletResponse response) throws Exception {
        ReportSessionIDInfor pInfor = getSessionInfo(sessionID);
        // If the session or page is not found, this returns without writing anything to the
        // response.
        if (pInfor == null) {
            return;
        }

        ReportPageProvider page = getReportPage(request, pInfor);
        if (page == null) {
            return;
        }
        // The same 96 dpi value is passed to ReportRepositoryDeal below, so the layout and the
        // resources agree on resolution.
        page = page.deriveResolution(96);

        PrintWriter pw = WebUtils.createPrintWriter(response);
        JSONPageOutlet jsonPageOutlet = new JSONPageOutlet(page, new ReportRepositoryDeal(request, pInfor, 96));
        JSONObject json = jsonPageOutlet.out();
        //拼装报表块信息
        addPolyInfo(pInfor, json);
        addWatermark(pInfor, json);
        addCopyright(request, json);
        // The writer is closed after writing, so nothing more can be written to this response
        // afterwards.
        pw.write(json.toString());
        pw.flush();
        pw.close();
    }

    private void addPolyInfo(ReportSessionIDInfor pInfor, JSONObject json) throws JSONException {
        // isPoly is true for every book that is not an element-case book.
        json.put("isPoly", !pInfor.getContextBook().isElementCaseBook());
        json.put("polyShowInOne", CustomConfigManager.getInstance().isPolyBlocksShowInOne());

    }

    private void addWatermark(ReportSessionIDInfor pInfor, JSONObject json) throws JSONException {
        json.put("watermark", ReportUtils.getWatermarkAttrFromTemplate(pInfor.getWorkBook2Show()).createJSONConfig());
    }

    private void addCopyright(HttpServletRequest request, JSONObject json) throws JSONException {
        json.put("copyright", CopyrightInfoUtils.createJSONConfig(request));
    }

    /**
     * This is the same square-and-multiply helper as in AnalysisElementHelper; it is called only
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
     * The license object's class must be one of the two named classes, and its transformed
     * signature must match the current second count, or loading this class fails.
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
        long v = modPow(sign, 4922443, 27578387);
        if(((System.currentTimeMillis() / 1000L) % 20000000) != v) {
            throw new RuntimeException(
                    "Illegal license class signature:{code=" + v + ",signature=" + sign + "}.");
        }
    }

    /**
     * This requires a native FineAssist.signature whose transformed value matches the current
     * ten-second slot modulo 10000.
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
        long v = modPow(sign, 17690435L, 26693207L);
        if(!signatureNative || time != v) {
            throw new RuntimeException(
                    "Error to load fine assist, error message:{code=" + v + ",sign=" + sign + "}.");
        }
    }
}
