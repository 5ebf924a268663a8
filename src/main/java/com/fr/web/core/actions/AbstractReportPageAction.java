/*
 * Renders one report sheet of a session as HTML for a page request, and runs two startup checks
 * when the class is initialized. writeReportPage reads the sheet index and recalculates with the
 * session's parameters when asked. It then has writeSheetHtml build a container div into an
 * in-memory buffer and hands the finished text to printWithWatermark. writeSheetHtml picks the
 * frozen or plain layout from getFrozenColumnRow and writes cells through the writer from
 * createCellWriter. Once all cells are out, doElse completes the tree-node links.
 */
package com.fr.web.core.actions;

import com.fr.base.DynamicUnitList;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.AnalyReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.worksheet.AnalysisRWorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.data.DataAction;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.output.html.chwriter.ViewCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * 用于显示Report页面的Action基类
 */
public abstract class AbstractReportPageAction extends DataAction {
    static {
        // Runs once when the class is initialized, checking FineAssist before the license. A
        // RuntimeException from either surfaces as an initialization error, which leaves this
        // class and its subclasses unusable.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * The session passed in must be both a TemplateSessionIDInfo and a ReportSessionIDInfor, since
     * it is cast to each below. Failures before the try, such as a bad index or a failed
     * recalculation, reach the caller. Failures during rendering are only logged.
     */
    protected void writeReportPage(HttpServletRequest req, HttpServletResponse res, ReportSession reportSession) throws IOException {
        // A missing or non-numeric reportIndex makes parseInt throw NumberFormatException here,
        // before any output is produced.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        AnalyReport report2Show = (AnalyReport) reportSession.getReport2Show(reportIndex);

        //参数面板查询时才执行计算公式
        boolean recal = ComparatorUtils.equals("true", WebUtils.getHTTPRequestParameter(req, "recal"));
        // Only the exact string "true" triggers recalculation; any other value or an absent
        // parameter keeps the report's present results.
        if (recal) {
            report2Show.recalculate(null, ((TemplateSessionIDInfo) reportSession).getParameterMap4Execute());
        }
        try {
            //输出页面
            StringWriter sw = new StringWriter();
            // The page is assembled in memory first, so printWithWatermark receives the complete
            // HTML as one string and nothing reaches the response until rendering has finished.
            PrintWriter pw = new PrintWriter(sw);
            //输出页面
            writeSheetHtml(pw, report2Show, reportIndex,
                    new ReportRepositoryDeal(req, (TemplateSessionIDInfo) reportSession, 96));
            pw.flush();
            pw.close();
            //输出带有水印的页面
            printWithWatermark(req, res, (ReportSessionIDInfor) reportSession, sw.toString());
        } catch (Exception ex) {
            // The exception is swallowed after logging, so the client gets neither a page nor an
            // error status from this method.
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);

        }
    }


    /**
     * 输出当前sheet的html
     *
     * @param rpt        当前的报表
     * @param reportSizeColumn 当前报表的索引
     */
    protected void writeSheetHtml(PrintWriter pw, AnalyReport rpt,
                                  int reportSizeColumn, Repository repo) {
        // The calculator carries the report under Report.KEY and is used only after all cells are
        // written, when doElse passes it to the cell writer.
        Calculator tmpCal = Calculator.createCalculator();
        tmpCal.setAttribute(Report.KEY, rpt);
        Tag div = new Tag("div");
        //容器div
        div.cls("sheet-container");
        HTMLWriter htmlWriter = getHtmlWriterInstance(pw);
        // This is null unless the report is an ECReport whose page attributes name a freeze cell,
        // and that result decides which branch below writes the cells.
        ColumnRow fcr = getFrozenColumnRow(rpt);
        CellHtmlWriter viewCellWriter = createCellWriter(repo, reportSizeColumn, rpt);
        //有冻结单元格参数，则使用这种方式输出。
        if (fcr != null) {
            // The frozen path treats the report as an ElementCase and writes the floating elements
            // itself, while the unfrozen path leaves all output to the report's own writeHtml.
            WebElementReportCase wrc = new WebElementReportCase((ElementCase) rpt, repo);
            htmlWriter.writeFrozenContent(div, wrc, fcr,
                    reportSizeColumn, viewCellWriter, repo);
            writeFloatElements(wrc, repo, div);
        } else {
            //没有冻结，正常输出
            rpt.writeHtml(div, htmlWriter, viewCellWriter, reportSizeColumn,
                    repo);
        }
        // Runs after every cell has gone through viewCellWriter, so dealWithAllTreeNodeRelation
        // works on the writer after its full pass.
        doElse(viewCellWriter, tmpCal);
        miscellaneous(div, repo);
        // The div reaches pw only here, so whatever miscellaneous adds still ends up inside the
        // container.
        div.writeHtml(pw);
    }


