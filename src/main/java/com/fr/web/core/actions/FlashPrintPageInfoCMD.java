/*
 * Answers a print-page-info request for a report session with one plain-text reply. The reply
 * holds the print page count, then one segment per report with its chain page count and its paper
 * width and height converted at 72, then '?' and the two printer offsets joined by ';'. For chain
 * counts [5,7] the reply reads total;5:w,h&7:w,h?x;y. When the class is initialized, the static
 * block runs checkFineAssist and then verifyLicense. Each compares a modPow result with a value
 * taken from the clock and throws RuntimeException on mismatch, so class initialization fails and
 * no request is served.
 */
package com.fr.web.core.actions;

import com.fr.base.PaperSize;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class FlashPrintPageInfoCMD extends ActionNoSessionCMD {
	static {
		// A failure in checkFineAssist stops verifyLicense from running; an exception from this
		// block surfaces as ExceptionInInitializerError, and later uses of the class get
		// NoClassDefFoundError.
		checkFineAssist();
		verifyLicense();
	}

    @Focus(id = "com.fr.print.flash", text = "FR-Engine_FlashPrint", source = Original.EMBED)
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Created before the session lookup so the unknown-session branch can still flush and
        // close an empty body.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The session comes from the sessionID parameter. An unknown session gets an empty reply.
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"), ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            writer.flush();
            writer.close();
            return;
        }
        StringBuffer bf = new StringBuffer();
        // The page count always leads the reply, with no separator before it.
        bf.append(sessionIDInfor.getPrintPageCount());
        PrinterOffsetService posSer = new PrinterOffsetService();
        // Only indexes 0 and 1 of the returned array are read below.
        float[] printersOffset = posSer.getPrinterOffset(sessionIDInfor);
        //打印设置中打印机偏移量，打印纸张大小
        appendPageInfo(sessionIDInfor, bf);
        // Appended after the page segments, so when appendPageInfo adds nothing the reply has the
        // form count?x;y.
        bf.append('?').append(printersOffset[0]).append(';').append(printersOffset[1]);
        writer.write(bf.toString());
        writer.flush();
        writer.close();
    }

    private void appendPageInfo(ReportSessionIDInfor sessionIDInfor, StringBuffer bf) {
        IntList chainPageCountList = sessionIDInfor.getPrintPageSetChainPageInfo();
        // Segments are written only when every report has a chain page count; a null list, or a
        // size that differs from the workbook's report count, leaves the buffer unchanged.
        if (chainPageCountList == null || chainPageCountList.size() != sessionIDInfor.getWorkBook2Show().getReportCount()) {
            return;
        }
        for (int i = 0; i < chainPageCountList.size(); i++) {
            ReportSettingsProvider settings = sessionIDInfor.getReport2Show(i).getReportSettings();
            if (settings == null) {
                // A report without its own settings uses the shared defaults instead of failing.
                settings = ReportSettings.DEFAULTSETTINGS;
            }
            PaperSettingProvider setting = settings.getPaperSetting();
            if (setting == null) {
				setting = StableFactory.getMarkedInstanceObjectFromClass("PaperSetting", PaperSettingProvider.class);
			}
            PaperSize size = setting.getPaperSize();
            // A non-A4 size is only logged; its real width and height are still sent.
            if (!ComparatorUtils.equals(size, PaperSize.PAPERSIZE_A4)) {
                FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_Print_FlashPaperSetting"));
            }

            int w = size.getWidth().toPixI(72);
            int h = size.getHeight().toPixI(72);
            
            // The first segment starts with ';' to divide it from the page count and later ones
            // start with '&'; for example, i=1 with 7 pages appends &7:w,h.
            bf.append( (i==0) ? ';' : '&').append(chainPageCountList.get(i)).append(':').append(w).append(',').append(h);
        }
    }

    public String getCMD() {
        return "get_fp_pageinfo";
    }

    // Modular exponentiation by recursive squaring
    private static long modPow(long base, long exponent, long modulus) {
        // Reducing the base first keeps each product of two reduced values below the modulus
        // squared, which fits in a long for both moduli used here; modPow(3,5,7) gives
        // 3*modPow(3,4,7) = 3*modPow(2,2,7) = 3*4%7 = 5.
        long reduced = base % modulus;
        if (exponent == 0L) {
            return 1L;
        }
        if (exponent == 1L) {
            return reduced;
        }
        if (exponent % 2L == 0L) {
            return modPow(reduced * reduced % modulus, exponent / 2L, modulus) % modulus;
        }
        if (exponent % 2L == 1L) {
            return reduced * modPow(reduced, exponent - 1L, modulus) % modulus;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null;
        Class trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Class identity is compared, so subclasses fail; a class that failed to load leaves its
        // variable null and matches nothing, and a null license throws NullPointerException.
        if (((Object) license).getClass() != fineLicenseClass && ((Object) license).getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + ((Object) license).getClass().getName());
        }
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        // The clock side changes every second and stays below 20000000, so the check passes only
        // when the signature's code equals the current epoch second modulo 20000000.
        if (System.currentTimeMillis() / 1000L % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    private static void checkFineAssist() {
        boolean isNative;
        try {
            // 0x100 is the native modifier flag
            isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // Counts ten-second steps of the clock, wrapping at 10000.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        // Both conditions are required: signature must be declared native, and its code must match
        // the current ten-second step.
        if (isNative && timeCode == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
