/*
 * Streams the report of an existing session as a PDF for printing without a client plugin, command
 * no_client. actionCMD looks up the session and rewrites framing headers for same-origin referers.
 * It then picks a PDF exporter from the preview flag and the browser, records the print unless it
 * is a preview, and exports the print-preview page set straight to the response stream. Its static
 * block must pass checkFineAssist and checkLicense first, or the class fails to initialize.
 */
package com.fr.web.core.actions;

import com.fr.general.DeclareRecordType;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.io.exporter.PDFExportType;
import com.fr.io.exporter.PDFExporterForPrint;
import com.fr.io.exporter.PDFExporterProcessor;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.impl.AbstractRequestInterceptor;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.reserve.PDFExporterFactory;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class NoClientPrintInterceptor extends AbstractRequestInterceptor {

    static {
        checkFineAssist();
        checkLicense();
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        ReportSessionIDInfor sessionInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);

        // An unknown session ID goes to the error handler, and nothing is streamed.
        if (sessionInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        // Header changes have to happen before any bytes are written to out below.
        applyFrameOptions(req, res);
        ReportRepositoryDeal reportRepository = new ReportRepositoryDeal(req, sessionInfor);

        res.setContentType("application/pdf");

        OutputStream out = res.getOutputStream();

        PageSetProvider printPreviewPageSet4Traversing = sessionInfor.getPrintPreviewPageSet4Traversing();
        // A missing parameter, or any value other than "true", parses to false, so plain requests
        // count as real prints and are recorded; only preview=true skips the record.
        boolean preview = Boolean.parseBoolean(WebUtils.getHTTPRequestParameter(req, "preview"));
        if(!preview) {
            recordNoClientPrint(sessionInfor);
        }
        // out is closed right after this call, so the whole PDF must be written here.
        getPdfExporter(req, reportRepository, preview).export(out, null, printPreviewPageSet4Traversing, reportRepository, null);

        out.flush();
        out.close();
    }

    private PDFExporterProcessor getPdfExporter(HttpServletRequest req, ReportRepositoryDeal reportRepository, boolean preview) {
        PDFExporterProcessor pdfExporter = PDFExporterFactory.getPDFExporter(
                getPdfExportType(req, reportRepository.getBrowser().isIE(), preview)
        );
        // Needle-printer optimization is switched on only for real prints, never for previews, and
        // only when the factory returned the print exporter subclass.
        if (pdfExporter instanceof PDFExporterForPrint) {
            ((PDFExporterForPrint) pdfExporter).setNeedOptimizeForNeedlePrinter(!preview);
        }
        return pdfExporter;
    }

    /**
     * 当Referer与当前请求同源时，按其来源改写已存在的Content-Security-Policy与X-Frame-Options响应头
     */
    private void applyFrameOptions(HttpServletRequest req, HttpServletResponse res) {
        // 确定当前的referer
        String referer = req.getHeader("Referer");
        // Only a Referer whose scheme, host and port match the request URL, ignoring case, goes
        // on; a missing or cross-origin Referer leaves the headers untouched.
        if (referer == null || !extractOrigin(referer).equalsIgnoreCase(extractOrigin(req.getRequestURL().toString()))) {
            return;
        }
        String value = "frame-ancestors " + extractOrigin(referer);
        Collection<String> headerNames = res.getHeaderNames();
        if (headerNames.contains("Content-Security-Policy")) {
            res.setHeader("Content-Security-Policy", value);
        }
        value = "ALLOW-FROM " + extractOrigin(referer);
        if (headerNames.contains("X-Frame-Options")) {
            res.setHeader("X-Frame-Options", value);
        }
    }

    private String extractOrigin(String referer) {
        int firstSlash = referer.indexOf("/", referer.indexOf("//") + 2);
        return (firstSlash == -1) ? referer : referer.substring(0, firstSlash);
    }

    private PDFExportType getPdfExportType(HttpServletRequest req, boolean ie, boolean preview) {
        //  预览或IE浏览器下使用打印插件方式
        if (preview || ie) {
            // IE or preview uses PRINT and marks the request with the attribute clientPrint=true;
            // everything else uses EMBED_PRINT.
            req.setAttribute("clientPrint", "true");
            return PDFExportType.PRINT;
        }
        return PDFExportType.EMBED_PRINT;
    }

    public String getCMD() {
        return "no_client";
    }

    @Focus(id ="com.fr.print.noclient", text ="Fine-Engine_No_Client_Print", source = Original.EMBED)
    private void recordNoClientPrint(ReportSessionIDInfor sessionIDInfo){
        LogUtils.recordPrintInformation(sessionIDInfo.getRelativePath() , sessionIDInfo.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_NO_CLIENT, sessionIDInfo);
    }



    /**
     * Square-and-multiply power modulo module, e.g. modPow(2,10,1000) = modPow(4,5,1000) =
     * 4*modPow(4,4,1000); modPow(4,4,1000) = modPow(16,2,1000) = modPow(256,1,1000) = 256; 4*256 =
     * 1024 mod 1000 = 24.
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

        // The license signature is raised to 4922443 modulo 27578387 and must equal the epoch
        // seconds modulo 20000000 when this runs.
        long signature = ((License) license).signature();
        long code = modPow(signature, 4922443L, 27578387L);

        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean hasNativeModifier;
        try {
            Method signature = FineAssist.class.getDeclaredMethod("signature");
            hasNativeModifier = (Modifier.NATIVE & signature.getModifiers()) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);

        if (hasNativeModifier && now == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
