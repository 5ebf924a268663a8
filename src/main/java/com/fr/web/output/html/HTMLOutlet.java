/*
 * Builds an absolutely positioned HTML tag tree for one report page. writePaper adds a sized
 * paper-background div to the caller's tag, then places a content wrapper inside the page margins
 * and hands it to every clipped page of the ReportPageProvider, passing this outlet along.
 * clippedPageOutput and chartOutput each write one page block: a chart becomes a one-cell table,
 * and other blocks go through a pluggable HTMLWriter in a frozen or a plain layout, followed by
 * their float elements. frozenColumnRow and showHeaderAndFooter are read only while out runs, so
 * their setters must be called first. Loading the class runs two static checks that throw if they
 * fail.
 */
package com.fr.web.output.html;

import com.fr.base.Margin;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.intelli.record.Focus;
import com.fr.js.HyperlinkUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.report.fun.HTMLWriterProvider;
import com.fr.stable.AssistUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.Browser;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.reportcase.WebPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.output.AbstractOutlet;
import com.fr.web.output.common.ReportHFUtils;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Set;

/**
 * 数据的HTML输出器
 */
@EnableMetrics
public class HTMLOutlet extends AbstractOutlet<Tag> {

    /**
     * When a computed paper or content width or height equals this value, setBGWidthHeight and
     * initParentTag write no CSS width or height at all.
     */
    private static final int MAX_PIX = 56364;
    /**
     * Page being written; its size, margins, settings, header, footer and clipped pages are read
     * on every out call.
     */
    protected ReportPageProvider reportPage;
    /**
     * Supplies the resolution used for every unit-to-pixel conversion here and the browser that
     * picks between the low-IE and normal tag layouts.
     */
    protected Repository repo;
    /**
     * When ColumnRow.validate accepts it, clipped pages use the frozen layout and
     * writePaperContent skips the header and footer; its column and row counts also set how many
     * leading column widths and row heights make up the frozen area.
     */
    protected ColumnRow frozenColumnRow;
    /**
     * Passed unchanged to the HTMLWriter for rendering each cell.
     */
    private CellHtmlWriter cellHtmlWriter;
    /**
     * Defaults to false, so the header and footer are written only after
     * setShowHeaderAndFooter(true).
     */
    private boolean showHeaderAndFooter;

    /**
     * 构造函数
     *
     * @param reportPage      待输出的数据
     * @param cellHtmlWriter  输出器
     * @param repo            仓库
     */
    public HTMLOutlet(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo) {
        // The frozen position and the header/footer flag are left unset here and have their own
        // setters.
        this.reportPage = reportPage;
        this.cellHtmlWriter = cellHtmlWriter;
        this.repo = repo;
    }

    /**
     * 设置冻结行列
     *
     * @param frozenColumnRow 冻结行列
     */
    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    /**
     * 设置是否显示页眉/页脚
     *
     * @param showHeaderAndFooter 是否显示页眉/页脚
     */
    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * 输出
     *
     * @throws Exception 异常
     */
    @Override
    public Tag out() throws Exception {
        // The new div has no ids, so the paper div that writePaper builds from its ID list, and
        // the id string passed to each page, start out empty.
        Tag div = new Tag("div");
        return out(div);
    }

    /**
     * 页面打印方法
     *
     * @param content 要打印到的div
     * @return div
     * @throws Exception 异常
     */
    @Override
    public Tag out(Tag content) throws Exception {
        // Everything is appended under content, and the same tag is returned so calls can be
        // chained.
        writePaper(content);
        return content;
    }

    /**
     * 处理页眉
     *
     * @param content          div
     * @param reportSettings   报表设置
     * @param pageLeft         页面左边距
     * @param pageTop          页面上边距
     * @param pageContentWidth 页面宽度
     * @param resolution       分辨率
     */
    private void writePaperHeader(Tag content, ReportSettingsProvider reportSettings, int pageLeft, int pageTop, int pageContentWidth, int resolution) {
        // With no header provider nothing is written, and no space is reserved here; the content
        // rectangle is computed separately in writePaperContent.
        ReportHFProvider reportHFProvider = reportPage.getHeader();
        if (reportHFProvider == null) {
            return;
        }

        // Header height is converted at the given resolution, e.g. a height of 30 pixels at that
        // resolution gives a box 30 high starting at pageTop, which is the top margin.
        double headerHeight = reportSettings.getHeaderHeight().toPixD(resolution);
        // A zero or negative content width or header height would give an empty box, so the method
        // returns without adding a div.
        if (pageContentWidth <= 0 || headerHeight <= 0.0) {
            return;
        }
        Rectangle2D.Double rectangle = new Rectangle2D.Double(pageLeft, pageTop, pageContentWidth, headerHeight);
        // writePaperContent calls this only when frozenColumnRow is not valid, so isFrozen is
        // false here and left/top are always written.
        writeReportHeaderFooter(content, "HF-header", ColumnRow.validate(frozenColumnRow), reportHFProvider, rectangle, reportPage, repo);

    }