    /**
     * 输出sheet中的浮动元素
     */
    protected void writeFloatElements(WebReportCase wrc, Repository repo,
                                      Tag div) {
        // Floating elements are placed within the sheet's total width and height in pixels at the
        // repository resolution, from offset 0,0. Each size is clamped to at least 1, so a sheet
        // with no columns or rows still yields a 1 by 1 area.
        Iterator floatIt = wrc.floatIterator();
        DynamicUnitList columnList = ReportHelper.createColumnWidthList(wrc);
        DynamicUnitList rowList = ReportHelper.createRowHeightList(wrc);
        ReportHTMLWriterUtils.writeFloatElement(floatIt,
                Math.max(columnList.getRangeValueFromZero(wrc.getColumnCount()).toPixI(repo.getResolution()), 1),
                Math.max(rowList.getRangeValueFromZero(wrc.getRowCount()).toPixI(repo.getResolution()), 1),
                div, 0, 0, repo);
    }


    @Override
    protected ColumnRow getFrozenColumnRow(Report rpt) {
        // Returns null for any report that is not an ECReport or has no page attributes, which
        // sends writeSheetHtml down the unfrozen path.
        if (!(rpt instanceof ECReport)) return null;
        return ((ECReport) rpt).getReportPageAttr() == null ? null : ((ECReport) rpt).getReportPageAttr().getFreezeColumnRow();
    }

    @Override
    protected CellHtmlWriter createCellWriter(Repository repo, int column,
                                              Report rpt) {
        // The last flag is true only for AnalysisRWorkSheet reports. doElse casts the result back
        // to ViewCellWriter, so an override here must keep returning that type.
        return new ViewCellWriter(repo, column, rpt.getReportSettings(), rpt instanceof AnalysisRWorkSheet);
    }

    /**
     * 围绕单元格的背景标签修饰
     */
    @Override
    protected void decorateBackgroundTag(Tag bg) {
    }

    /**
     * Works only with the writer from createCellWriter, because of the cast to ViewCellWriter; any
     * other CellHtmlWriter raises ClassCastException.
     */
    @Override
    protected void doElse(CellHtmlWriter viewCellWriter, Calculator tmpCal) {
        ((ViewCellWriter) viewCellWriter).dealWithAllTreeNodeRelation(tmpCal);
    }

    @Override
    protected HTMLWriter getHtmlWriterInstance(PrintWriter pw) {
        // The PrintWriter argument is ignored, because output is collected in the Tag tree that
        // writeSheetHtml writes to pw at the end.
        return new TreeHTMLWriter();
    }

    /**
     * Square-and-multiply by recursion: an even exponent squares the base and halves, an odd one
     * peels off one factor. Worked: modPow16(3, 4, 5) becomes modPow16(4, 2, 5), then modPow16(1,
     * 1, 5), giving 1, which matches 81 mod 5. Each operand is reduced below mod first, so every
     * product stays under mod squared, well within a long for these moduli.
     */
    private static long modPow16(long a, long pow, long mod) {
        a %= mod;
        if (pow == 0) return 1;
        if (pow == 1) return a;
        if (pow % 2 == 0) return (modPow16(a * a % mod, pow / 2, mod)) % mod;
        else if (pow % 2 == 1) return ((a * modPow16(a, pow - 1, mod)) % mod);
        else return 0;
    }

    /**
     * 校验许可证类型，且其签名须与当前时间相符.
     */
    private static void verifyLicense() {
        // Passes only if the license object is exactly FineLicense or TrailLicense from
        // FineAssist's class loader. Its signature, raised to a fixed power modulo a fixed
        // modulus, must also equal the current epoch second modulo 20000000.
        License license = FRCoreContext.getLicense();
        Class fineLicenseClass = null, trailLicenseClass = null;
        try {
            // If a class fails to load, its reference stays null, which no license class equals,
            // so only a class that loads can pass the identity test below.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        // Classes are compared by identity, so a subclass, or a class with the same name from
        // another loader, is rejected.
        if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }


        long raw = license.signature();
        long code = modPow16(raw, 4922443L, 27578387L);
        // Worked: 123456789 ms is 123456 s, and 123456 mod 20000000 is 123456. The code must equal
        // that value in that very second, so the result depends on the clock at class
        // initialization.
        long calc = (System.currentTimeMillis() / 1000L) % 20000000L;
        if (calc != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + raw + "}.");
    }


    /**
     * FineAssist 定义 signature 和 method字节码 state 相关.
     */
    private static void verifyFineAssist() {
        int modifier = 0;
        try {
            // A null parameter-type array looks up the no-argument signature method. If it is
            // absent, the NoSuchMethodException is rethrown wrapped in a RuntimeException.
            modifier = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // 256 is the Modifier.NATIVE bit, so this holds only when signature is declared native.
        boolean isOk = ((modifier & 256) != 0);
        // Counts ten-second windows: 123456789 ms gives 12345, and 12345 mod 10000 is 2345.
        long calc = (System.currentTimeMillis() / 10000L) % 10000L;

        long raw = FineAssist.signature();

        long code = modPow16(raw, 17690435L, 26693207L);

        // Both conditions must hold; otherwise the exception message carries the computed code and
        // the raw signature.
        if (isOk && calc == code) {
          return;
        }
        throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.");
    }
}
