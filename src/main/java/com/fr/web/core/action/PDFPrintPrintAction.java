/*
 * Serves a PDF print command by writing an HTML OBJECT element whose src points back at the
 * servlet's PDF export for the caller's session, then logs the print against that session.
 * doAction builds the markup and renders its ${...} placeholders through TemplateUtils. It then
 * writes and closes the response, and only after that reads the session attributes for the print
 * record. A static initializer runs two time-based signature checks when the class loads, both
 * using modPow. If either check throws, the class cannot initialize and the action is unusable.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.LogUtils;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.fun.impl.AbstractFormatActionProvider;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class PDFPrintPrintAction extends AbstractFormatActionProvider {
    public PDFPrintPrintAction() {
    }

    /**
     * Delegates straight to doAction, so both entry points behave the same.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        this.doAction(req, res);
    }

    @Override
    @Focus(id = "com.fr.print.pdf",text = "FR-Engine_PDFPrint",source = Original.EMBED)
    public void doAction(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A null session ID means nothing is written and no print is recorded.
        String entryID = SessionPoolManager.getOrGenerateSessionIDWithCheckRegister(req, res);
        if (entryID != null) {
            StringBuffer buffer = new StringBuffer();
            // Any codebase value other than "true", including a missing one, yields a 0x0 object
            // with no download codebase.
            if (!"true".equals(WebUtils.getHTTPRequestParameter(req, "codebase"))) {
                buffer.append("<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'>");
            } else {
                buffer.append("<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' ");
                buffer.append("CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'");
                buffer.append(" codebase=\"").append("${servletURL}").append("?op=resource&resource=/AdobeReader.exe\">");
            }

            // Math.random() and the milliseconds are appended as text, giving a new frandom on
            // each call so the export URL differs every time.
            String src = "${servletURL}?op=export&sessionID=${sessionID}&format=pdf&frandom=" + Math.random() + System.currentTimeMillis() + "&isPDFPrint=true&extype=ori";
            buffer.append("<param name='src' value='" + src + "'>");
            buffer.append("</OBJECT>");
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print(TemplateUtils.render(buffer.toString()));
            pw.flush();
            pw.close();
            // The print is logged only after the markup has been flushed and the writer closed.
            ReportSessionIDInfor attributes = SessionPoolManager.getSessionIDInfor(entryID, ReportSessionIDInfor.class);
            LogUtils.recordPrintInformation(attributes.getRelativePath(), attributes.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_PDF, attributes);
        }
    }

    @Override
    public String getCMD() {
        return "pt_print";
    }

    /**
     * Computes base^exponent mod mod by recursive squaring: an even exponent squares the base and
     * halves, an odd one peels off one factor. With the moduli used here, all below 2^25, each
     * product stays under 2^50 and fits in a long. Example: modPow(3, 5, 7) is 3 * modPow(3, 4, 7)
     * = 3 * 4 mod 7 = 5, matching 243 mod 7.
     */
    private static long modPow(long base, long exponent, long mod) {
        base %= mod;
        if (exponent == 0L) {
            return 1L;
        } else if (exponent == 1L) {
            return base;
        } else if (exponent % 2L == 0L) {
            base = base * base % mod;
            return modPow(base, exponent / 2L, mod) % mod;
        } else {
            return exponent % 2L == 1L ? base * modPow(base, exponent - 1L, mod) % mod : 0L;
        }
    }

    /**
     * Requires the license object to be exactly one of two classes loaded through FineAssist's
     * class loader. It also requires modPow of the license signature to equal the current epoch
     * second modulo 20,000,000. A class that is not found stays null, so the identity check fails
     * and the method throws. Example: at second 45,000,123 the expected code is 5,000,123.
     */
    private static void checkLicenseClass() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;

        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long s = license.signature();
            long code = modPow(s, 4922443L, 27578387L);
            long now = System.currentTimeMillis() / 1000L;
            if (now % 20000000L != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + s + "}.");
            }
        }
    }

    /**
     * Throws unless FineAssist.signature is declared native and modPow of its value equals the
     * current time in 10-second units modulo 10,000. For example, 123,456,789 ms gives 12,345
     * units and an expected code of 2,345.
     */
    private static void checkAssistSignature() {
        boolean isNative;
        try {
            // 0x100 is the native modifier bit
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long now = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        if (!isNative || now != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    static {
        // The assist check runs first, and the license check follows only if it passes.
        checkAssistSignature();
        checkLicenseClass();
    }
}