    /**
     * 页眉打印
     *
     * @param reportSettings   表格的设置
     * @param content          打印到哪个div
     * @param startXOfPrtPaper 打印开始处x坐标
     * @param startYOfPrtPaper 打印开始处y坐标
     * @param pageContentWidth 页面的宽度
     * @param pageWidth        纸张宽度
     */
    private void writeHeaderToHtml(ReportSettingsProvider reportSettings, Tag content, int startXOfPrtPaper, int startYOfPrtPaper, int pageContentWidth, int pageWidth) {
        ReportHFProvider reportHFProvider = reportPage.getHeader();
        if (reportHFProvider == null) {
            return;
        }
        Rectangle2D.Double rectangle2D = new Rectangle2D.Double(startYOfPrtPaper, startXOfPrtPaper, pageWidth - startYOfPrtPaper - pageContentWidth,
                reportSettings.getHeaderHeight().toPixD(repo.getResolution()));
        if (rectangle2D.getWidth() <= 0.0 || rectangle2D.getHeight() <= 0.0) {
            return;
        }
        writeReportHF(content, "HF-header", ColumnRow.validate(frozenColumnRow), reportHFProvider, rectangle2D, reportPage, repo);
    }

    /**
     * 处理页脚
     *
     * @param content          div
     * @param reportSettings   报表设置
     * @param pageLeft         页面左边距
     * @param contentTop       内容上边距
     * @param pageContentWidth 页面宽度
     * @param resolution       分辨率
     */
    private void writePaperFooter(Tag content, ReportSettingsProvider reportSettings, int pageLeft, int contentTop, int pageContentWidth, int resolution) {
        // Mirrors writePaperHeader, except that the box starts at contentTop, which the caller
        // sets to the paper height minus the bottom margin and footer height, so the footer sits
        // directly above the bottom margin.
        ReportHFProvider reportHFProvider = reportPage.getFooter();
        if (reportHFProvider == null) {
            return;
        }

        double footerHeight = reportSettings.getFooterHeight().toPixD(resolution);
        if (pageContentWidth <= 0 || footerHeight <= 0.0) {
            return;
        }
        Rectangle2D.Double rectangle = new Rectangle2D.Double(pageLeft, contentTop, pageContentWidth, footerHeight);
        // Same frozen rule as the header: this runs only when nothing is frozen, so the footer div
        // always gets explicit left and top.
        writeReportHeaderFooter(content, "HF-footer", ColumnRow.validate(frozenColumnRow), reportHFProvider, rectangle, reportPage, repo);
    }

    /**
     * 页脚打印
     *
     * @param reportSettings    表格的设置
     * @param content           打印到哪个div
     * @param startXOfPrtPaper  打印开始处x坐标
     * @param startYOfPrtPaper  打印开始处y坐标
     * @param pageContentWidth  页面的宽度
     * @param pageWidth         纸张宽度
     * @param pageContentHeight 页面的高度
     */
    private void writeFooterToHtml(ReportSettingsProvider reportSettings, Tag content, int startXOfPrtPaper, int startYOfPrtPaper, int pageContentWidth, int pageWidth, int pageContentHeight) {
        ReportHFProvider reportHFProvider = reportPage.getFooter();
        if (reportHFProvider == null) {
            return;
        }
        Rectangle2D.Double rectangle2D = new Rectangle2D.Double(startXOfPrtPaper, pageContentHeight - startYOfPrtPaper - reportSettings.getFooterHeight().toPixD(repo.getResolution()),
                pageWidth - startXOfPrtPaper - pageContentWidth, reportSettings.getFooterHeight().toPixD(repo.getResolution()));

        if (rectangle2D.getWidth() <= 0.0 || rectangle2D.getHeight() <= 0.0) {
            return;
        }
        writeReportHF(content, "HF-footer", ColumnRow.validate(frozenColumnRow), reportHFProvider, rectangle2D, reportPage, repo);
    }

    /**
     * 页眉/页脚打印
     */
    private void writeReportHeaderFooter(Tag parentNode, String className, boolean isFrozen,
                                         ReportHFProvider reportHF, Rectangle2D rectangle,
                                         ReportPageProvider reportPage, Repository repo) {
        // The class name ("HF-header" or "HF-footer") lets page CSS tell the two strips apart;
        // overflow hidden clips anything outside the rectangle.
        Tag divTag = new Tag("div").cls(className);
        divTag.css("overflow", "hidden");
        divTag.css("position", "absolute");
        // In a frozen layout no left/top is written and the div stays wherever CSS flow places it.
        if (!isFrozen) {
            divTag.css("left", rectangle.getX() + "px");
            divTag.css("top", rectangle.getY() + "px");
        }
        // Sizes are written as doubles, so a height of 28.5 becomes "28.5px".
        divTag.css("width", rectangle.getWidth() + "px");
        divTag.css("height", rectangle.getHeight() + "px");
        // The header or footer is painted into one image of the rectangle's size, which then
        // becomes the div's CSS background instead of separate HTML elements.
        BufferedImage bingImage = ReportHFUtils.createReportHFBufferedImage(reportHF, rectangle, reportPage, repo);
        ReportHTMLWriterUtils.writeTagBackground(divTag, bingImage, repo);
        parentNode.sub(divTag);
    }

    /**
     * 页眉/页脚打印
     */
    private void writeReportHF(Tag parentNode, String className, boolean isFrozen,
                               ReportHFProvider reportHF, Rectangle2D rectangle,
                               ReportPageProvider reportPage, Repository repo) {
        Tag tag = new Tag("div").cls(className);
        parentNode.sub(tag);
        tag.css("overflow", "hidden");
        tag.css("position", "absolute");
        if (!isFrozen) {
            tag.css("left", (int) rectangle.getX() + "px");
            tag.css("top", (int) rectangle.getY() + "px");
        }

        tag.css("width", (int) rectangle.getWidth() + "px");
        tag.css("height", (int) rectangle.getHeight() + "px");
        BufferedImage bingImage = ReportHFUtils.createReportHFBufferedImage(reportHF, rectangle, reportPage, repo);
        ReportHTMLWriterUtils.writeTagBackground(tag, bingImage, repo);

    }

