/*
 * Renders a report session's workbook as one HTML tag for a mail body, reusing the print preview
 * flow with an email cell writer. generateMailTag takes the clipped pages of every later page in
 * the chain and appends them under the first page of the first page set. It stacks them vertically
 * with a gap and keeps the running height in totalHeight. fillPageTag, reached through
 * createPageTag, reads that field to size the outer div. One lazily created instance is shared, so
 * generateMailTag is synchronized to keep calls from mixing heights, and the static block runs the
 * same clock-based startup checks.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.page.ClippedPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetChainProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.output.html.HTMLOutlet;
import com.fr.web.output.html.chwriter.PageCellWriter;

import javax.servlet.http.HttpServletRequest;

public class MailContentRenderer extends PrintPreviewWriter {
    /**
     * Running height of the stacked pages; it is not reset at the start of generateMailTag, so
     * when the first page has no clipped pages the value left by the previous call is used.
     */
    private UNIT totalHeight = UNIT.ZERO;
    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * instance.
     */
    private static volatile MailContentRenderer instance;
    static {
        checkFineAssist();
        verifyLicense();
    }

    private MailContentRenderer() {
        super();
    }

    public static MailContentRenderer getInstance() {
        if (instance == null) {
            synchronized (MailContentRenderer.class) {
                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
                if (instance == null) {
                    instance = new MailContentRenderer();
                }
            }
        }
        return instance;
    }

    @Override
    protected PageCellWriter createCellWriter(Repository repository, int width, ReportSettingsProvider reportSettings) {
        return PageCellWriter.createPageCellWriterForEmail(repository, width, reportSettings);
    }

    public synchronized Tag generateMailTag(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        PageSetChainProvider pageSetChain = sessionIDInfor.getWorkBook2Show().generateReportPageSet(null);
        PageSetProvider contentPageSet = pageSetChain.getReportPageSet(0);
        ReportPageProvider pageContent = contentPageSet.getPage(0);
        ClippedPageProvider[] clippedPages = pageContent.getPages();
        if (clippedPages.length > 0) {
            // The running height starts from the first clipped page's actual height.
            totalHeight = clippedPages[0].getActualHeight();
        }
        if (contentPageSet != null) {
            for (int j = 1; j < pageSetChain.size(); j++) {
                clippedPages = pageSetChain.getPage(j).getPages();
                for (int k = 0; k < clippedPages.length; k++) {
                    ClippedPageProvider clippedPage = clippedPages[k];
                    // A gap of FU.DEFAULT_HEIGHT_FU comes before each appended page; with a first
                    // height of 500 and a next page of 300, the offset is 500+gap and the total
                    // becomes 800+gap.
                    totalHeight = totalHeight.add(FU.DEFAULT_HEIGHT_FU);
                    // The cast needs the concrete ClippedPage type; any other implementation
                    // throws ClassCastException.
                    ClippedPage temp = (ClippedPage) clippedPage;
                    temp.setOffsetY(totalHeight);
                    totalHeight = totalHeight.add(clippedPage.getActualHeight());
                    // Adding to the first page makes every stacked page render inside one page
                    // tag.
                    pageContent.addClippedPage(clippedPage);
                }
            }
        }
        return createPageTag(sessionIDInfor, contentPageSet.getPage(0), req);
    }

    @Override
    protected void fillPageTag(Tag divTag, ReportPageProvider page, PageCellWriter htmlWriter,
                               boolean needInteraction, boolean needHeader, boolean setEditingSize, Repository ec) throws Exception {
        ReportPageProvider reproportionedPage = page.deriveResolution(ec.getResolution());
        HTMLOutlet outlet = new HTMLOutlet(reproportionedPage, htmlWriter, ec);
        // The div height is the stacked total converted at 96, so it covers every appended page.
        divTag.cls("contentMailDIV").css("height", totalHeight.toPixI(96) + "px").css("position", "relative");
        outlet.setShowHeaderAndFooter(true);
        outlet.out(divTag);
    }

    // Modular exponentiation by recursive squaring
    private static long modPow(long base, long exponent, long modulus) {
        // Even exponents square the reduced base and halve; odd ones take out one factor; products
        // stay inside a long because both moduli are small.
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
        // Exact class match required; a null license throws NullPointerException.
        if (((Object) license).getClass() != fineLicenseClass && ((Object) license).getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + ((Object) license).getClass().getName());
        }
        long signature = license.signature();
        long code = modPow(signature, 4922443L, 27578387L);
        // Passes only when the signature's code equals the current epoch second modulo 20000000.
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
        // Ten-second clock steps, wrapping at 10000.
        long timeCode = System.currentTimeMillis() / 10000L % 10000L;
        long sign = FineAssist.signature();
        long code = modPow(sign, 17690435L, 26693207L);
        // Fails unless signature is native and its code matches the current step.
        if (isNative && timeCode == code) {
            return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
