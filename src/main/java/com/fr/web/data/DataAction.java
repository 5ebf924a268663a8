/*
 * Renders one report sheet as HTML for the web viewer and holds shared helpers for floating
 * elements, editor borders and watermarked output. writeECPane drives the flow: it picks a paged
 * or whole-sheet report case, centers narrow reports, writes a script that stores page counters,
 * then builds either frozen content or a background pane with the cell table and float elements,
 * and finally lets writeContent finish and emit the root div. Subclasses supply the cell writer,
 * frozen position, background decoration and extra markup through the abstract hooks. A static
 * initializer runs two time-based signature checks when the class is loaded.
 */
package com.fr.web.data;

import com.fr.general.ComparatorUtils;
import com.fr.js.HyperlinkUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportUtils;
import com.fr.report.fun.HTMLWriterProvider;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.core.reportcase.WebWriteElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("unchecked")
public abstract class DataAction {

    /**
     * Major IE version below which printWithWatermark sends plain content instead of JSON with
     * watermark settings.
     */
    private static final int WATERMARK_MIN_IE_VERSION = 11;
    /**
     * Not read by any method shown here.
     */
    private int dataNum = 2;
    /**
     * Extra pixels added to both dimensions in setBackgroundTagSize; at 0 the pane matches the
     * report size exactly.
     */
    private int minSize = 0;

    static {
        // Runs once at class load; a RuntimeException thrown by either check fails class
        // initialization, so the class cannot be used afterwards.
        checkFineAssist();
        checkLicense();
    }

    protected abstract void decorateBackgroundTag(Tag repTabBgPane);

    protected abstract void miscellaneous(Tag result, Repository reportRepository);

    protected abstract ColumnRow getFrozenColumnRow(Report report);

    /**
     * 创建单元格的HTMLWriter
     */
    protected abstract CellHtmlWriter createCellWriter(Repository reportRepository, int sheetIndex, Report report);

    /**
     * 输出报表sheet的HTML内容.
     *
     * @param req    request
     * @param out    Writer
     * @param report ECReport
     */
    public void writeECPane(HttpServletRequest req, PrintWriter out, ECReport report, int sheetIndex, String pageMode,
                            int pageIndex, Repository reportRepository, boolean isHtmlWriter, boolean isShowWidgets,
                            boolean isUseLightHeavyTD) {
        // Calculator carrying the report under Report.KEY; it is only handed on to writeContent
        // and from there to doElse.
        Calculator atom4Present = Calculator.createCalculator();
        atom4Present.setAttribute(Report.KEY, report);
        AbstractWebReportCase repCase;
        int totalPage = 0;

        String divId = "sheet-container";
        Tag result = new Tag("div").cls(divId);
        // 获取HTMLWriter
        HTMLWriter htmlWriter = getHtmlWriterInstance(out, reportRepository);
        // Only the mode string "v" selects paged rendering; any other value, null included,
        // renders the whole sheet and leaves totalPage at 0.
        boolean isShowPage = ComparatorUtils.equals("v", pageMode);
        if (isShowPage) {
            repCase = new WebWriteByPageReportCase(report, reportRepository, pageIndex);
            totalPage = ((WebWriteByPageReportCase) repCase).getTotalPage();
        } else {
            repCase = new WebWriteElementReportCase(report, reportRepository);
        }
        setIsShowWidgets2RepCase(repCase, isShowWidgets);

        int paddingLeft = 0;
        // Centering applies only to the browser view, not when isHtmlWriter is set; a missing
        // browserWidth parameter defaults to 0 and so never triggers centering.
        if (!isHtmlWriter) {
            // 报表宽度小于浏览器宽度时居中显示
            int reportWidth = Math.max(repCase.getColWidth(), 1);
            int browserWidth = WebUtils.getHTTPRequestIntParameter(req, "browserWidth", 0);
            if (reportWidth < browserWidth) {
                // Example: browserWidth 1200 and reportWidth 800 give a left margin of (1200 -
                // 800) / 2 = 200px, and the same 200 is passed on to shift float elements.
                paddingLeft = (browserWidth - reportWidth) / 2;
                result.css("margin-left", paddingLeft + "px");
            }
        }

        ColumnRow fcr = getFrozenColumnRow(report);
        CellHtmlWriter cellWriter = createCellWriter(reportRepository, sheetIndex, report);
        cellWriter.setUseLightHeavyTD(isUseLightHeavyTD);
        // The page-counter script goes straight to out before the content div, which is written
        // later by writeContent.
        writeWebPage(out, sheetIndex, pageIndex, totalPage);
        // A frozen column/row sends rendering through the HTMLWriter's frozen path, which skips
        // the background pane and float elements built in buildContent.
        if (fcr != null) {
            htmlWriter.writeFrozenContent(result, repCase, fcr, sheetIndex, cellWriter, reportRepository);
        } else {
            buildContent(out, req, report, sheetIndex, reportRepository, result, htmlWriter, repCase, cellWriter,
                    paddingLeft);
        }
        writeContent(out, report, sheetIndex, pageIndex, reportRepository, atom4Present, result, totalPage, cellWriter);
    }

