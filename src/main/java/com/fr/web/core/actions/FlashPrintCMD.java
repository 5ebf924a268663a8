/*
 * Serves the "fs_print" command by rendering one page of a report session for printing. The
 * actionCMD entry point always asks for single mode, which writes the page as a Flash (SWF)
 * stream; printFlash can instead write the page as a PNG image. printFlash first looks up the
 * session named in the request. If there is none, it answers with the plain text "done". Otherwise
 * it sets the printer offset on the session's print context, fetches the page, writes the chosen
 * format, and closes the stream. It logs the print only after that, and only on the first request
 * of a print job. Class initialization runs the FineAssist and license checks first.
 */
package com.fr.web.core.actions;

import com.fr.data.NetworkHelper;
import com.fr.general.DeclareRecordType;
import com.fr.general.IOUtils;
import com.fr.io.exporter.SWFExporter;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.LogUtils;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashPrintCMD extends ActionNoSessionCMD {

    private static final long SIGN = 17690435L;
    private static final long MOD = 26693207L;
    private static final long POWER = 4922443L;
    private static final long INIT = 27578387L;
    static {
        verifyFineAssist();
        checkLicense();
    }

    @Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The true value selects SWF output; the PNG branch is used only by callers that pass
        // false.
        printFlash(req, res, true);
    }

    public String getCMD() {
        return "fs_print";
    }

    /**
     * The "pn" parameter picks the page number and defaults to 0 when absent; a value that is not
     * numeric makes Integer.parseInt throw NumberFormatException.
     */
    private static int getPageNumber(HttpServletRequest request) {
        int reportIndex = 0;
        String rn = WebUtils.getHTTPRequestParameter(request, "pn");
        if (rn != null) {
            reportIndex = Integer.parseInt(rn);
        }
        return reportIndex;
    }

    public static void printFlash(HttpServletRequest request, HttpServletResponse response, boolean single) throws Exception {
        response.setHeader("Cache-Control", "private");
        response.setHeader("Cache-Control", "max-age=1");
        // The session ID comes from the request, and only a ReportSessionIDInfor is accepted.
        ReportSessionIDInfor se = SessionPoolManager.getSessionIDInfor(NetworkHelper.getHTTPRequestSessionIDParameter(request), ReportSessionIDInfor.class);
        if (se == null) {
            // A missing session is answered with plain text "done" instead of page bytes, and
            // nothing is logged.
            sendDone(response);
            return;
        }
        PrinterOffsetService printerOffsetService = new PrinterOffsetService();
        float[] pso = printerOffsetService.getPrinterOffset(se);
        // The offset is set on the print context before the page is fetched, so the page is
        // rendered with the current printer offset.
        se.getPrintContext().setOffset(pso);
        // Fetches the page numbered by "pn", together with the "id" request parameter.
        ReportPageProvider page = se.getPrintPreviewReportPage(getPageNumber(request), WebUtils.getHTTPRequestParameter(request, "id"));
        OutputStream out = response.getOutputStream();
        if (single) {
            // The content type is set inside exportSwf before any bytes are written to out.
            exportSwf(request, response, se, page, out);
        } else {
            response.setContentType("image/png");
            IOUtils.writeImage(page.toImage(), "png", out);
        }
        // Flushing before close pushes out the buffered image or SWF bytes; an IOException from
        // close is ignored, so the print log below still runs.
        out.flush();
        try {
            out.close();
        } catch (IOException e) {
        }
        logFirstPrint(request, se);
    }

    private static void logFirstPrint(HttpServletRequest request, ReportSessionIDInfor infor) {
        // The "__flashfirstpm__" parameter only needs to be present, with any value, for the print
        // to be recorded.
        String firstPm = WebUtils.getHTTPRequestParameter(request, "__flashfirstpm__");
        if (firstPm != null) {
            // The log records the template path, the execution parameters, and the flash print
            // type for this session.
            LogUtils.recordPrintInformation(infor.getRelativePath(), infor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_FLASH, infor);
        }
    }

    private static void exportSwf(HttpServletRequest req, HttpServletResponse response, ReportSessionIDInfor se, ReportPageProvider page, OutputStream out) throws Exception {
        boolean isPrintAsImage = WebUtils.getHTTPRequestBoolParameter(req, "isPrintAsImage");
        boolean ppAPI = WebUtils.getHTTPRequestBoolParameter(req, "isPPAPI");
        response.setContentType("application/x-shockwave-flash");
        // Any watermark, whether set in the template or globally, forces image mode, whatever
        // "isPrintAsImage" says.
        if (!ReportUtils.getWatermarkAttrFromTemplateAndGlobal(se.getContextBook()).isEmpty()) {
            isPrintAsImage = true;
        }
        SWFExporter exporter = new SWFExporter(isPrintAsImage, ppAPI);
        // The page is wrapped in a one-element page set named "ArrayPageSet" from the factory,
        // with FALSE as its second argument, because the exporter takes a page set rather than a
        // single page.
        exporter.export(out, StableFactory.getMarkedInstanceObjectFromClass("ArrayPageSet", new Object[]{new ReportPageProvider[]{page}, Boolean.FALSE}, PageSetProvider.class));
    }

    private static void sendDone(HttpServletResponse response) throws Exception {
        // The plain-text "done" body is the only output when no session exists.
        response.setContentType("text/plain");
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print("done");
        writer.flush();
        writer.close();
    }

    // Requires the license to be one of the expected classes and its signature to match the current time window.
    private static void checkLicense() {
        long signature;
        long currentTime;
        long modPow;
        License lic ;
        Class fineLic ;
        Class trailLic;

        lic = FRCoreContext.getLicense();
        fineLic = null;
        trailLic = null;
        try {
            fineLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLic = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {

        }
        // Only the exact FineLicense or TrailLicense class passes this identity check.
        if (lic.getClass() != fineLic && lic.getClass() != trailLic) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        signature = lic.signature();
        modPow = modPow(signature, POWER, INIT);
        // Epoch seconds mod 20000000: 123456789000 ms gives 3456789.
        currentTime = System.currentTimeMillis() / 1000 % 20000000;
        if (currentTime != modPow) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + modPow + ",signature=" + signature + "}" + ".");
        }
    }

    // Requires FineAssist.signature to be native and its signature to match the current time window.
    private static void verifyFineAssist() {
        int nativeFlag ;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
            int modifiers = method.getModifiers();
            nativeFlag = ((modifiers & Modifier.NATIVE) != 0 ? 1 : 0);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Ten-second ticks mod 10000: 123456789000 ms gives 5678.
        long currentTime = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long modPow = modPow(signature, SIGN, MOD);
        // Both the native modifier and the code match are required.
        if (nativeFlag == 0 || currentTime != modPow) {
            throw new RuntimeException(new StringBuilder().append("Error to load fine assist").append(", error message:").append("{code=").append(modPow).append(",sign=").append(signature).append("}.").toString());
        }
    }

    // Recursive modular exponentiation: base^exponent mod m.
    private static long modPow(
            long base,
            long exponent,
            long m) {
        // With a below m, a*a stays well inside a long for these moduli under 2^25.
        long a = base % m;
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return a;
        }
        // Even exponent: square and halve, so (3, 4, 5) goes to (4, 2, 5), then to (1, 1, 5), and
        // returns 1.
        if ((exponent & 1) == 0) {
            long pow3 = modPow((a * a) % m, exponent / 2, m);
            return pow3 % m;
        }
        // Odd exponent: (2, 3, 5) gives 2 * 4 mod 5 = 3.
        if((exponent & 1) == 1) {
            return (a * modPow(a, exponent - 1, m)) % m;
        }
        return 0 ;
    }
}
