/*
 * Produces print-preview pages as HTML, picking a page from the session and filling a sized page
 * tag with header and footer shown. In single-sheet mode the page number is taken relative to one
 * sheet: the sheet's first page comes from a list of start offsets, the number is clamped to that
 * sheet's page count, and a clone of the session page carries the sheet-relative number and total.
 * One shared instance is made in the static block after the FineAssist and license checks, so a
 * failed check leaves no instance.
 */
package com.fr.web.core.actions;

import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;

public class PrintPreviewWriter extends ReportPageHtmlWriter {
	/**
	 * Set only in the static initialiser, after both checks pass.
	 */
	private static PrintPreviewWriter instance2;

	static {
        checkFineAssist();
        checkLicense();
        // If either check above throws, this line is never reached and class initialisation fails.
        instance2 = new PrintPreviewWriter();
	}

	protected PrintPreviewWriter() {
	}

	public static PrintPreviewWriter getInstance2() {
		return instance2;
	}

	@Override
	protected ReportPageProvider getReportPageByNumber(HttpServletRequest request,
			ReportSessionIDInfor sessionWrapper, int currentPageInt) {

		// Only a case-insensitive "TRUE" selects the single-sheet path; any other value, or none,
		// uses the overall page number.
		String isSingle = WebUtils.getHTTPRequestParameter(request, "__singlesheet__");
        if("TRUE".equalsIgnoreCase(isSingle)){
        	// A missing or non-numeric reportIndex makes parseInt throw NumberFormatException.
        	int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
            IntList allPageSeq = sessionWrapper.getPrintPageSetChainPageInfo();
            int currentSheetPageNumber;
            // Entries are start offsets per sheet, so a sheet's count is the next start minus its
            // own, and the last sheet uses the total print page count. With starts [0, 3, 7] and
            // 10 pages, index 1 gives 4 pages and index 2 gives 3.
            if(allPageSeq.size() > reportIndex + 1){
           		currentSheetPageNumber = allPageSeq.get(reportIndex + 1) - allPageSeq.get(reportIndex);
            } else {
            	currentSheetPageNumber = sessionWrapper.getPrintPageCount() - allPageSeq.get(reportIndex);
            }
            // Only a page number above the sheet's count is clamped, down to the sheet's last
            // page.
            if (currentPageInt > currentSheetPageNumber){
                currentPageInt = currentSheetPageNumber;
            }
            ReportPageProvider page = sessionWrapper.getPrintPreviewReportPage(currentPageInt + allPageSeq.get(reportIndex));
            try {
				// The number and total set below go on this copy rather than on the page object
				// returned by the session.
				page = (ReportPageProvider)page.clone();
			} catch (CloneNotSupportedException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				// A failed clone returns null to the caller instead of a page.
				return null;
			}
			page.setCurrentPageNumber(currentPageInt);
			page.setTotalPages(currentSheetPageNumber);
			return page;
        } else {
        	return sessionWrapper.getPrintPreviewReportPage(currentPageInt);
        }
	}

	@Override
	protected PageCellWriter createCellWriter(Repository repository,
			int overallSheetIndex,
			ReportSettingsProvider settings) {
		return PageCellWriter.createPageCellWriterForPrint(repository, overallSheetIndex, settings);
	}

	@Override
	protected void fillPageTag(Tag pageTag,
			ReportPageProvider page, PageCellWriter cellWriter,
			boolean needToPutSheetupAction, boolean needToPlaySound,
			boolean needToSentMsg, Repository repository) throws Exception {
		// Width and height come from the page's web size in pixels.
		pageTag.cls("contentDIV").css("width", page.getWebPageWidth() + "px").css("height", page.getWebPageHeight()+ "px");
		HTMLOutlet htmlOutlet = new HTMLOutlet(page, cellWriter, repository);
		htmlOutlet.setShowHeaderAndFooter(true);
		htmlOutlet.out(pageTag);

	}

	/**
	 * Square-and-multiply modular power; products stay below the modulus squared, which fits a
	 * long here.
	 */
	private static long modPow(long b, long e, long m) {
		long base = b % m;
		if (e == 0L) {
			return 1L;
		} else if (e == 1L) {
			return base;
		} else if (e % 2L == 0L) {
			return modPow(base * base % m, e / 2L,  m) % m;
		} else if (e % 2L == 1L) {
			return base * modPow(base, e - 1L,  m) % m;
		} else {
			return 0L;
		}
	}
	
	/**
	 * Throws unless the license class is exactly FineLicense or TrailLicense from FineAssist's
	 * loader and modPow of its signature equals the current seconds modulo 20,000,000.
	 */
	private static void checkLicense() {
		final License license = FRCoreContext.getLicense();
		Class clazz_fine = null;
        Class clazz_trail = null;

        try {
            clazz_fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz_trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            // ignore.
        }

		if (license.getClass() != clazz_fine && license.getClass() != clazz_trail) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long signature = (long) license.signature();
		long code = modPow(signature, 4922443L, 27578387L);
		long time = System.currentTimeMillis() / 1000L % 20000000L;
		if (time != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
		}
	}

    /**
     * Throws unless FineAssist.signature is native and its modPow value equals the current
     * 10-second count modulo 10,000.
     */
    private static void checkFineAssist() {
		boolean isNative;
		try {
			int mod = FineAssist.class.getDeclaredMethod("signature")
							.getModifiers();
			isNative = (mod & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		long time = System.currentTimeMillis() / 10000L % 10000L;
		long sign = (long) FineAssist.signature();
		long code = modPow(sign, 17690435L, 26693207L);
		boolean clock_wise = time == code;

		if (isNative && clock_wise) {
			return;
		}
		throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