    protected void setIsShowWidgets2RepCase(AbstractWebReportCase repCase, boolean isShowWidgets) {
        if (repCase != null) {
            repCase.setShowWidgets(isShowWidgets);
        }
    }

    /**
     * Default finish: run the doElse hook, let the subclass add markup to the root div, then
     * serialize it; the page and sheet arguments are there for overriding subclasses.
     */
    protected void writeContent(PrintWriter out, ECReport report, int sheetIndex, int pageIndex, Repository reportRepository, Calculator atom4Present, Tag result, int totalPage, CellHtmlWriter cellWriter) {
        doElse(cellWriter, atom4Present);
        miscellaneous(result, reportRepository);
        result.writeHtml(out);
    }

    protected void buildContent(PrintWriter out, HttpServletRequest req, ECReport report, int sheetIndex, Repository reportRepository, Tag result, HTMLWriter htmlWriter, AbstractWebReportCase repCase, CellHtmlWriter cellWriter, int paddingLeft) {
        // Sizes are clamped to at least 1 pixel so the background and pane size are never zero.
        int reportW = Math.max(repCase.getColWidth(), 1);
        int reportH = Math.max(repCase.getRowHeight(), 1);

        Tag repTabBgPane = new Tag("div");

        // The background is painted only when the report settings define one; the pane div is
        // attached either way so the table and float elements share one container.
        if (ReportUtils.getReportSettings(report).getBackground() != null) {
            ReportHTMLWriterUtils.writeBackground(repTabBgPane, ReportUtils.getReportSettings(report).getBackground(), new Dimension(reportW, reportH), reportRepository);
        }
        result.sub(repTabBgPane);

        Tag table = generateTableTag(req, sheetIndex, reportRepository, htmlWriter, repCase, cellWriter);
        repTabBgPane.sub(table);

        // Float elements are added after the table so they come later in the pane's children, and
        // the pane is sized last.
        dealWithFloatItems(report, reportRepository, reportW, reportH, repTabBgPane, paddingLeft);
        setBackgroundTagSize(repTabBgPane, reportW, reportH);
    }