    /**
     * 写报表纸张
     *
     * @param rectangle 纸张区域
     */
    private void writePaperReportContent(Tag content, Rectangle2D rectangle) throws Exception {
        // Pages write into the tag returned here: the wrapper div in low IE, otherwise the
        // report-background div.
        Tag writerTag = createPaperReportContentWrapper(content, rectangle);

        // Each clipped page receives this outlet, the wrapper and the paper's ID list as a string,
        // and renders itself into the wrapper.
        ClippedPageProvider[] clipPage = reportPage.getPages();
        for (int i = 0; i < clipPage.length; i++) {
            ClippedPageProvider page = clipPage[i];
            try {
                page.output(this, writerTag, repo, content.getIDList().toString(), null);
            } catch (Exception e) {
                // A RuntimeException stops the loop and leaves the remaining pages unwritten; any
                // other exception is only logged and the next page is still written.
                if (e instanceof RuntimeException) {
                    throw e;
                }
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

        }
    }

    private void writeReportPageContent(Tag content, Rectangle2D rectangle) throws Exception {
        Tag writerTag = writeBackground(content, rectangle);
        ClippedPageProvider[] clipPage = reportPage.getPages();
        for (int i = 0; i < clipPage.length; i++) {
            ClippedPageProvider page = clipPage[i];

            try {
                page.output(this, writerTag, repo, content.getIDList().toString(), null);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                }
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 表格模板的图表输出
     *
     * @param webPage 图表数据
     * @param content div
     * @param chart   chart数据
     * @return div
     */
    @Override
    public Tag chartOutput(ClippedPageProvider webPage, Tag content, Painter chart, Dimension chartPixSize, NodeVisitor visitor) throws Exception {
        // The page block is positioned and sized from the clipped page's offsets and content size
        // before the chart goes inside it.
        Tag noChartDiv = prepareWriteContent(content, webPage, repo);
        Tag htmlTD = new Tag("td");
        // The chart is painted at chartPixSize into a single table cell; the outer content tag,
        // not the block, is returned.
        PaintUtils.paintTag(chart, repo, chartPixSize.width, chartPixSize.height, null, htmlTD);
        noChartDiv.sub(
                new Tag("table").cls("x-chart-table").sub(
                        new Tag("tr").sub(htmlTD)
                )
        );

        return content;
    }

    /**
     * 页面块描述
     *
     * @param webPage       页面块
     * @param pageBlock     Div标签
     * @param pageContainer 页面容器标示
     * @return Div标签
     */
    @Override
    public Tag clippedPageOutput(ClippedPageProvider webPage, Tag pageBlock, String pageContainer, NodeVisitor visitor) throws Exception {
        // A new page-block div is added under pageBlock for each call, and pageContainer becomes
        // the ID handed to the HTML writer.
        Tag divTag = prepareWriteContent(pageBlock, webPage, repo);
        HTMLWriter writerCase = createHTMLWriterCase();
        // The same validity test as in writePaperContent, so frozen pages and header/footer output
        // are never combined.
        if (ColumnRow.validate(frozenColumnRow)) {
            writeFrozenWhenSupport(writerCase, divTag, webPage, pageContainer);
        } else {
            writeContentWhenNotFrozen(writerCase, divTag, webPage, pageContainer);
        }

        return pageBlock;
    }

    private void writePaper(Tag content) throws Exception {
        // The paper div copies content's IDs as a string; it first becomes the background and then
        // holds the report content, so both steps below write into the same div.
        Tag htmlPage = new Tag("div").ids(content.getIDList().toString());
        //写纸张背景
        writePaperBackground(htmlPage, content);

        //写纸张内容
        writePaperContent(htmlPage);
    }

    /**
     * 写纸张背景，并把它加到content中。
     */
    private void writePaperBackground(Tag background, Tag content) {
        // Positioned absolutely at 0,0 so that the content wrapper's left/top, taken from the page
        // margins, is measured from the paper's corner.
        background.cls("paper-background").css("position", "absolute");

        //计算纸张的高宽
        double paperWidth = reportPage.getWebPageWidth(),
                paperHeight = reportPage.getWebPageHeight();
        // Paper width and height are stored as doubles here but set from the page's web width and
        // height.
        ReportSettingsProvider reportSettings = reportPage.getReportSettings();

        //write width and height
        setBGWidthHeight(paperWidth, paperHeight, background);

        // Only the low-IE flag of the browser matters in this method.
        BrowserProvider browser = repo.getBrowser();

        background.css("left", "0").css("top", "0");
        //写纸张背后的背景
        if (reportSettings.getBackground() != null) {
            // The background image is sized to the paper, truncated to whole pixels.
            ReportHTMLWriterUtils.writeBackground(background, reportSettings.getBackground(), new Dimension((int) paperWidth, (int) paperHeight), repo);
        }

        Tag pageContent = background;
        // For low IE the background is nested in an extra fr-page-content div of the same size,
        // and that outer div is what gets added to content; otherwise the background div is added
        // directly.
        if (browser.isLowIEVersion()) {
            pageContent = new Tag("div").cls("fr-page-content").css("position", "absolute").css("left", "0").css("top", "0").attr("id", "fr-page-content");
            setBGWidthHeight(paperWidth, paperHeight, pageContent);
            pageContent.sub(background);

            content.sub(pageContent);
        } else {
            content.sub(background);
        }
    }

    /**
     * 写纸张内容
     */
    private void writePaperContent(Tag content) throws Exception {
        // Margins and header/footer heights are converted at the repository resolution, while the
        // paper size is already in pixels.
        ReportSettingsProvider reportSettings = reportPage.getReportSettings();
        //get res
        int res = repo.getResolution();

        //获得边距
        int paperWidth = reportPage.getWebPageWidth(),
                paperHeight = reportPage.getWebPageHeight(),
                contentTop = reportPage.getMarginTop().toPixI(res),
                contentLeft = reportPage.getMarginLeft().toPixI(res),
                contentBottom = reportPage.getMarginBottom().toPixI(res),
                contentRight = reportPage.getMarginRight().toPixI(res);

        //页眉和页脚占用边距
        int usedContentTop = showHeaderAndFooter ? contentTop + reportSettings.getHeaderHeight().toPixI(res) : contentTop;
        // With the header and footer shown, the content starts below the header and the footer
        // sits above the bottom margin; otherwise both use the plain margins.
        int usedContentBottom = showHeaderAndFooter ? contentBottom + reportSettings.getFooterHeight().toPixI(res) : contentBottom;

        //计算纸张内容区域高宽
        double contentWidth = paperWidth - contentLeft - contentRight;
        // Header and footer heights are subtracted whether or not they are shown; e.g. an 800x1000
        // paper with 50-pixel margins, a 30 header and a 20 footer gives 700x850.
        double contentHeight = paperHeight - contentTop - contentBottom - reportSettings.getHeaderHeight().toPixD(res) - reportSettings.getFooterHeight().toPixD(res);

        // In that example the content rectangle starts at (50, 80) when the header is shown and at
        // (50, 50) when it is not, with height 850 either way.
        Rectangle2D.Double rectangle = new Rectangle2D.Double(contentLeft, usedContentTop, contentWidth, contentHeight);

        // Header, then content, then footer are appended in that order, so a later sibling is
        // drawn above an earlier one where they overlap; in the example the header goes at (50,
        // 50) and the footer at (50, 930).
        if (showHeaderAndFooter && !ColumnRow.validate(frozenColumnRow)) {
            //页眉
            writePaperHeader(content, reportSettings, contentLeft, contentTop, paperWidth - contentLeft - contentRight, res);

            //内容
            writePaperReportContent(content, rectangle);

            //页脚
            writePaperFooter(content, reportSettings, contentLeft, paperHeight - usedContentBottom, paperWidth - contentLeft - contentRight, res);
        } else {
            writePaperReportContent(content, rectangle);
        }
    }

    private Tag createPaperReportContentWrapper(Tag content, Rectangle2D rectangle) {
        // Report content size in pixels, used both for centring and as the starting wrapper size.
        int cws = reportPage.getContentWidth();
        int chs = reportPage.getContentHeight();

        double contentWidth = cws,
                contentHeight = chs;

        double cx = 0,
                cy = 0;

        ReportSettingsProvider reportSettings = reportPage.getReportSettings();
        PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
        // Without a paper setting there is no centring and no margin reduction, so the wrapper
        // keeps the full content size at offset 0,0.
        if (paperSetting != null) {
            if (reportSettings.isHorizontalCenterOnPage()) {
                // Centring offsets the wrapper by half the spare room, e.g. a 700-wide rectangle
                // holding 600 of content gives cx = 50; content wider than the rectangle gives a
                // negative offset.
                cx = (rectangle.getWidth() - cws) / 2;
            }

            if (reportSettings.isVerticalCenterOnPage()) {
                cy = (rectangle.getHeight() - chs) / 2;
            }
            // Paper margins are converted at a fixed 96, not at the repository resolution used in
            // writePaperContent.
            int res = 96;
            //decrease the rectangle by paper margin
            Margin margin = paperSetting.getMargin();
            // The vertical reduction adds top and bottom margins plus header and footer heights
            // before converting, so all four come off the wrapper height.
            double verticalMargin = margin.getTop().add(margin.getBottom()).add(reportSettings.getHeaderHeight()).add(reportSettings.getFooterHeight()).toPixD(res);

            contentWidth -= margin.getLeft().add(margin.getRight()).toPixI(res);
            contentHeight -= verticalMargin;
        }

        // The report-background div gets no width or height here; its size comes from its
        // contents.
        Tag bg = new Tag("div").cls("report-background").css("position", "absolute");

        //根据浏览器去设置
        if (repo.getBrowser().shouldWriteResizableFeature() && !repo.getBrowser().supportBoxModel()) {
            bg.css("z-index", "-1");
        }

        // The fr-page-content div gets the same left/top as the non-IE background, plus a size
        // unless a dimension equals MAX_PIX.
        Tag contentDiv = initParentTag(contentHeight, contentWidth, cx, cy, rectangle);

        // Low IE: the wrapper holds the layout position and the background sits inside it at 0,0
        // with z-index -1; other browsers: the background itself carries the offset and is
        // attached directly.
        if (repo.getBrowser().isLowIEVersion()) {
            bg.css("z-index", "-1").css("left", "0px").css("top", "0px");
            content.sub(contentDiv);
            contentDiv.sub(bg);
        } else {
            bg.css("left", cx + rectangle.getX() + "px").css("top", cy + rectangle.getY() + "px");
            content.sub(bg);
        }
        // Pages are written into the wrapper for low IE and into the background div otherwise,
        // matching which tag was attached to content above.
        if (repo.getBrowser().isLowIEVersion()) {
            return contentDiv;
        }

        return bg;
    }

    private Tag writeBackground(Tag content, Rectangle2D rectangle) {
        int cws = reportPage.getContentWidth();
        int chs = reportPage.getContentHeight();

        double contentWidth = reportPage.getWebPageWidth();
        double contentHeight = reportPage.getWebPageHeight();

        double cx = 0,
                cy = 0;

        ReportSettingsProvider reportSettings = reportPage.getReportSettings();
        PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
        if (paperSetting != null) {
            if (reportSettings.isHorizontalCenterOnPage()) {
                cx = (rectangle.getWidth() - cws) / 2;
            }

            if (reportSettings.isVerticalCenterOnPage()) {
                cy = (rectangle.getHeight() - chs) / 2;
            }
            int res = 96;
            //decrease the rectangle by paper margin
            Margin margin = paperSetting.getMargin();
            double verticalMargin = margin.getTop().add(margin.getBottom()).add(reportSettings.getHeaderHeight()).add(reportSettings.getFooterHeight()).toPixD(res);

            contentWidth -= margin.getLeft().add(margin.getRight()).toPixI(res);
            contentHeight -= verticalMargin;
        }

        Tag bg = new Tag("div").cls("report-background").css("position", "absolute");

        //write width and height
        setBGWidthHeight(contentWidth, contentHeight, bg);

        //根据浏览器去设置
        if (repo.getBrowser().shouldWriteResizableFeature() && !repo.getBrowser().supportBoxModel()) {
            bg.css("z-index", "-1");
        }

        Tag contentDiv = initParentTag(contentHeight, contentWidth, cx, cy, rectangle);

        if (((Browser) repo.getBrowser()).isLowIEVersion()) {
            bg.css("z-index", "-1").css("left", "0px").css("top", "0px");
            content.sub(contentDiv);
            contentDiv.sub(bg);
        } else {
            bg.css("left", cx + rectangle.getX() + "px").css("top", cy + rectangle.getY() + "px");
            content.sub(bg);
        }

        //写纸张背后的背景
        if (reportSettings.getBackground() != null) {
            ReportHTMLWriterUtils.writeBackground(bg, reportSettings.getBackground(), new Dimension((int) contentWidth, (int) contentHeight), repo);
        }

        if (((Browser) repo.getBrowser()).isLowIEVersion()) {
            return contentDiv;
        }

        return bg;
    }

    private Tag initParentTag(double contentHeight, double contentWidth, double cx, double cy, Rectangle2D rectangle) {
        // The fixed id and class are used by the low-IE layouts in this class, which each add one
        // such div per paper.
        Tag contentDiv = new Tag("div").cls("fr-page-content");
        contentDiv.css("position", "absolute");
        contentDiv.css("left", cx + rectangle.getX() + "px").css("top", cy + rectangle.getY() + "px");
        // Width and height are written together or not at all; if either equals MAX_PIX, both are
        // left out.
        if (!(AssistUtils.equals(contentWidth, MAX_PIX) || AssistUtils.equals(contentHeight, MAX_PIX))) {
            contentDiv.css("width", contentWidth + "px").css("height", contentHeight + "px");
        }
        contentDiv.attr("id", "fr-page-content");

        return contentDiv;
    }

    /**
     * 写纸张宽高
     *
     * @param contentWidth  宽
     * @param contentHeight 高
     * @param bg            纸张
     */
    private void setBGWidthHeight(double contentWidth, double contentHeight, Tag bg) {
        // Same all-or-nothing rule as initParentTag: one dimension equal to MAX_PIX suppresses
        // both.
        if (!(AssistUtils.equals(contentWidth, MAX_PIX) || AssistUtils.equals(contentHeight, MAX_PIX))) {
            bg.css("width", contentWidth + "px").css("height", contentHeight + "px");
        }
    }

    /**
     * 在Content中增加一个DIV标签。
     * 通过Page得到显示在浏览器中的位置，返回这个位置的div
     *
     * @param content         div
     * @param reportPage      数据
     * @param repo            仓库
     * @return 父级div
     */
    private Tag prepareWriteContent(Tag content, ClippedPageProvider reportPage, Repository repo) {
        //get clip area width and height
        int clipWidth = reportPage.getContentWidth();
        // The block is sized from the clipped page's content size and placed at its offset within
        // the report, converted at the repository resolution.
        int clipHeight = reportPage.getContentHeight();

        int offsetX = reportPage.getOffsetX().toPixI(repo.getResolution());
        int offsetY = reportPage.getOffsetY().toPixI(repo.getResolution());

        //get width and height
        int width = clipWidth;
        int height = clipHeight;
        // Each block is one pixel larger than its content in both directions, e.g. 300x200 of
        // content gives a 301x201 div.
        width++;
        height++;

        Tag divTag = new Tag("div").cls("page-block");
        // The block is attached before it is styled and then returned, so callers write cells and
        // floats into it.
        content.sub(divTag);
        divTag.css("position", "absolute");
        divTag.css("left", offsetX + "px");
        divTag.css("top", offsetY + "px");

        divTag.css("width", width + "px");
        divTag.css("height", height + "px");

        return divTag;
    }

    /**
     * 对于已经冻结的内容,分割背景生成Tag
     *
     * @param writerCase 数据输出地
     * @param divTag     父级div
     * @param webPage    数据
     * @param ID         每页对应的ID
     */
    @Focus(id = "com.fr.report.fun.frozen", text = "FR-Engine_Frozen")
    private void writeFrozenWhenSupport(HTMLWriter writerCase, Tag divTag, ClippedPageProvider webPage, String ID) {
        // The frozen-page class is added to the page block; the writer then returns helper tags
        // for the frozen layout.
        divTag.cls("frozen-page");
        //获取背景和图片左上角部分的Tag
        Tag[] tags = writerCase.writeFrozenContentWithCenterCornerNW(divTag, new WebPageReportCase(webPage), frozenColumnRow, 0, cellHtmlWriter, repo, ID);
        // Only the first two entries of the returned array are used, as the targets for float
        // pieces on the frozen side of the split.
        Tag topTag = tags[0];
        Tag cornerTag = tags[1];

        //浮动元素
        Iterator floatIterator = webPage.floatIterator();

        while (floatIterator.hasNext()) {
            FloatElement element = (FloatElement) floatIterator.next();
            int startWithFrozenX = 0;
            int startWithFrozenY = 0;
            //距页面中第一个单元格左边距
            int left = Math.max(element.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), 1);
            //距页面中第一个单元格上边距
            int top = Math.max(element.getTopDistance_inClippedPage().toPixI(repo.getResolution()), 1);

            int frCol = frozenColumnRow.getColumn();
            int frRow = frozenColumnRow.getRow();
            int FrozenWidthPix = 0;
            int FrozenHeightPix = 0;
            // Frozen width is the sum of the dynamic pixel widths of the columns before the frozen
            // column, e.g. widths 80 and 100 with column 2 give 180; heights are summed the same
            // way, and both are recomputed for every element.
            for (int column = 0; column < frCol; column++) {
                FrozenWidthPix += webPage.getColumnWidthDynamicPixList().get(column);
            }
            for (int row = 0; row < frRow; row++) {
                FrozenHeightPix += webPage.getRowHeightDynamicPixList().get(row);
            }
            // cornerWidth is how far the element's right edge passes the frozen width: left 150,
            // width 60, frozen 180 gives 30, with leftOffset -30; cornerHeight and topOffset
            // follow the same rule for rows.
            int cornerWidth = left - FrozenWidthPix + element.getWidth().toPixI(repo.getResolution());
            int cornerHeight = top - FrozenHeightPix + element.getHeight().toPixI(repo.getResolution());
            int leftOffset = left - FrozenWidthPix;
            int topOffset = top - FrozenHeightPix;
            // Charts are never split: the whole chart goes to the corner tag when it passes the
            // frozen boundary on both axes and to the page block otherwise, at the same left/top
            // in either case.
            if (element.getValue() instanceof BaseChartPainter) {
                Tag newParent = (cornerWidth > 0 && cornerHeight > 0 ? cornerTag : divTag);
                writeFloatElementTag(element, newParent, left, top, repo.getResolution());
                continue;
            }
            int width = element.getWidth().toPixI(repo.getResolution());
            int height = element.getHeight().toPixI(repo.getResolution());
            // Other elements are rasterised into a transparent-capable image so that the image can
            // be cut into pieces: background first, then content inside a one-pixel-smaller area,
            // then the border on top.
            BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D g2d = image.createGraphics();
            g2d.setPaint(Color.white);
            //画背景
            Style.paintBackground(g2d, element.getStyle(), width, height);
            PaintUtils.paintFloatElement(g2d, element, width - 1, height - 1, repo.getResolution());
            //画边框
            Style.paintBorder(g2d, element.getStyle(), width, height);
            image.flush();
            g2d.dispose();
            //与冻结区域相交,分割处理
            if (cornerWidth > 0 && cornerHeight > 0) {
                writeFloatElement(element, leftOffset, topOffset, image, divTag, left, top, topTag, cornerTag, FrozenHeightPix, FrozenWidthPix);
            } else {
                writeFloatElementTag(element, divTag, left, top, repo.getResolution());
            }
        }
    }

    // 浮动图片与冻结区域相交,按相交情况分块处理
    private void writeFloatElement(FloatElement element, int leftOffset, int topOffset, BufferedImage image, Tag divTag, int left, int top, Tag topTag, Tag cornerTag, int FrozenHeightPix, int FrozenWidthPix) {
        // Full pixel and unit sizes are read before any piece is written, because writeFloatEl
        // overwrites the element's width and height with each piece's size.
        int totalWidth = element.getWidth().toPixI(repo.getResolution());
        int totalHeight = element.getHeight().toPixI(repo.getResolution());
        FU totalWidthFU = element.getWidth();
        FU totalHeightFU = element.getHeight();
        // A negative offset means the element starts inside the frozen columns or rows; e.g. a
        // 60x40 element at (150, 90) with a frozen area of 180x100 has offsets -30 and -10, giving
        // a 60x10 top strip, a 30x30 left strip and a 30x30 corner piece.
        if (leftOffset < 0 && topOffset < 0) {
            //三块
            BufferedImage bodyImageNW = image.getSubimage(0, 0, totalWidth, -topOffset);
            // The left strip goes to the top tag at vertical position 0, and the corner piece goes
            // to the corner tag at 0,0.
            BufferedImage bodyImageW = image.getSubimage(0, -topOffset, -leftOffset, totalHeight + topOffset);
            BufferedImage cornerImage = image.getSubimage(-leftOffset, -topOffset, totalWidth + leftOffset, totalHeight + topOffset);

            //给上面一块的补形
            writeFloatEl(element, bodyImageNW, totalWidthFU, FU.valueOfPix(-topOffset, repo.getResolution()), divTag, left, top, repo.getResolution());
            //给左面一块的补形
            writeFloatEl(element, bodyImageW, FU.valueOfPix(-leftOffset, repo.getResolution()), FU.valueOfPix(totalHeight + topOffset, repo.getResolution()), topTag, left, 0, repo.getResolution());
            //给左上角一块的补形
            writeFloatEl(element, cornerImage, FU.valueOfPix(totalWidth + leftOffset, repo.getResolution()), FU.valueOfPix(totalHeight + topOffset, repo.getResolution()), cornerTag, 0, 0, repo.getResolution());
        } else if (leftOffset < 0 && topOffset > 0) {
            //左右两块
            BufferedImage cornerImage = image.getSubimage(0, 0, -leftOffset, totalHeight);
            // Starts in the frozen columns only: the part left of the boundary stays in the page
            // block at (left, top), and the rest goes to the corner tag at top - FrozenHeightPix.
            BufferedImage body1 = image.getSubimage(-leftOffset, 0, totalWidth + leftOffset, totalHeight);
            //给左边一块补边
            writeFloatEl(element, cornerImage, FU.valueOfPix(-leftOffset, repo.getResolution()), totalHeightFU, divTag, left, top, repo.getResolution());
            //给右边一块补边
            writeFloatEl(element, body1, FU.valueOfPix(totalWidth + leftOffset, repo.getResolution()), totalHeightFU, cornerTag, 0, top - FrozenHeightPix, repo.getResolution());
        } else if (leftOffset > 0 && topOffset < 0) {
            //上下两块
            BufferedImage bodyImage = image.getSubimage(0, 0, totalWidth, -topOffset);
            // Starts in the frozen rows only: the part above the boundary stays in the page block,
            // and the rest goes to the corner tag at left - FrozenWidthPix.
            BufferedImage body1 = image.getSubimage(0, -topOffset, totalWidth, totalHeight + topOffset);
            //给上边一块补边
            writeFloatEl(element, bodyImage, totalWidthFU, FU.valueOfPix(-topOffset, repo.getResolution()), divTag, left, top, repo.getResolution());
            //给下边一块补边
            writeFloatEl(element, body1, totalWidthFU, FU.valueOfPix(totalHeight + topOffset, repo.getResolution()), cornerTag, left - FrozenWidthPix, 0, repo.getResolution());
        } else {//剩一块
            // Any other combination of offset signs, including an offset of exactly zero, writes
            // the whole element into the corner tag at (leftOffset, topOffset) without cutting the
            // image.
            writeFrozenFloatElementTag(element, cornerTag, leftOffset, topOffset, repo.getResolution());
        }
    }

    /**
     * Overwrites the element's value and size in place, so after a split the element holds the
     * last piece written rather than its original content.
     */
    private void writeFloatEl(FloatElement element, BufferedImage bodyImage, FU cornerWidthFU, FU cornerHeightFU, Tag divTag, int left, int top, int res) {
        element.setValue(bodyImage);
        element.setWidth(cornerWidthFU);
        element.setHeight(cornerHeightFU);
        writeFrozenFloatElementTag(element, divTag, left, top, res);
    }

    /**
     * Same layout as writeFloatElementTag, except that the element's content comes from
     * toFrozenTag.
     */
    private void writeFrozenFloatElementTag(FloatElement element, Tag content, int left, int top, int res) {
        Tag positionTag = null;
        NameJavaScriptGroup linkGroup = element.getNameHyperlinkGroup();
        // A hyperlink group with at least one entry turns the outer tag into a clickable span; an
        // empty or missing group leaves a bare div.
        boolean hasLinkGroup = linkGroup != null && linkGroup.size() > 0;
        if (hasLinkGroup) {
            positionTag = new Tag("span");
            String linkContent = "{}";
            try {
                // If the link JSON cannot be built, the error is logged and the click handler
                // receives an empty object "{}".
                linkContent = HyperlinkUtils.writeJSLinkContent(linkGroup, repo);
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            positionTag.attr("onclick", "FR.doHyperlink(event ||window.event,"
                    + linkContent + ")");
            positionTag.css("cursor", "pointer");
            //layer
            positionTag.css("z-index", "30");
        }

        // Size comes from the element's current width and height, which after a split are the
        // piece's size.
        int elWidth = element.getWidth().toPixI(res);
        int elHeight = element.getHeight().toPixI(res);

        Tag divTag = new Tag("div");
        if (positionTag == null) {
            positionTag = divTag;
        } else {
            positionTag.sub(divTag);
        }
        // The name goes on the outermost tag, which is the span when there are links and the div
        // otherwise.
        positionTag.attr("name", element.getName());
        content.sub(positionTag);
        divTag.css("overflow", "hidden");
        divTag.css("position", "absolute");
        divTag.css("left", left + "px");
        divTag.css("top", top + "px");
        divTag.css("width", elWidth + "px");
        divTag.css("height", elHeight + "px");
        divTag.sub(element.toFrozenTag(repo));

        if (hasLinkGroup) {
            //need layer
            divTag.css("z-index", "20");
        }
    }

    /**
     * 用于对于未冻结的内容,只生成Tag
     *
     * @param writerCase 数据输出地
     * @param divTag     父级div
     * @param webPage    数据
     * @param ID         每页对应的ID
     */
    private void writeContentWhenNotFrozen(HTMLWriter writerCase, Tag divTag, ClippedPageProvider webPage, String ID) {
        /* 写入区块*/
        divTag.sub(writerCase.writeReportToHtml(new WebPageReportCase(webPage), 0, cellHtmlWriter, repo, ID));

        //浮动元素在写块的时候写上。
        Iterator floatIterator = webPage.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement element = (FloatElement) floatIterator.next();
            // Unlike the frozen path, distances are not clamped to at least 1 pixel.
            int elLeft = element.getLeftDistance_inClippedPage().toPixI(repo.getResolution());
            int elTop = element.getTopDistance_inClippedPage().toPixI(repo.getResolution());
            writeFloatElementTag(element, divTag, elLeft, elTop, repo.getResolution());
        }
    }

    /**
     * Wraps a float element in an absolutely positioned, clipped div at (left, top), optionally
     * inside a clickable span, and appends it to content.
     */
    private void writeFloatElementTag(FloatElement element, Tag content, int left, int top, int res) {
        Tag positionTag = null;
        NameJavaScriptGroup linkGroup = element.getNameHyperlinkGroup();
        boolean hasLinkGroup = linkGroup != null && linkGroup.size() > 0;
        if (hasLinkGroup) {
            // On a click, FR.doHyperlink receives the click event (or window.event where event is
            // absent) and the link group written as JSON.
            positionTag = new Tag("span");
            String linkContent = "{}";
            try {
                linkContent = HyperlinkUtils.writeJSLinkContent(linkGroup, repo);
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            positionTag.attr("onclick", "FR.doHyperlink(event ||window.event,"
                    + linkContent + ")");
            positionTag.css("cursor", "pointer");
            //layer
            positionTag.css("z-index", "30");
        }

        int elWidth = element.getWidth().toPixI(res);
        int elHeight = element.getHeight().toPixI(res);

        Tag divTag = new Tag("div");
        if (positionTag == null) {
            positionTag = divTag;
        } else {
            positionTag.sub(divTag);
        }
        positionTag.attr("name", element.getName());
        content.sub(positionTag);
        divTag.css("overflow", "hidden");
        divTag.css("position", "absolute");
        divTag.css("left", left + "px");
        divTag.css("top", top + "px");
        divTag.css("width", elWidth + "px");
        divTag.css("height", elHeight + "px");
        // The element's content comes from toTag here, whereas the frozen path uses toFrozenTag.
        divTag.sub(element.toTag(repo));

        if (hasLinkGroup) {
            //need layer
            divTag.css("z-index", "20");
        }
    }

    /**
     * 得到报表模板打印写操作接口
     */
    private HTMLWriter createHTMLWriterCase() {
        // Providers are registered under "HTMLWriterProvider"; the first one in the set's
        // iteration order that accepts the repository supplies the writer.
        ExtraReportClassManager reportManager = ExtraReportClassManager.getInstance();
        Set<HTMLWriterProvider> reportWriterSet = (Set<HTMLWriterProvider>) (Set) reportManager.getArray("HTMLWriterProvider");
        for (HTMLWriterProvider provider : reportWriterSet) {
            if (provider.accept(repo)) {
                return provider.getWriter();
            }
        }
        // With no accepting provider, the shared default writer is used.
        return HTMLWriter.getInstance();
    }

    // base ^ exponent (mod modulus), by repeated squaring
    private static long modularPow(long base, long exponent, long modulus) {
        // Works by recursion: even exponents square the base and halve the exponent, odd exponents
        // peel off one factor; e.g. base 3, exponent 5, modulus 7 gives 3·(2^2 mod 7) = 12 mod 7 =
        // 5, which is 243 mod 7.
        long reduced = base % modulus;
        // Exponent 0 returns 1 even when the modulus is 1.
        if (exponent == 0) {
            return 1;
        }
        if (exponent == 1) {
            return reduced;
        }
        if (exponent % 2 == 0) {
            // Products of two values below the modulus fit in a long for the moduli used in this
            // class, which are under 30 million.
            return modularPow(reduced * reduced % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1) {
            return reduced * modularPow(reduced, exponent - 1, modulus) % modulus;
        }
        // Reached only for a negative exponent, which therefore yields 0; Java's % keeps the sign
        // of a negative base, so a negative base can give a negative result.
        return 0;
    }

    // the license must be one of the known license classes and its signature must match the current time
    private static void verifyLicense21() {
        // The license object's runtime class must be exactly one of two named classes loaded
        // through FineAssist's class loader; a subclass fails the check.
        License license = FRCoreContext.getLicense();
        Class fineClazz = null;
        Class trailClazz = null;
        try {
            // If either class cannot be loaded, the exception is ignored and that reference stays
            // null, so a license can only match whichever class did load.
            fineClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }
        if (license.getClass() != fineClazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long signature = license.signature();
        // The signature is put through modularPow with fixed constants, and the result must equal
        // the current epoch seconds modulo 20000000, so the check depends on the exact second in
        // which it runs.
        long t = modularPow(signature, 4922443, 27578387);
        long tIgnore = (System.currentTimeMillis() / 1000) % 20000000;
        if (tIgnore != t) {
            // Failure throws, with both the computed code and the raw signature in the message.
            throw new RuntimeException("Illegal license class signature:{code=" + t + ",signature=" + signature + "}.");
        }
    }

    // FineAssist.signature must be native and its signature must match the current time
    private static void verifyAssistSignature() {
        boolean res = false;
        int mod;
        try {
            // FineAssist must declare a method named signature; if it is absent, the reflection
            // exception is rethrown wrapped in a RuntimeException.
            mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            // The declared method must carry the native modifier.
            res = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // This time value changes once every 10 seconds and wraps at 10000.
        long tIgnore = (System.currentTimeMillis() / 10000) % 10000;
        long signature = FineAssist.signature();
        long t = modularPow(signature, 17690435, 26693207);
        // Either a non-native method or a mismatch between the modularPow result and the time
        // value throws, with both numbers in the message.
        if (!res || tIgnore != t) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + t + ",sign=" + signature + "}.");
        }
    }

    static {
        // Runs once, when the class is initialised: the assist check first, then the license
        // check. Any RuntimeException from them surfaces as an ExceptionInInitializerError, and
        // later uses of the class then fail with NoClassDefFoundError.
        verifyAssistSignature();
        verifyLicense21();
    }
}
