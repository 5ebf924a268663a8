/*
 * Writes a report page's HTML content through a streaming HTML writer. buildContent opens the
 * outer iframe tag and a background div sized to the page, then writes the cell table and the
 * floating elements. writeContent uses its own path when the report has no frozen rows or columns,
 * and the inherited path otherwise. A static initializer runs the FineAssist and license signature
 * checks first, and class initialization fails if either one throws.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLStreamWriter;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Dimension;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;

public class ReportContentWriter extends WriteContentAction {
    static {
        checkFineAssist8();
        checkLicenseClass();
    }

    @Override
    protected void buildContent(PrintWriter writer, HttpServletRequest req, ECReport ecReport,
                                int i, Repository rep, Tag iframeTag,
                                HTMLWriter htmlWriter, AbstractWebReportCase cas,
                                CellHtmlWriter cellHtmlWriter, int totalPageNum) {

        // Page sizes are clamped to at least 1, so a zero column width or row height still yields
        // a background size of 1.
        int paperWidth = Math.max(cas.getColWidth(), 1);
        int paperHeight = Math.max(cas.getRowHeight(), 1);

        // Only an HTMLStreamWriter is enabled here; any other writer type is used as given.
        if (htmlWriter instanceof HTMLStreamWriter) {
            HTMLStreamWriter msw = (HTMLStreamWriter) htmlWriter;
            msw.enable();
        }
        Tag docGraphicsTag = new Tag("div");

        //报表背景处理
        if (ReportUtils.getReportSettings(ecReport).getBackground() != null) {
            ReportHTMLWriterUtils.writeBackground(docGraphicsTag, ReportUtils.getReportSettings(ecReport)
                    .getBackground(), new Dimension(paperWidth, paperHeight), rep);
        }
        setBackgroundTagSize(docGraphicsTag, paperWidth, paperHeight);

        // Only the opening tags are written here; the iframe and div stay open for the table and
        // float items written after them.
        iframeTag.writeBegin(writer);
        iframeTag.sub(docGraphicsTag);
        docGraphicsTag.writeBegin(writer);

        generateTableTag(req, i, rep, htmlWriter, cas, cellHtmlWriter);
        //处理浮动元素
        dealWithFloatItems(ecReport, rep, paperWidth, paperHeight, docGraphicsTag, totalPageNum);
    }

    @Override
    protected void writeContent(PrintWriter writer, ECReport ecReport, int i,
                                int totalPageNum, Repository rep, Calculator calculator,
                                Tag iframeTag, int col_width, CellHtmlWriter cellHtmlWriter) {
        //判断是否冻结
        if (getFrozenColumnRow(ecReport) == null) {
            writeUnfrozenContent(writer, rep, calculator, iframeTag, cellHtmlWriter);
        } else {
            super.writeContent(writer, ecReport, i, totalPageNum, rep, calculator, iframeTag, col_width, cellHtmlWriter);
        }
    }

    /**
     * 处理未冻结的内容
     */
    private void writeUnfrozenContent(PrintWriter writer, Repository rep, Calculator calculator, Tag iframeTag, CellHtmlWriter cellHtmlWriter) {
        //处理其他东西
        doElse(cellHtmlWriter, calculator);
        miscellaneous(iframeTag, rep);

        // The first sub tag of iframeTag is taken as the unfrozen content container. Its children
        // and closing tag are written, and then it is removed so that the iframe's remaining sub
        // tags, written next, do not repeat it.
        Tag ftmNoFrozenTag = (Tag) iframeTag.getSubHtmlList().get(0);
        ftmNoFrozenTag.writeAllSubTag(writer);
        ftmNoFrozenTag.writeEnd(writer);
        iframeTag.getSubHtmlList().remove(ftmNoFrozenTag);

        // table ending
        iframeTag.writeAllSubTag(writer);
        iframeTag.writeEnd(writer);
    }

    @Override
    protected HTMLWriter getHtmlWriterInstance(PrintWriter writer) {
        // Each writer this method creates is an HTMLStreamWriter, so the enable branch in
        // buildContent applies whenever its writer comes from here.
        return new HTMLStreamWriter(writer);
    }

    /**
     * Recursive power modulo c. For example, modPow21(2, 10, 1000) becomes 4 * modPow21(4, 4,
     * 1000), which reduces to 256, giving 1024 % 1000 = 24. With the moduli used here, products
     * stay within long range.
     */
    private static long modPow21(long a, long b, long c) {
        a = a % c;
        if (b == 0) {
            return 1;
        }
        if (b == 1) {
            return a;
        }
        if (b % 2 == 0) {
            return (modPow21((a * a) % c, b / 2, c) % c);
        }
        if (b % 2 == 1) {
            return (a * modPow21(a, b - 1, c) % c);
        }
        return 0;
    }

    /**
     * Throws unless the license's exact class is FineLicense or TrailLicense and the code derived
     * from its signature equals the current epoch second modulo 20,000,000.
     */
    private static void checkLicenseClass() {
        License l = FRCoreContext.getLicense();
        Class fineLicenseClazz = null;
        Class trailLicenseClazz = null;
        try {
            fineLicenseClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (l.getClass() != fineLicenseClazz && l.getClass() != trailLicenseClazz) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }

        long sign = l.signature();
        long code = modPow21(sign, 4922443L, 27578387L);

        long seconds = System.currentTimeMillis() / 1000;
        if (seconds % 20000000L != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    /**
     * Passes only when FineAssist declares signature() as native and the code derived from it
     * equals the current ten-second slot, which lies from 0 to 9999; a missing method is rethrown
     * wrapped in a RuntimeException.
     */
    @SuppressWarnings("rawtypes")
    private static void checkFineAssist8() {
        Class t = FineAssist.class;
        boolean nativeSign;
        try {
            nativeSign = (t.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        long timeSlot = ((System.currentTimeMillis() / 10000L) % 10000L);
        long sign = FineAssist.signature();
        long code = modPow21(sign, 17690435L, 26693207L);
        if (nativeSign && timeSlot == code) {
            return;
        }

        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
    }
}