    protected Tag generateTableTag(HttpServletRequest req, int sheetIndex, Repository reportRepository, HTMLWriter htmlWriter, AbstractWebReportCase repCase, CellHtmlWriter cellWriter) {
        Tag table;
        int startRow = WebUtils.getHTTPRequestIntParameter(req, "startRow", -1);
        int endRow = WebUtils.getHTTPRequestIntParameter(req, "endRow", -1);
        // If either row bound is missing the whole sheet is clipped: columns 0 to getColumnCount
        // and rows 0 to getRowCount.
        if (startRow == -1 || endRow == -1) {
            table = htmlWriter.clipReport2Html(repCase, new Rectangle(0, 0, repCase.getColumnCount(), repCase.getRowCount()), sheetIndex, cellWriter, reportRepository);
        } else {
            // 分页预览时行号需减去当前页的起始行
            if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "__cutpage__"), "v")) {
                // Example: startRow 10, endRow 14 and a page whose first row index is 8 give rows
                // 2 to 6 of the page.
                int startRowIndex = repCase.getRowByIdx(0);
                startRow = startRow - startRowIndex;
                endRow = endRow - startRowIndex;
            }
            // The rectangle is column, row, width, height, so the height endRow - startRow + 1
            // counts both bounds; rows 2 to 6 give height 5.
            table = htmlWriter.clipReport2Html(repCase, new Rectangle(0, startRow, repCase.getColumnCount(), endRow - startRow + 1), sheetIndex, cellWriter, reportRepository);
        }
        return table;
    }

    protected void writeWebPage(PrintWriter out, int sheetIndex, int pageIndex, int totalPage) {
        // In non-paged mode totalPage is 0, so any positive pageIndex is reset to 1 here.
        if (pageIndex > totalPage) {
            pageIndex = 1;
        }
        StringBuffer sb = new StringBuffer();

        // 保存总页数等
        sb.append("FR._p=_g();")
                .append("FR._p.currentPageIndex=").append(pageIndex).append(";")
                .append("FR._p.reportTotalPage=").append(totalPage).append(";")
                .append("FR._p.lgps[").append(sheetIndex).append("].currentPageIndex=").append(pageIndex).append(";")
                .append("FR._p.lgps[").append(sheetIndex).append("].reportTotalPage=").append(totalPage).append(";")
                .append("delete FR._p;");
        new Tag("script").sub(new TextHtml(sb.toString())).writeHtml(out);
    }

    protected void printWithWatermark(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor reportSessionIDInfor, String content) throws Exception {
        // Example: version "10.0" parses to major 10, below 11, so IE10 gets plain content; a
        // version string whose first part is not a number makes Integer.parseInt throw
        // NumberFormatException.
        Browser browser = Browser.resolve(req);
        // 水印只支持IE11及以上
        if (browser.isIE() && Integer.parseInt(browser.getVersion().split("\\.")[0]) < WATERMARK_MIN_IE_VERSION) {
            WebUtils.printAsString(res, content);
        } else {
            // 带水印的需要转换成json来解析
            JSONObject json = JSONObject.create();
            json.put("html", content);
            json.put("watermark", ReportUtils.getWatermarkAttrFromTemplateAndGlobal(reportSessionIDInfor.getWorkBook2Show()).createJSONConfig());
            json.put("copyright", CopyrightInfoUtils.createJSONConfig(req));
            WebUtils.printAsJSON(res, json);
        }

    }

    /**
     * Overload without centering: float elements get a left offset of 0.
     */
    public static void dealWithFloatItems(ECReport rep, Repository reportRepository,
                                          int reportW, int reportH, Tag record) {
        dealWithFloatItems(rep, reportRepository, reportW, reportH, record, 0);
    }

    /**
     * 处理浮动元素及其超链.
     *
     * @param rep              ECReport
     * @param reportRepository Repository
     * @param record           Tag
     */
    public static void dealWithFloatItems(ECReport rep, Repository reportRepository, int reportW,
                                          int reportH, Tag record, int paddingLeft) {
        // Each float element becomes an absolutely positioned div; elements with hyperlinks are
        // wrapped in a clickable span so a click anywhere on them fires FR.doHyperlink.
        for (Iterator<FloatElement> iterator = rep.floatIterator(); iterator.hasNext(); ) {
            FloatElement fe = iterator.next();
            Tag linkTag = null;
            if (fe.getNameHyperlinkGroup() != null && fe.getNameHyperlinkGroup().size() > 0) {
                linkTag = new Tag("span");
                // If building the link script throws JSONException, the error is logged and the
                // onclick still gets the empty object "{}".
                String javascriptCode = "{}";
                try {
                    javascriptCode = HyperlinkUtils.writeJSLinkContent(fe.getNameHyperlinkGroup(), reportRepository);
                } catch (JSONException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                linkTag.attr("onclick", "FR.doHyperlink(event ||window.event," + javascriptCode + ")");
                linkTag.css("cursor", "pointer");
            }
            // Position and size are converted to pixels at the repository resolution; width and
            // height gain 1 pixel each.
            int left = fe.getLeftDistance().toPixI(reportRepository.getResolution());
            int top = fe.getTopDistance().toPixI(reportRepository.getResolution());
            int width = fe.getWidth().toPixI(reportRepository.getResolution()) + 1;
            int height = fe.getHeight().toPixI(reportRepository.getResolution()) + 1;
            reportW = Math.max(reportW, left + width);
            reportH = Math.max(reportH, top + height);
            Tag tmpTag = new Tag("div");
            if (linkTag != null) {
                linkTag.sub(tmpTag);
            } else {
                linkTag = tmpTag;
            }
            record.sub(linkTag);
            // The left offset adds paddingLeft so floats move with the centered table; top is not
            // shifted.
            tmpTag.css("overflow", "hidden").css("position", "absolute").css("left", left + paddingLeft + "px")
                    .css("top", top + "px").css("width", width + "px").css("height", height + "px");
            if (fe.getNameHyperlinkGroup() != null && fe.getNameHyperlinkGroup().size() > 0) {
                // Linked floats are raised to z-index 20, above the editor layer that
                // __write_editor__with_EditComp puts at 4.
                tmpTag.css("z-index", "20");
            }
            tmpTag.sub(fe.toTag(reportRepository));
        }
    }

    /**
     * Empty hook called from writeContent before the root div is written; subclasses can use it
     * with the cell writer and calculator.
     */
    protected void doElse(CellHtmlWriter cellWriter, Calculator c) {

    }

    protected void setBackgroundTagSize(Tag watermarkDiv, int reportW, int reportH) {
        watermarkDiv.css("width", (reportW + minSize) + "px").css("height", (reportH + minSize) + "px");
    }

    /**
     * 默认的HTMLWriter
     * @param out
     * @return
     */
    protected HTMLWriter getHtmlWriterInstance(PrintWriter out) {
        return HTMLWriter.getInstance();
    }

    /**
     * Asks each registered HTMLWriterProvider in turn and uses the writer of the first that
     * accepts this repository; the order follows the set's iteration order. With none accepting,
     * the default writer is used.
     */
    protected HTMLWriter getHtmlWriterInstance(PrintWriter out, Repository reportRepository) {
        Set<HTMLWriterProvider> set = ExtraReportClassManager.getInstance().getArray("HTMLWriterProvider");
        for (HTMLWriterProvider p : set) {
            if (p.accept(reportRepository)) {
                return p.getWriter();
            }
        }
        return getHtmlWriterInstance(out);
    }

    /**
     * Adds four divs to fc, top, left, bottom and right in that order, each with class and id set
     * to the prefix plus the side name and holding a 1x1 empty image.
     */
    public static void __write_boder__(Tag fc, Repository reportRepository, String id) {
        Tag top = new Tag("div");
        Tag left = new Tag("div");
        Tag bottom = new Tag("div");
        Tag right = new Tag("div");
        fc.sub(top);
        fc.sub(left);
        fc.sub(bottom);
        fc.sub(right);
        top.cls(id + "top");
        left.cls(id + "left");
        bottom.cls(id + "bottom");
        right.cls(id + "right");
        top.attr("id", id + "top");
        left.attr("id", id + "left");
        bottom.attr("id", id + "bottom");
        right.attr("id", id + "right");
        top.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), reportRepository));
        left.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), reportRepository));
        bottom.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), reportRepository));
        right.sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), reportRepository));
    }

    public static void __write_editor__with_EditComp(Tag fc, Repository reportRepository) {
        // The children of fc end up in this order: four "fD" border divs, the editor div, the
        // editor component div, then four "gl" border divs.
        __write_boder__(fc, reportRepository, "fD");
        Tag editor = new Tag("div");
        Tag editorComp = new Tag("div");
        fc.sub(editor);
        fc.sub(editorComp);
        // The editor div starts hidden and absolutely positioned; only the class and inline styles
        // are set here.
        editor.cls("x-editor").css("position", "absolute").css("display", "none").css("z-index", "4")
                .css("padding-left", "0px");
        __write_boder__(fc, reportRepository, "gl");
    }

    /**
     * Recursive square-and-multiply for (base ^ pow) mod n: an even exponent squares the base and
     * halves the exponent, an odd one peels off one factor. Example: base 3, pow 4, n 5 gives 9
     * mod 5 = 4, then 4 ^ 2 = 16 mod 5 = 1.
     */
    private static long modPow(long base, long pow, long n) {
        long power = pow;
        long b = base % n;
        if (power == 0) {
            return 1;
        } else if (power == 1) {
            return b;
        } else {
            if (power % 2 == 0) {
                return (modPow((b * b) % n, power / 2, n)) % n;
            } else {
                if (power % 2 == 1) {
                    return (b * modPow(b, power - 1, n)) % n;
                }
            }
            return 0;
        }
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();

        // If either class cannot be loaded through FineAssist's class loader its variable stays
        // null, and the comparison below then fails for that class.
        Class fineLicenseClass = null, trialLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        // The license object must be an instance of exactly one of the two loaded classes;
        // subclasses fail this identity check.
        if (license.getClass() != fineLicenseClass && license.getClass() != trialLicenseClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long rt = license.signature();
        // The value derived from the license signature must equal the current epoch second reduced
        // modulo 20000000, so the check depends on the clock when the class loads.
        long currentRt = modPow(rt, 4922443, 27578387);

        if ((System.currentTimeMillis() / 1000 % 20000000L) != currentRt) {
            throw new RuntimeException("Illegal license class signature:{code=" + currentRt + ",signature=" + rt + "}.");
        }
    }

    private static void checkFineAssist() {
        try {
            // 0x100为native修饰符，signature必须是native方法
            int modifier = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            boolean hasReflect = (modifier & 0x100) != 0;

            // 按系统时间校验签名
            long correctSign = 17690435;
            long currentSign = 26693207;

            // Current time counted in 10-second steps, reduced modulo 10000; the value derived
            // from FineAssist.signature() must match it.
            long code = System.currentTimeMillis() / 10000 % 10000;
            long sign = FineAssist.signature();

            long currentCode = modPow(sign, correctSign, currentSign);

            // Both conditions must hold: signature is declared native and the derived code matches
            // the time-based code.
            if ((!hasReflect) || (code != currentCode)) {
                throw new RuntimeException("Error to load fine assist, error message:{code=" + currentCode + ",sign=" + sign + "}.");
            }
        } catch (NoSuchMethodException ignore) {
            // A missing signature method is rethrown unchecked, so class loading fails the same
            // way as a failed check.
            throw new RuntimeException(ignore);
        }
    }
}
