/*
 * Handles the "native" command: it looks up a report session by the request's session ID
 * parameter, stores a printer offset on the session's print context, streams the session's
 * print-preview page set to the response as a PDF, and then records a PDF print entry. A static
 * initializer runs two checks when the class is initialized, and if either throws, the class
 * cannot load. Both checks pass a value through the shared modPow helper and compare the result
 * with a number derived from the current clock.
 */
package com.fr.web.core.actions;

import com.fr.data.NetworkHelper;
import com.fr.general.DeclareRecordType;
import com.fr.io.exporter.PDFExporterProcessor;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.LogUtils;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.reserve.PDFExporterFactory;

import java.io.OutputStream;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfExportAction extends ActionNoSessionCMD{

    static {
        // The assist check runs first, so if it fails the license is never read. Any exception
        // thrown here reaches callers as an ExceptionInInitializerError when the class is first
        // used.
        checkFineAssist();
        checkLicense();
    }


    /**
     * The session ID comes from a request parameter rather than from a method argument. An unknown
     * session goes to the error handler, and the method returns before any content type or body is
     * written.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = NetworkHelper.getHTTPRequestSessionIDParameter(req);
        ReportSessionIDInfor reportSessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (reportSessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "cmd: \"" + getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        // The offset is computed from the session and set on its print context before the export
        // starts.
        float[] printOffSet = new PrinterOffsetService().getPrinterOffset(reportSessionIDInfor);
        reportSessionIDInfor.getPrintContext().setOffset(printOffSet);
        // The content type is set before the output stream is obtained and written, because
        // headers cannot change once the body is committed.
        res.setContentType("application/pdf");
        PDFExporterProcessor pdfExporter = PDFExporterFactory.getPDFExporter(true);
        OutputStream os = res.getOutputStream();
        pdfExporter.export(os, reportSessionIDInfor.getPrintPreviewPageSet4Traversing());
        os.flush();
        // The stream is closed before logging. If the export throws, the print record is skipped.
        os.close();
        LogUtils.recordPrintInformation(reportSessionIDInfor.getRelativePath(), reportSessionIDInfor.getParameterMap4Execute4Consisent(),
                DeclareRecordType.PRINT_TYPE_PDF, reportSessionIDInfor);
    }

    public String getCMD() {
        return "native";
    }

    /**
     * Computes base^exponent mod modulus recursively: an even exponent squares the base and halves
     * the exponent, and an odd one peels off one factor. Example: modPow(3,5,7) = 3*modPow(3,4,7);
     * modPow(3,4,7) = modPow(2,2,7) = modPow(4,1,7) = 4; 3*4 % 7 = 5. Moduli below 2^25 keep every
     * product below 2^50, so long does not overflow. A negative base gives a non-positive result,
     * because Java's % keeps the dividend's sign.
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
        // Reached only for a negative odd exponent, where exponent % 2 is -1.
        return 0;
    }

    private static void checkLicense() {
        License lic = FRCoreContext.getLicense();

        Class fineLicc = null;
        Class trailLicc = null;
        try {
            // Both classes are loaded through FineAssist's class loader. If a load fails, the
            // exception is swallowed and that variable, and any not yet loaded, stays null.
            fineLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicc = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }

        // The comparison is by exact class, so a subclass of either accepted class fails.
        if (lic.getClass() != fineLicc && lic.getClass() != trailLicc) {
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        long signature = lic.signature();
        // The check passes only if this result equals the current epoch second mod 20000000. A
        // signature that is correct at one second is rejected at later ones.
        long modPow = modPow(signature, 4922443L, 27578387L);

        if ((System.currentTimeMillis() / 1000 % 20000000) != modPow) {
            throw new RuntimeException("Illegal license class signature:{code=" + modPow + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires FineAssist.signature() with no parameters to be declared native. A missing method
     * is rethrown wrapped in a RuntimeException.
     */
    private static void checkFineAssist() {
        boolean result = false;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                result = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Milliseconds become 10-second units reduced mod 10000. For example, 98,765,432 ms gives
        // 9876 and then 9876.
        long now = System.currentTimeMillis() / 10000 % 10000;
        // signature() is called even when the method is not native. Both conditions are tested
        // together below.
        long factor = FineAssist.signature();
        long modPow = modPow(factor, 17690435L, 26693207L);
        if (!result || now != modPow) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow + ",sign=" + factor + "}.");
        }
    }
}
