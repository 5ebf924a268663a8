/*
 * Renders one analysis sheet as HTML for a web view, choosing among three paths: frozen rows or
 * columns are written into a container tag, an AnalysisRWorkSheet is streamed straight to the
 * writer, and any other report writes itself into the container. The streamed path opens the
 * container and a sized sheet div itself, writes the cells in between and then closes both.
 * Loading the class first runs two static checks; if either throws, class initialisation fails and
 * the class cannot be used.
 */
package com.fr.web.core.actions;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

public class AnalysisReportWriter extends ViewContentAction {

    static {
        // The FineAssist check runs before the license check; a RuntimeException from either
        // surfaces as an ExceptionInInitializerError.
        checkFineAssist();
        checkLicense();
    }

    @Override
    protected void writeSheetHtml(PrintWriter outlet, AnalyReport analyReport, int sheetIndex, Repository repo) {
        // The calculator carries the sheet under Report.KEY and is handed to doElse only after the
        // cells are written.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.KEY, analyReport);
        Tag container = new Tag("div");
        container.cls("sheet-container");

        TreeHTMLStreamWriter htmlStreamWriter = new TreeHTMLStreamWriter(outlet);
        ColumnRow frozenCR = getFrozenColumnRow(analyReport);
        CellHtmlWriter cellWriter = createCellWriter(repo, sheetIndex, analyReport);

        // A non-null frozen position takes priority over the streaming path, even for an
        // AnalysisRWorkSheet.
        if (frozenCR != null) {
            WebElementReportCase wec = new WebElementReportCase((ElementCase) analyReport, repo);
            htmlStreamWriter.writeFrozenContent(container, wec, frozenCR, sheetIndex, cellWriter, repo);
            writeFloatElements(wec, repo, container);
        } else if (analyReport instanceof AnalysisRWorkSheet) {
            AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) analyReport;
            htmlStreamWriter.enable();
            // Here miscellaneous runs before writing because writeSheetWithTags emits the
            // container's sub-tags while closing it; tags added afterwards would never reach the
            // output.
            miscellaneous(container, repo);
            writeSheetWithTags(sheet, container, htmlStreamWriter, cellWriter, sheetIndex, repo);
            doElse(cellWriter, calculator);
            return;//直接return， 在writeSheetWithTags方法中写输出流
        } else {
            analyReport.writeHtml(container, htmlStreamWriter, cellWriter, sheetIndex, repo);
        }
        // In the two buffered branches the container is still only in memory, so tags added by
        // miscellaneous are included when container.writeHtml sends everything at once.
        doElse(cellWriter, calculator);
        miscellaneous(container, repo);
        container.writeHtml(outlet);
    }

    /**
     * Emits, in order, the container begin, the sheet div begin, the cell content, the sheet div's
     * float elements, the sheet div end, then the container's sub-tags and end. Changing the order
     * would place float elements or container extras inside the wrong element.
     */
    private void writeSheetWithTags(AnalysisRWorkSheet sheet, Tag wrapTag, TreeHTMLStreamWriter htmlStreamWriter, CellHtmlWriter cellWriter, int sheetIndex, Repository repo) {
        PrintWriter writer = htmlStreamWriter.getWriter();
        wrapTag.writeBegin(writer);
        Tag tag = createSheetTag(sheet, repo);
        tag.writeBegin(writer);
        writeSheetContent(sheet, htmlStreamWriter, cellWriter, sheetIndex, repo);
        tag.writeAllSubTag(writer);
        tag.writeEnd(writer);
        wrapTag.writeAllSubTag(writer);
        wrapTag.writeEnd(writer);
    }

    private void writeSheetContent( AnalysisRWorkSheet sheet, TreeHTMLStreamWriter htmlStreamWriter, CellHtmlWriter cellWriter, int sheetIndex, Repository repo){
        WebElementReportCase wec = new WebElementReportCase(sheet, repo);
        htmlStreamWriter.writeReportToHtml(wec, sheetIndex, cellWriter, repo, "");
    }

    private Tag createSheetTag(AnalysisRWorkSheet sheet, Repository repo) {
        ReportHelper.getColumnWidthList(sheet);
        ReportHelper.getRowHeightList(sheet);

        int paddingLeft = 0;
        int paddingTop = 0;
        //写浮动元素
        Tag div = new Tag("div");
        // Floats are placed with zero padding and zero offsets; the returned array holds the width
        // at index 0 and the height at index 1.
        int[] sizes = ReportHTMLWriterUtils.writeFloatElement(sheet.floatIterator(), paddingLeft, paddingTop, div, 0, 0, repo);
        int tableWidth = sizes[0];
        int tableHeight = sizes[1];
        // A 5 px margin is added on both axes, so an extent of 800 by 600 gives a div of 805px by
        // 605px.
        div.css("width", (tableWidth + 5) + "px").css("height", (tableHeight + 5) + "px");
        return div;
    }



    /**
     * Recursive square-and-multiply for b to the power e modulo m: even exponents square the base
     * and halve e, odd ones take out one factor. With both moduli used here below 27,578,387,
     * every product stays under about 7.6e14, inside long range. The last branch is reached only
     * for a negative e.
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
     * Accepts the license only if its class is exactly FineLicense or TrailLicense as loaded by
     * FineAssist's class loader; a class that cannot be loaded leaves its reference null and
     * matches nothing. The signature put through modPow must then equal the current seconds modulo
     * 20,000,000, so 1,700,000,123,456 ms gives 1,700,000,123 s and thus 123.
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
     * Passes only when FineAssist declares signature as a native method and its signature, put
     * through modPow, equals the current time in 10-second units modulo 10,000; 1,700,000,123,456
     * ms gives 170,000,012 and thus 12. A missing signature method is rethrown wrapped in a
     * RuntimeException.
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
