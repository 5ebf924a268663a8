/*
 * Converts a report result workbook into an RTF document that Word can open. In page mode each
 * page is written by this class. In table mode the page set is handed to WordTableExporter. In
 * page mode every page that is not blank first sets paper size, margins and header/footer on the
 * shared iText Document, and then becomes one iText Table whose columns follow the clipped page's
 * column widths. Each report cell element becomes an RTF cell holding a text paragraph,
 * HTML-derived chunks or a PNG image, with alignment, borders, spans and leading taken from its
 * Style. The Document is opened before any page is added and closed after the page loop.
 */
package com.fr.io.exporter;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.base.headerfooter.NumberOfPageHFElement;
import com.fr.base.headerfooter.PageNumberHFElement;
import com.fr.data.PresentationType;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.io.attr.ReportExportAttr;
import com.fr.io.core.ExporterUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetCreator;
import com.fr.page.PageSetProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.RichTextConverter;
import com.fr.report.cellcase.CellElementCaseGetter;
import com.fr.report.core.PaintUtils;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.CollectionUtils;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Row;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooterGroup;
import com.lowagie.text.rtf.style.RtfFont;
import com.lowagie.text.rtf.table.RtfBorderGroup;
import com.lowagie.text.rtf.table.RtfCell;
import org.apache.commons.collections4.MapUtils;
import com.fr.web.core.ReportRepositoryDeal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;

import sun.font.FontDesignMetrics;

/**
 * 导出为Word文档
 */
@EnableMetrics
public class WordExporter extends AbstractAppExporter {
    /**
     * 导出分辨率
     */
    protected static final int EXPORT_RESOLUTION = 72;
    /**
     * 默认字符集
     */
    private static final int DEFAULT_CHARSET = 134;
    private static final float TABLE_WIDTH_PERCENT = 100f;
    // 页眉页脚宽度
    private static final float HEAD_FOOT_WIDTH = 108f;
    /**
     * Header/footer images drawn at 96 dpi are scaled by this percent so that their pixel size
     * becomes the same size in 72-dpi points; for example, 400 px becomes 300 pt.
     */
    private static final float IMAGE_PERCENT = 75f;
    // 行高换算系数
    private static final int CAL_ROW_HEIGHT_ARG = 20;
    /**
     * Multiplies the style's spacing before and after a paragraph in processStringCell, so a
     * spacing of 10 becomes 5.
     */
    private static final float SPACING_ARG = 0.5f;
    /**
     * Padding is multiplied by this value and then divided by 27 in processStringCell, so a
     * padding of 4 gives an indentation of 80 / 27 = 2 after integer division.
     */
    private static final int PADDING_ARG = 20;
    /**
     * getLeading measures font height and line spacing at this many times their size and divides
     * the sum back, which keeps precision when the pixel values are small.
     */
    private static final float SCALE = 100f;
    // 字体名称转码所用字符集
    private static final String FONT_ENCODE = "gb18030";

    /**
     * 导出Word
     *
     * @param out         流
     * @param wb          工作簿
     * @param lineCreator 页面集创建器
     * @param repository  报表仓库
     * @throws Exception 错误抛出
     */
    @Override
    public void export(OutputStream out, ResultWorkBook wb, PageSetCreator lineCreator, ReportRepositoryDeal repository,  int[] pageIndexes) throws Exception {
        // Delegates to the two-argument export, passing on only the stream and the workbook.
        export(out, wb);
    }

    /**
     * 导出word
     *
     * @param out 流
     * @param wb  工作簿
     * @throws Exception 错误抛出
     */
    @Focus(id = "com.fr.export.word", text = "FR-Engine_Word-Export", source = Original.EMBED)
    @Override
    public void export(OutputStream out, ResultWorkBook wb) throws Exception {
        // The page set is built from the workbook's own paper settings and traversed for export
        // before either the page or the table path runs, so both paths see the same pages.
        PageSetProvider pageSet = wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb)).traverse4Export();
        // A missing export attribute or a missing Word attribute means page mode. Only an explicit
        // table setting selects WordTableExporter.
        if (isExportAsPage(wb.getReportExportAttr())) {
            this.export(out, pageSet);
        } else {
            WordTableExporter tableExporter = new WordTableExporter();
            tableExporter.export(out, pageSet);
        }
        // The page set is released after whichever exporter has finished writing.
        pageSet.release();
    }

    /**
     * 导出word
     *
     * @param out     流
     * @param pageSet 页面提供者
     * @throws Exception 错误抛出
     */
    @Override
    public void export(OutputStream out, PageSetProvider pageSet) throws Exception {
        // 创建文档对象
        Document doc = new Document();
        // 创建RtfWriter实例
        RtfWriter2.getInstance(doc, out);
        // 打开文件开始写入
        doc.open();

        //遍历导出
        for (int i = 0; i < pageSet.size(); i++) {
            // A null page ends the whole loop, so no later page is written even when one exists.
            ReportPageProvider pageContext = pageSet.getPage(i);
            if (pageContext == null) {
                break;
            }
            // 过滤空白页面(所有单元格隐藏)
            if (isAllCellsHidden(pageContext)) {
                // A blank page is skipped without writing anything, but its index still advances
                // i.
                continue;
            }
            // 非第一页，每页都要换页
            if (i != 0) {
                // The page break is keyed on the page index rather than on the count of pages
                // already written.
                doc.newPage();
            }
            // The loop index is passed on as the page number, and checkIsDifferentPageSize uses it
            // to skip the size comparison for index 0.
            addCertainPage(pageContext, i, doc);
        }
        doc.close();
    }

    /**
     * A page counts as blank when it has no clipped form, when every column width is zero, or when
     * every row height is zero. A page with zero columns also keeps allColumnsHidden true and is
     * treated as blank.
     */
    private boolean isAllCellsHidden(ReportPageProvider pageContext) {
        ClippedPageProvider clipPage = ExporterUtils.support(pageContext);
        if (clipPage == null) {
            return true;
        }
        boolean allColumnsHidden = true;
        boolean allRowsHidden = true;
        for (int i = 0; i < clipPage.getColumnCount(); i++) {
            if (!clipPage.getColumnWidth(i).equal_zero()) {
                allColumnsHidden = false;
                break;
            }
        }

        for (int j = 0; j < clipPage.getRowCount(); j++) {
            if (!clipPage.getRowHeight(j).equal_zero()) {
                allRowsHidden = false;
                break;
            }
        }
        // Either check alone is enough, because with no visible column or no visible row the page
        // cannot show any cell.
        return allColumnsHidden || allRowsHidden;
    }
    /**
     * 导出页
     *
     * @param out         输出流
     * @param pageSet     页集
     * @param pageIndexes 要导出的页序号
     * @throws Exception 错误抛出
     */
    public void exportPage(OutputStream out, PageSetProvider pageSet, int[] pageIndexes) throws Exception {
        // 创建文档对象
        Document doc = new Document();
        // 创建RtfWriter实例
        RtfWriter2.getInstance(doc, out);
        // 打开文件开始写入
        doc.open();

        //遍历导出
        int lastPage = 0;//用于分页计算
        // All pages are walked, but only those whose index appears in pageIndexes are written. The
        // indexes are matched against positions, not against a count of written pages.
        for (int i = 0; i < pageSet.size(); i++) {
            if (!ArrayUtils.contains(pageIndexes, i)) {
                continue;
            }
            ReportPageProvider pageContext = pageSet.getPage(i);
            if (pageContext == null) {
                break;
            }

            //过滤空白页面(所有单元格隐藏)
            if (isAllCellsHidden(pageContext)) {
                continue;
            }
            // 非第一页，每页都要换页
            if (lastPage != 0) {
                // lastPage counts the pages actually written, so a break comes before every
                // written page except the first, whatever its index.
                doc.newPage();
            }
            addCertainPage(pageContext, i, doc);
            // Incremented only after a page is added, so skipped and blank pages never cause an
            // empty page.
            lastPage++;
        }
        doc.close();
    }

    private void addCertainPage(ReportPageProvider pageContext, int pageNumber, Document doc) throws Exception {
        // Paper size, margins and header/footer are set on the document before the table is built,
        // because initTable reads the page width and margins from the document.
        initPaperSetting(pageContext, doc, pageNumber);
        ClippedPageProvider clipPage = ExporterUtils.support(pageContext);
        if (clipPage == null) {
            return;
        }
        // The table gets at least one column and one row so that it can be built even for an empty
        // clipped page. removeHiddenColRow later removes the placeholder row.
        int clippedColumnCount = clipPage.getColumnCount();
        int clippedRowCount = clipPage.getRowCount();
        // 创建一个表格,列数最少为1
        Table table = new Table(Math.max(1, clippedColumnCount), Math.max(1, clippedRowCount));

        initTable(table, pageContext, clippedColumnCount, clipPage, doc);

        addToTable(clipPage, table);

        //先去除隐藏的行和列，再计算表格内容占用的高度，最后对最高的行进行高度调整。
        adjustRowHeight(clipPage, table, doc);
        // The table is added only after rows and columns are trimmed, so the document never sees
        // the hidden entries.
        doc.add(table);
    }

    private void removeHiddenColRow(ClippedPageProvider clipPage, Table table)  {
        // Columns are deleted from right to left so that deleting one does not shift the indexes
        // of the columns still to be checked.
        for (int i = clipPage.getColumnCount() - 1; i >= 0; i--) {
            if (clipPage.getColumnWidth(i).equal_zero()) {
                try {
                    table.deleteColumn(i);
                } catch (BadElementException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // Rows at or beyond the clipped row count are removed, for example the single placeholder
        // row when the page has zero rows.
        for (int j = table.size() - 1; j >= clipPage.getRowCount(); j--) {
            table.deleteRow(j);
        }
    }

    /**
     * Hidden columns and extra rows go first. The remaining rows are then walked bottom-up so that
     * deleting a zero-height row leaves the indexes above it unchanged.
     */
    private void adjustRowHeight(ClippedPageProvider clipPage, Table table, Document doc)  {
        removeHiddenColRow(clipPage, table);
        float heightSum = 0;//表格内容总高度
        float maxRowHeight = 0;//表格里最高的行的高度
        // Starts at the last row and is moved down by one for every deleted row below the current
        // candidate.
        int rowWithMaxHeight1 = clipPage.getRowCount() - 1;//表格里最高的一行的行号
        // 先计算表格内容占用的高度,然后去除隐藏行，最后对最大行进行高度调整
        for (int i = clipPage.getRowCount() - 1; i >= 0; i--) {
            //过滤行高为0的 行
            if (clipPage.getRowHeight(i).equal_zero()) {
                table.deleteRow(i);
                rowWithMaxHeight1--;
                continue;
            }

            //按72dpi换算行高
            float thisRowHeight = clipPage.getRowHeight(i).toPixF(72);
            // Only visible rows are added, so heightSum is the height the table really takes at 72
            // dpi.
            heightSum += thisRowHeight;
            // A strict comparison keeps the lowest-index row among equal heights, because the walk
            // runs upward.
            if (thisRowHeight > maxRowHeight) {
                maxRowHeight = thisRowHeight;
                rowWithMaxHeight1 = i;
            }
        }
        // 计算超出可打印区域的高度
        float specialHeightSum = heightSum - (doc.getPageSize().getHeight() - doc.topMargin() - doc.bottomMargin()) + 2;
        if (specialHeightSum > 0) {
            // The overflow is rounded up to a whole point, so 31.4 becomes 32. The RTF writer of
            // itext-rtf 2.1.7 has no fixed row height, so rows keep the height of their content.
            int adjustHeight = (int) specialHeightSum;
            if ((specialHeightSum - adjustHeight) > 0) {
                adjustHeight++;
            }
        }
    }

    /**
     * 添加报表到表格
     *
     * @param clipPage 剪切页
     * @param table    表
     * @return 添加后的最大行
     */
    protected int addToTable(ClippedPageProvider clipPage, Table table) {
        // Starts a fresh table with no rows used yet and no row offset.
        return addToTable(clipPage, table, 0, 0);
    }

    /**
     * 添加报表到表格
     *
     * @param clipPage  剪切页
     * @param table     表
     * @param maxRow    初始最大行
     * @param rowOffset 行偏移
     * @return 添加后的最大行
     */
    protected int addToTable(ClippedPageProvider clipPage, Table table, int maxRow, int rowOffset) {
        // Any exception stops adding cells. The error is logged, cells already added stay in the
        // table, and the maxRow reached so far is returned.
        try {
            //获取分页中的 cell，用于配置列宽、行高
            Iterator cellIterator = clipPage.cellIterator();

            // Width and height lists for the whole clipped page. They give span sums for cell
            // sizing and show which rows and columns are hidden.
            DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList((CellElementCaseGetter) clipPage);
            DynamicUnitList rowHeightList = ReportHelper.createRowHeightList((CellElementCaseGetter) clipPage);

            long counter = 0;
            while (cellIterator.hasNext()) {
                // The memory alarm is checked on the first cell and then on every 1024th cell
                // (counter 0, 1024, 2048, ...), which keeps the check cheap on large pages.
                if ((counter++ & 1023) == 0) {
                    MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
                }
                CellElement cellElement = (CellElement) cellIterator.next();
                CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
                // A cell is dropped only when both content and background printing are off. A null
                // GUI attribute keeps the cell.
                if (cellGUIAttr != null && !cellGUIAttr.isPrintContent() && !cellGUIAttr.isPrintBackground()) {
                    //首选项里的"是否打印背景/内容"配置
                    continue;
                }
                int row = cellElement.getRow();
                int column = cellElement.getColumn();
                //创建单元格对象
                Cell cell = createCellFromCellElement(cellElement, columnWidthList, rowHeightList);

                //表格结构变更后，需修改代码中关于表格结构判断的代码
                if (cell != null && columnWidthList.getRangeValue(column, column + cellElement.getColumnSpan()).not_equal_zero()
                    && rowHeightList.getRangeValue(row, row + cellElement.getRowSpan()).not_equal_zero()) {
                    //跳过隐藏行，把单元格放到其跨越范围内第一个可见行
                    int currentRow = row + cellElement.getRowSpan();
                    // The range check above means the span has at least one row of positive
                    // height, so this loop stops inside the span. For example, a cell at row 5
                    // with span 3 and a hidden row 5 is placed at row 6.
                    while (row < currentRow && !rowHeightList.get(row).more_than_zero()) {
                        row++;
                    }
                    // rowOffset shifts the cell down, so a caller can stack several clipped pages
                    // into one table.
                    table.addCell(cell, row + rowOffset, column);
                    // maxRow is one past the last row the cell covers. For a cell at row 6 with
                    // offset 10 and span 2, that is 18.
                    maxRow = Math.max(maxRow, row + rowOffset + cellElement.getRowSpan());
                }
            }
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }

        return maxRow;
    }

    /**
     * 判断是否为按页导出
     * 页面模式为首选项参数设置的模式。
     * @param attr  报表导出属性
     * @return 是否按页导出
     */
    private boolean isExportAsPage(ReportExportAttr attr) {
        // Page export is the default. Table export needs both a ReportExportAttr and a Word
        // attribute that asks for a table.
        return attr == null ||
                attr.getWordExportAttr() == null ||
                !attr.getWordExportAttr().isExportAsTable();
    }

    /**
     * 初始化纸张
     *
     * @param pageContext 页面提供者
     * @param doc         文档
     * @param pageNumber  页序号
     */
    protected void initPaperSetting(ReportPageProvider pageContext, Document doc, int pageNumber) {
        // The paper size is taken in points at 72 dpi, which is the unit the iText Document uses
        // for page size and margins.
        float pageWidth = pageContext.getPaperWidth().toPixF(EXPORT_RESOLUTION);
        float pageHeight = pageContext.getPaperHeight().toPixF(EXPORT_RESOLUTION);
        // 第一页的页面尺寸作为文档的基本页面尺寸。从第二页开始检查页面尺寸是否相同。
        // 如果页面尺寸不相同则给出错误信息。
        checkIsDifferentPageSize(doc, pageWidth, pageHeight, pageNumber);
        //先处理页眉页脚
        dealWithHeaderFooter(pageContext, doc);
        //再设置纸张
        doc.setPageSize(new Rectangle(pageWidth, pageHeight));
        //然后设置间距
        doc.setMargins(pageContext.getMarginLeft().toPixF(EXPORT_RESOLUTION), pageContext.getMarginRight().toPixF(EXPORT_RESOLUTION),
                pageContext.getMarginTop().toPixF(EXPORT_RESOLUTION), pageContext.getMarginBottom().toPixF(EXPORT_RESOLUTION));
    }

    /**
     * 初始化表
     *
     * @param table              表
     * @param pageContext        页面提供者
     * @param columnNumber       列数
     * @param clippedPageContext 剪裁页面提供者
     * @param doc                文档
     */
    protected void initTable(Table table, ReportPageProvider pageContext, int columnNumber,
                             ClippedPageProvider clippedPageContext, Document doc) {
        // Any failure is logged and the table keeps whatever settings were applied before it.
        try {
            // With zero columns, no border, background, default cell or widths are set and the
            // table keeps its defaults.
            if (columnNumber == 0) {
                return;
            }
            table.setBorder(0);

            ReportSettingsProvider reportSetting = pageContext.getReportSettings();
            Background background = reportSetting.getBackground();

            // Only a plain color background is copied to the table. Even when it is not copied,
            // background2Set (white by default) still colors the default cell.
            boolean isExportBackground = reportSetting.isExportBackground();
            Color background2Set = Color.white;
            if (isExportBackground && background instanceof ColorBackground) {
                background2Set = ((ColorBackground) background).getColor();
                table.setBackgroundColor(background2Set);
            }

            table.setAlignment(4);

            // Because auto-fill is switched on just below, empty positions are filled with this
            // default cell. Its fill and borders share the page background color, so the gaps
            // blend into the page.
            table.setDefaultCell(createDefaultCell(background2Set));

            table.setAutoFillEmptyCells(true);

            // 无内边距和间距
            table.setPadding(0);
            table.setSpacing(0);

            float[] widths = new float[columnNumber];

            //表格总宽度
            float widthSum = 0;
            // Column widths are in 72-dpi points, which is the unit the document page size is
            // measured in.
            for (int i = 0; i < columnNumber; i++) {
                //按72dpi换算每列宽度
                widths[i] = clippedPageContext.getColumnWidth(i).toPixF(EXPORT_RESOLUTION);
                widthSum += widths[i];
            }
            //表格宽度为列宽总和占可打印宽度的百分比
            float docWidth = doc.getPageSize().getWidth();
            // The printable width is the page width minus the left and right margins.
            // initPaperSetting must therefore have set both before this runs.
            float printWidth = docWidth - doc.leftMargin() - doc.rightMargin();
            // For example, columns totalling 500 on a page 595 wide with margins of 50 and 50 give
            // 500 / 495 × 100 ≈ 101 percent. The value can exceed 100.
            float percent = widthSum / printWidth * 100;
            table.setWidth(percent);
            table.setWidths(widths);
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
    }

    /**
     * 处理页眉页脚
     *
     * @param pageContext 页面提供者
     * @param doc         文档
     */
    protected void dealWithHeaderFooter(ReportPageProvider pageContext, Document doc) {
        // The total page count is read once and passed down so that total-pages elements are
        // written as plain numbers.
        int totalPageNumber = pageContext.getTotalPages();
        ReportSettingsProvider reportSettings = pageContext.getReportSettings();
        float headerHeight = reportSettings.getHeaderHeight().toPixF(EXPORT_RESOLUTION);
        float footerHeight = reportSettings.getFooterHeight().toPixF(EXPORT_RESOLUTION);
        // A failure in either section is logged, and the document keeps whatever header or footer
        // it had before.
        try {
            //真正有页眉高度才设置页眉
            if (headerHeight > 0) {
                // A header section is built only when the report's header height is above zero.
                // The footer below follows the same rule.
                HeaderFooter header = wrapHeaderFooter(pageContext, true, totalPageNumber);
                doc.setHeader(header);
            }
            if (footerHeight > 0) {
                HeaderFooter footer = wrapHeaderFooter(pageContext, false, totalPageNumber);
                doc.setFooter(footer);
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 用表格创建报表页眉页脚
     *
     * @param pageContext 页面提供者
     * @param hf          页眉页脚提供者
     * @param totalPages  总页数
     * @param isHeader    页眉
     * @return RTF页眉页脚
     */
    private RtfHeaderFooter createTableHeaderFooter(ReportPageProvider pageContext, ReportHFProvider hf,
                                                    int totalPages, boolean isHeader) {
        // With shrink on, any image element turns the whole section into a rendered picture
        // instead of text.
        return createTableHeaderFooter(pageContext, hf, totalPages, true, isHeader);
    }

    private RtfHeaderFooter createTableHeaderFooter(ReportPageProvider pageContext, ReportHFProvider hf,
                                                    int totalPages, boolean shrinkByLength, boolean isHeader) {
        try {
            // A null result from any of the three calls marks content that cannot be written as
            // text.
            Paragraph paragraphLeft = getHFContent(hf.getLeftList(), totalPages, shrinkByLength, Paragraph.ALIGN_LEFT);
            Paragraph paragraphCenter = getHFContent(hf.getCenterList(), totalPages, shrinkByLength, Paragraph.ALIGN_CENTER);
            Paragraph paragraphRight = getHFContent(hf.getRightList(), totalPages, shrinkByLength, Paragraph.ALIGN_RIGHT);
            // A null paragraph, or any background on the header/footer, makes the whole band
            // render as one image. A localized notice is logged because the result cannot be
            // edited in Word.
            if (checkHFShowAsImage(paragraphLeft, paragraphCenter, paragraphRight, hf)) {
                Image image = createImageFromHFElement(hf, pageContext, isHeader);
                FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider()
                        .getLocText("Fine-Engine_NS_Export_Word_HF_Not_Editable"));
                return new RtfHeaderFooter(image);
            }

            Phrase p = new Phrase();
            // Left, center and right content sit in a borderless one-row, three-column table, so
            // each part keeps its own alignment.
            Table table = new Table(3, 1);
            table.setWidth(HEAD_FOOT_WIDTH);
            Cell cellLeft = new Cell(paragraphLeft);
            cellLeft.setBorderWidth(0);
            table.addCell(cellLeft);
            Cell cellCenter = new Cell(paragraphCenter);
            cellCenter.setBorderWidth(0);
            table.addCell(cellCenter);
            Cell cellRight = new Cell(paragraphRight);
            cellRight.setBorderWidth(0);
            table.addCell(cellRight);
            p.add(table);
            return new RtfHeaderFooter(p);
        } catch (Exception ex) {
            // On failure an empty section is returned, so the header/footer group still gets an
            // entry and the export goes on.
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
            return new RtfHeaderFooter(new Phrase());
        }
    }

    /**
     * 检查页眉页脚是否显示为图片
     *
     * @param left    左侧内容
     * @param center  中间内容
     * @param right   右侧内容
     * @param pageSet 页眉页脚提供者
     * @return {@link boolean}
     */
    private boolean checkHFShowAsImage(Paragraph left, Paragraph center, Paragraph right, ReportHFProvider pageSet) {
        // Returns true when any paragraph is null or when the provider has a background.
        return left == null || center == null || right == null || pageSet.getBackground() != null;
    }

    /**
     * 提供页眉页脚Paragraph,包括元素：
     * 字符串、图片、页码，当只有页码时在后面加上" "用以和文档页面相区分
     *
     * @param elements      列表中有页码、图片、字符串
     * @param totalPages    总页数
     * @param shrinkByWidth 为true时遇到图片元素返回null
     * @param alignment     对齐方式
     * @return 返回值可以为null，为null表示要按图片方式处理。
     */
    private Paragraph getHFContent(List elements, int totalPages, boolean shrinkByWidth, int alignment) {
        // Elements are turned into chunks one by one. The method returns null as soon as it meets
        // an image while shrinkByWidth is on, and the content gathered so far is dropped.
        Paragraph p = new Paragraph();
        p.setAlignment(alignment);
        for (Object element : elements) {
            if (element instanceof PageNumberHFElement) {
                //页码页眉页脚元素
                p.add(new RtfPageNumber());
                // 当只有一个页码元素时在后面加上" "
                if (elements.size() == 1) {
                    // A lone page number gets a trailing space, as the Javadoc describes.
                    p.add(" ");
                }
            } else if (element instanceof ImageHFElement) {
                if (shrinkByWidth) {
                    return null;
                }
                //图片页眉页脚元素
                p.add(createRTFImage(((ImageHFElement) element).getImage()));
                p.add(new Paragraph(""));
            } else if (element instanceof NumberOfPageHFElement) {
                //总页数页眉页脚元素
                p.add(String.valueOf(totalPages));
            } else {
                //其它元素按字符串处理
                p.add(element.toString());
            }
        }
        //宋体 9号
        p.setFont(FontFactory.getFont("SimSun", 9));
        // Returns the paragraph after the font is set.
        return p;
    }

    /**
     * 创建RTF图片
     *
     * @param pageImage 页图像
     * @return {@link Image}
     */
    private Image createRTFImage(java.awt.Image pageImage) {
        // Returns null when conversion fails, after logging the error.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Image rtfImage = null;
        try {
            //报表页眉页脚中的图片先转成BufferedImage，再写成PNG
            ImageIO.write(GraphHelper.createBufferedImageFromImage(pageImage), "png", bos);
            //创建RTF图片
            rtfImage = Image.getInstance(bos.toByteArray());
            //标记为PNG格式
            rtfImage.setOriginalType(Image.ORIGINAL_PNG);
            // 图片缩放到75%
            rtfImage.scalePercent(IMAGE_PERCENT);
        } catch (Exception ex) {
            FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
        }
        return rtfImage;
    }

    /**
     * 将页眉页脚重组（封装）
     *
     * @param pageContext 页面提供者
     * @param isHeader    是页眉
     * @param totalPages  页数
     * @return {@link HeaderFooter}
     */
    private HeaderFooter wrapHeaderFooter(ReportPageProvider pageContext, boolean isHeader, int totalPages) {
        //rtf的页眉页脚都是由页眉页脚组表示的
        RtfHeaderFooterGroup headerFooterGroup = new RtfHeaderFooterGroup();
        // Header/footer variants 0, 1, 3 and 4 are requested. Any of 1, 3 or 4 that is missing is
        // simply left out of the group.
        ReportHFProvider hfPage1 = isHeader ? pageContext.getHeader(1) : pageContext.getFooter(1);
        ReportHFProvider hfPage3 = isHeader ? pageContext.getHeader(3) : pageContext.getFooter(3);
        ReportHFProvider hfPage4 = isHeader ? pageContext.getHeader(4) : pageContext.getFooter(4);
        ReportHFProvider hfPage0 = isHeader ? pageContext.getHeader(0) : pageContext.getFooter(0);
        boolean hasPage3HeaderFooter = hfPage3 != null;
        boolean hasPage4HeaderFooter = hfPage4 != null;

        //按显示位置组合各类页眉页脚
        if (hfPage1 != null) {
            RtfHeaderFooter p = createTableHeaderFooter(pageContext, hfPage1, totalPages, isHeader);
            // Variant 1 is placed at group position 0, variant 3 at position 4, variant 4 at
            // position 2, and variant 0 at position 1.
            headerFooterGroup.setHeaderFooter(p, 0);
        }
        if (hasPage3HeaderFooter) {
            RtfHeaderFooter p = createTableHeaderFooter(pageContext, hfPage3, totalPages, isHeader);
            headerFooterGroup.setHeaderFooter(p, 4);
        }
        if (hasPage4HeaderFooter) {
            RtfHeaderFooter p = createTableHeaderFooter(pageContext, hfPage4, totalPages, isHeader);
            headerFooterGroup.setHeaderFooter(p, 2);
        }
        // 存在页3或页4的页眉页脚时，含图片的内容整体按图片输出
        RtfHeaderFooter p = createTableHeaderFooter(pageContext, hfPage0, totalPages, (hasPage3HeaderFooter || hasPage4HeaderFooter), isHeader);
        headerFooterGroup.setHeaderFooter(p, 1);

        return headerFooterGroup;
    }

    /**
     * 用一个Image创建一个页眉页脚
     * 按96dpi绘制。
     * @param hf           页眉页脚提供者
     * @param pageProvider 页面提供者
     * @param header       页眉
     * @return {@link Image}
     * @throws Exception 异常
     */
    private Image createImageFromHFElement(ReportHFProvider hf, ReportPageProvider pageProvider, boolean header) throws Exception {
        // Drawn at 96 dpi and later scaled to 75 percent, so the image ends up at the same size in
        // 72-dpi points.
        int dpi = 96;

        ReportSettingsProvider reportSettings = pageProvider.getReportSettings();
        // The width is the printable width. For example, 794 px of paper minus margins of 96 and
        // 96 gives 602 px; a 48 px band height then becomes 451.5 × 36 points after scaling.
        float width = pageProvider.getPaperWidth().toPixF(dpi)
                - pageProvider.getMarginLeft().toPixF(dpi)
                - pageProvider.getMarginRight().toPixF(dpi);
        float height = header ? reportSettings.getHeaderHeight().toPixF(dpi)
                : reportSettings.getFooterHeight().toPixF(dpi);

        Rectangle2D rec = new Rectangle2D.Double(0, 0, width, height);
        // The float sizes are truncated to whole pixels for the buffer, while the fill rectangle
        // keeps the fractional size.
        BufferedImage image = CoreGraphHelper.createBufferedImage((int) width, (int) height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // The band is filled white first, so transparent areas of the ARGB image come out white.
        g2d.setPaint(Color.white);
        GraphHelper.fill(g2d, rec);
        // The header/footer paints itself with the current page number, the total pages and the
        // first page.
        hf.paint(g2d, rec, (int) rec.getWidth(), pageProvider.getCurrentPageNumber(),
                pageProvider.getTotalPages(), pageProvider.getFirstPage(), false, dpi);
        image.flush();
        g2d.dispose();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        // The PNG bytes are read back by iText as an image that the RTF writer can embed.
        Image rtfImage = Image.getInstance(bos.toByteArray());
        //标记为PNG格式
        rtfImage.setOriginalType(Image.ORIGINAL_PNG);
        rtfImage.scalePercent(IMAGE_PERCENT);

        return rtfImage;
    }

    /**
     * 检查页面大小是否不同
     *
     * @param doc        文档
     * @param pageWidth  页面宽
     * @param pageHeight 页面高
     * @param pageIndex  页序号
     */
    private void checkIsDifferentPageSize(Document doc, float pageWidth, float pageHeight, int pageIndex) {
        //第一页不用做比较
        if (pageIndex == 0) {
            // Index 0 sets the base size, so there is nothing to compare against yet.
            return;
        }
        float docWidth = doc.getPageSize().getWidth();
        float docHeight = doc.getPageSize().getHeight();
        //0 表示尚未设置过。
        boolean isWidthDiff = !AssistUtils.equals(docWidth, 0f) && !AssistUtils.equals(docWidth, pageWidth);
        boolean isHeightDiff = !AssistUtils.equals(docHeight, 0f) && !AssistUtils.equals(docHeight, pageHeight);
        if (isWidthDiff || isHeightDiff) {
            // A mismatch is only logged. Export continues, and initPaperSetting then replaces the
            // page size with the new one.
            FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_NS_Export_Word_PageSize"));
        }
    }

    /**
     * 使用表格边框线颜色创建默认单元格
     *
     * @param color 颜色
     * @return {@link Cell}
     * @throws Exception 异常
     */
    protected Cell createDefaultCell(Color color) throws Exception {
        // The empty paragraph carries the default style's font, so auto-filled cells use the same
        // font as a default report cell.
        RtfCell defaultRtfCell = new RtfCell(new Paragraph("", frFont2RTFFont(Style.DEFAULT_STYLE.getFRFont())));
        defaultRtfCell.setBackgroundColor(color);
        RtfBorderGroup borderGroup = new RtfBorderGroup();
        // All four borders use the given color at width 1, so on the page background they do not
        // show as visible lines.
        borderGroup.addBorder(Rectangle.TOP, 1, 1, color);
        borderGroup.addBorder(Rectangle.RIGHT, 1, 1, color);
        borderGroup.addBorder(Rectangle.BOTTOM, 1, 1, color);
        borderGroup.addBorder(Rectangle.LEFT, 1, 1, color);
        defaultRtfCell.setBorders(borderGroup);
        return defaultRtfCell;
    }

    /**
     * 从一个CellElement创建一个Cell
     *
     * @param cellElement        单元格元素
     * @param columnWidthList    列宽列表
     * @param rowHeightList      行高列表
     * @return {@link Cell}
     * @throws Exception 异常
     */
    protected Cell createCellFromCellElement(CellElement cellElement, DynamicUnitList columnWidthList,
                                             DynamicUnitList rowHeightList) throws Exception {

        // The style is read here and passed on unchanged to image drawing, cell text, leading and
        // border handling.
        Style style = cellElement.getStyle();
        Object value = cellElement.getValue();
        CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
        // A missing GUI attribute falls back to the shared default, so later checks never see
        // null.
        if (cellGUIAttr == null) {
            cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
        }
        Object cellValue = "";
        Paragraph paragraph = new Paragraph();
        // The size covers the whole span in 96-dpi pixels. For example, columns of 80 and 40
        // pixels give a width of 120.
        int width = columnWidthList.getRangeValue(cellElement.getColumn(),
            cellElement.getColumn() + cellElement.getColumnSpan()).toPixI(96);
        int height = rowHeightList.getRangeValue(cellElement.getRow(),
            cellElement.getRow() + cellElement.getRowSpan()).toPixI(96);

        // With content printing off, the cell stays an empty string. Its style, borders and
        // background are still applied further down.
        if (!cellGUIAttr.isPrintContent()) {
            cellValue = "";
        } else if (value instanceof Painter) {
            // 图表等Painter绘制成图片
            cellValue = createImageFromPainter(width, height, style, (Painter) value);
        } else {
            // Show-as-image is passed on so that the resolved value can already be an image or a
            // Painter.
            cellValue = Utils.resolveOtherValue(value, cellGUIAttr.isShowAsImage(), PresentationType.EXPORT);
            //先判断是否显示为HTML, 再判断是否显示为图片
            if (cellGUIAttr.isShowAsHTML()) {
                // An HTML value becomes a paragraph of styled chunks. If parsing fails or gives no
                // chunks, the HTML is drawn into a width × height image instead.
                try {
                    paragraph = html2Paragraph(GeneralUtils.objectToString(cellValue), style);
                } catch (Exception ex) {
                    FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                    // 解析失败时把HTML内容画成图片
                    cellValue = PaintUtils.createHTMLContentBufferedImage(cellValue.toString(), new java.awt.Rectangle(width, height), 0, 0, style);
                }
            } else if (checkShowAsImage(cellGUIAttr, style)) {
                // 文字样式无法用RTF表示时，画成图片
                cellValue = createCellImage(style, cellValue, width, height);
            } else if (cellValue instanceof Painter) {
                // Resolution can itself yield a Painter, which is drawn the same way as a direct
                // Painter value.
                cellValue = createImageFromPainter(width, height, style, (Painter) cellValue);
            }
        }

        // paragraph is still empty here unless the HTML branch succeeded. createRtfCell only uses
        // it when HTML display is on.
        RtfCell cell = createRtfCell(cellValue, style, width, height, cellGUIAttr.isShowAsHTML(), paragraph);
        // Spans and style are applied after the cell exists, because the span count depends on
        // which rows are hidden.
        dealWithRTFCellSpan(cell, cellElement, rowHeightList, cellGUIAttr, style, cellValue);
        return cell;
    }

    /**
     * 创建rtf单元
     *
     * @param value       值
     * @param style       样式
     * @param width       宽度
     * @param height      高度
     * @param isShowASHtml 是否显示为html格式
     * @param p           段落
     * @return {@link RtfCell}
     * @throws Exception 异常
     */
    private RtfCell createRtfCell(Object value, Style style, int width, int height, boolean isShowASHtml, Paragraph p) throws Exception {
        // Images become image cells, HTML becomes the prepared paragraph, and every other value is
        // formatted as text.
        if (value instanceof java.awt.Image) {
            Image cellValue = createRTFImageCellValue(value, style, width, height);
            return new RtfCell(cellValue);
        } else if (isShowASHtml) {
            //HTML段落需设置行距，含图片时行距为0
            float sessionSpacing = isContainImgInParagraph(p) ? 0f : -1 * getLeading(style, height, isShowASHtml);
            p.setLeading(sessionSpacing);
            return new RtfCell(p);
        } else {
            // The text paragraph uses the cell font converted to an RtfFont, so size, style and
            // color come from the report.
            Paragraph cellValue = new Paragraph(getCellText(value, style), frFont2RTFFont(style.getFRFont()));
            return processStringCell(value, style, cellValue, height);
        }
    }

    /**
     * Returns true when any chunk has an IMAGE attribute. A null or empty chunk list counts as
     * having no image.
     */
    private boolean isContainImgInParagraph(Paragraph p) {
        ArrayList chunks = p.getChunks();
        if (CollectionUtils.isEmpty(chunks)) {
            return false;
        }
        for (int i = 0; i < chunks.size(); i++) {
            HashMap attributes = ((Chunk) chunks.get(i)).getAttributes();
            if (MapUtils.isNotEmpty(attributes) && attributes.containsKey("IMAGE")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用painter创建图片
     *
     * @param width   宽度
     * @param height  高度
     * @param style   样式
     * @param painter 绘制器
     * @return {@link BufferedImage}
     */
    private BufferedImage createImageFromPainter(int width, int height, Style style, Painter painter) {
        // The buffer is ARGB, so the parts the painter leaves untouched stay transparent.
        BufferedImage image = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        // The painter draws at 96 dpi, which matches the pixel size computed by the caller.
        painter.paint(g2d, width, height, 96, style);
        g2d.dispose();
        return image;
    }

    /**
     * 获取单元格内的文字
     *
     * @param cellValue  单元格值
     * @param style      样式
     * @return {@link String}
     */
    private String getCellText(Object cellValue, Style style) {
        // A formula is replaced by its result before formatting, so the formatted text shows the
        // value rather than the formula.
        if (cellValue instanceof BaseFormula) {
            cellValue = ((BaseFormula) cellValue).getResult();
        }

        String formatText = Style.valueToText(cellValue, style.getFormat());
        // Both a literal backslash-r sequence and a real carriage return are handled. A real CR is
        // dropped when the text also holds a newline; otherwise it becomes one. So "a\r\nb"
        // becomes "a\nb", and "a\rb" also becomes "a\nb".
        if (formatText.contains("\\r") || formatText.contains("\r")) {
            formatText = formatText.replaceAll("\\\\r", "");
            formatText = formatText.replaceAll("\r",
                formatText.contains("\n") ? "" : "\n");
        }
        // A literal backslash followed by n is turned into a real line break.
        formatText = formatText.replaceAll("\\\\n", "\n");
        return formatText;
    }

    /**
     * 将HTML转换成段落
     *
     * @param htmlText html文本
     * @param style    样式
     * @return {@link Paragraph}
     */
    private Paragraph html2Paragraph(String htmlText, Style style) {
        Paragraph p = new Paragraph();
        // Empty or null HTML gives an empty paragraph instead of calling the converter.
        if (StringUtils.isEmpty(htmlText)) {
            return p;
        }

        Chunk[] chunks = RichTextConverter.html2ChunkArray(htmlText, style, WordHtmlParseCheck.getInstance(), true);
        int length = chunks.length;

        // Zero chunks count as a failure. createCellFromCellElement catches it and draws the HTML
        // as an image instead.
        if (length == 0) {
            throw new UnsupportedOperationException();
        }

        for (int i = 0; i < length; i++) {
            Font font = chunks[i].getFont();
            // Each chunk's font family goes through the same gb18030 re-encoding as fonts made by
            // frFont2RTFFont.
            font.setFamily(converterFontNameEncode(font.getFamilyname()));
        }
        p.addAll(Arrays.asList(chunks));

        return p;
    }

    /**
     * 转换字体名称编码
     *
     * @param fontName 字体名称
     * @return {@link String}
     */
    private String converterFontNameEncode(String fontName) {
        try {
            // Each gb18030 byte is read back as one ISO-8859-1 character, so ASCII names stay the
            // same and other names become one character per byte. If the charset is unsupported,
            // the name is returned unchanged.
            fontName = new String(fontName.getBytes(FONT_ENCODE), StandardCharsets.ISO_8859_1.name());
        } catch (UnsupportedEncodingException ignore) {
            // ignore
        }
        return fontName;
    }

    /**
     * 处理字符串单元
     *
     * @param value      值
     * @param style      样式
     * @param cellValue  单元格段落
     * @param height     高度
     * @return {@link RtfCell}
     * @throws BadElementException 坏元素异常
     */
    private RtfCell processStringCell(Object value, Style style, Paragraph cellValue, int height) throws BadElementException {
        // 4 表示水平右对齐
        if (BaseUtils.getAlignment4Horizontal(style, value) == 4) {
            //round down
            cellValue.setIndentationRight(style.getPaddingRight() * PADDING_ARG / 27);
        } else {
            // With padding 7 the left indentation is 7 × 20 / 27 = 5 after integer division.
            // Right-aligned cells get the same indentation on the right instead.
            cellValue.setIndentationLeft(style.getPaddingLeft() * PADDING_ARG / 27);
        }
        // Spacing before and after is halved.
        cellValue.setSpacingBefore(style.getSpacingBefore() * SPACING_ARG);
        cellValue.setSpacingAfter(style.getSpacingAfter() * SPACING_ARG);

        // The negated leading from getLeading, measured with the non-system font branch, spreads
        // the text over the cell height.
        float sessionSpacing = -1 * getLeading(style, height, false);
        cellValue.setLeading(sessionSpacing);
        return new RtfCell(cellValue);
    }

    /**
     * 计算行距
     *
     * @param style   样式
     * @param height  高度
     * @param useSystemFont        使用系统字体
     * @return float
     */
    private float getLeading(Style style, int height, boolean useSystemFont) {
        // 去掉段前段后间距后的高度
        float viewHeight = height - PT.valueOf(style.getSpacingBefore() + style.getSpacingAfter()).toPixF(96);
        // Both branches leave originalLeading at one hundred times the real font height, which
        // matches the scaled line spacing below.
        FU originalLeading;
        if (useSystemFont) {
            // 按AWT字体度量计算字高
            FRFont frFont = style.getFRFont();
            // In the system-font branch, the font size is converted to whole pixels at 96 dpi and
            // measured at one hundred times that size through the AWT font metrics.
            double fontSize = Math.round(PT.valueOf(frFont.getSize()).toPixF(96));
            java.awt.Font javaFont = new java.awt.Font(frFont.getFontName(), frFont.getStyle(), (int) (SCALE * fontSize));
            originalLeading = FU.valueOfPix(FontDesignMetrics.getMetrics(javaFont).getHeight(), 96);
        } else {
            // In the other branch, the metrics of the resolution-adjusted font are multiplied by
            // 100 to keep the same scale.
            originalLeading = FU.valueOfPix(GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(96)).getHeight() * 100, 96);
        }

        // Line spacing plus font height, divided back by 100, gives the pixel height of one line.
        // For example, a view height of 40 px and a line height of 20 px give 2 lines.
        int lineCount = Math.round(viewHeight / (PT.valueOf(style.getLineSpacing() * SCALE).add(originalLeading).toPixF(96) / SCALE));
        // The view height is converted to 72-dpi points and shared among the lines, so 40 px
        // becomes 30 pt and each of 2 lines gets 15.
        return FU.valueOfPix((int) viewHeight, 96).toPixF(72) / lineCount;
    }

    /**
     * 处理跨行单元格
     *
     * @param cell            单元格
     * @param cellElement     单元格元素
     * @param rowHeightList   行高列表
     * @param cellGUIAttr     cell gui属性
     * @param style           样式
     * @param cellValue       单元格值
     */
    private void dealWithRTFCellSpan(RtfCell cell, CellElement cellElement, DynamicUnitList rowHeightList,
                                     CellGUIAttr cellGUIAttr, Style style, Object cellValue) {

        //表格结构变更后，需修改代码中关于表格结构判断的代码
        if (cell != null) {
            // Rows of zero height are deleted from the table in adjustRowHeight, so they are
            // removed from the span. For example, a span of 3 with one hidden row becomes 2.
            int actualRowSpan = cellElement.getRowSpan();
            for (int i = cellElement.getRow(); i < cellElement.getRow() + cellElement.getRowSpan(); i++) {
                if (rowHeightList.get(i).equal_zero()) {
                    actualRowSpan--;
                }
            }

            // The column span is kept as it is, because removeHiddenColRow deletes hidden columns
            // from the table directly.
            cell.setColspan(cellElement.getColumnSpan());
            cell.setRowspan(actualRowSpan);

            applyStyleToRtfCell(cell, style, cellValue, cellGUIAttr);
        }
    }

    /**
     * 检查是否显示为image
     *
     * @param gui   gui属性
     * @param style 样式
     * @return boolean
     */
    private boolean checkShowAsImage(CellGUIAttr gui, Style style) {
        // Any background that is not a plain color can only be reproduced by drawing the cell.
        boolean hasImageBg = style.getBackground() != null && !(style.getBackground() instanceof ColorBackground);

        // The cell is drawn as an image when it is set to show as an image, or when its style has
        // vertical text, subscript, superscript, strikethrough, underline above 1, rotation, a
        // non-zero text style, or an image background.
        return gui.isShowAsImage()
                || style.getVerticalText() == 1
                || style.getFRFont().isSubscript()
                || style.getFRFont().isSuperscript()
                || style.getFRFont().isStrikethrough()
                || style.getFRFont().getUnderline() > 1
                || style.getRotation() != 0
                || style.getTextStyle() != 0
                || hasImageBg;
    }

    /**
     * 创建单元格图片
     *
     * @param cellstyle       单元格样式
     * @param cellValue       单元格值
     * @param width           宽度
     * @param height          高度
     * @return {@link java.awt.Image}
     */
    private java.awt.Image createCellImage(Style cellstyle, Object cellValue, int width, int height) {
        // Background and content are drawn into a width × height buffer at 96 dpi.
        BufferedImage img = CoreGraphHelper.createBufferedImage(width, height);
        Graphics2D g2d = img.createGraphics();

        // The height passed to the painting calls is reduced by the font's underline value.
        int fontUnderWidth = height - cellstyle.getFRFont().getUnderline();

        if (cellstyle.getBackground() != null) {
            Style.paintBackground(g2d, cellstyle, width, fontUnderWidth);
        }

        Style.paintContent(g2d, cellValue, cellstyle, width, fontUnderWidth, 96);

        return img;
    }

    /**
     * RTF图片创建单元格值
     *
     * @param cellValue 单元格值
     * @param style      样式
     * @param width      宽度
     * @param height     高度
     * @return {@link Image}
     * @throws Exception 异常
     */
    private Image createRTFImageCellValue(Object cellValue, Style style, int width, int height) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The caller only routes java.awt.Image values here, so the cast holds.
        java.awt.Image image4Cell = (java.awt.Image) cellValue;
        //利用Style.imageLayout排版.
        int imageLayout = CoreGraphHelper.changeImageLayout4Draw(image4Cell, style.getImageLayout(), width, height);
        BufferedImage img = CoreGraphHelper.createBufferedImage(width, height);
        Graphics2D g2d = img.createGraphics();
        GraphHelper.paintImage(g2d, width, height, image4Cell, imageLayout, style.getHorizontalAlignment(), style
            .getVerticalAlignment(), -1, -1);
        g2d.dispose();
        IOUtils.writeImage(img, "png", bos);

        //创建Rtf图片
        Image img1 = Image.getInstance(bos.toByteArray());
        //按96dpi到72dpi的比例缩放
        img1.scaleAbsolute(width * 72f / 96f, height * 72f / 96f);
        return img1;
    }

    /**
     * 将样式应用到RTF CELL
     *
     * @param cell     单元格
     * @param style    样式对象
     * @param cellValue     单元格值
     * @param cellGUIAttr   cell gui attribute
     */
    private void applyStyleToRtfCell(RtfCell cell, Style style, Object cellValue, CellGUIAttr cellGUIAttr) {
        // Alignment is applied first, then background, then borders.
        applyAlignmentToRTF(style, cellValue, cell);
        Background bg = style.getBackground();
        Color backgroundColor = Color.WHITE;
        if (bg instanceof ColorBackground) {
            // The background color is set only when background printing is on. Borders still use
            // it, so no-border sides match the cell color.
            if (cellGUIAttr.isPrintBackground()) {
                cell.setBackgroundColor(((ColorBackground) bg).getColor());
            }
            // Other background types leave the fallback color white.
            backgroundColor = ((ColorBackground) bg).getColor();
        }
        applyBorderToRTF(backgroundColor, style, cell);
    }

    /**
     * 应用对齐到rtf
     *
     * @param style      样式
     * @param cellValue  单元格值
     * @param cell       单元格
     */
    private void applyAlignmentToRTF(Style style, Object cellValue, RtfCell cell) {
        // Alignment values that match none of the three branches leave the RTF cell's own default.
        int cellHorizontalAlignment = BaseUtils.getAlignment4Horizontal(style, cellValue);
        // 2: 左对齐, 0: 居中, 4: 右对齐
        if (cellHorizontalAlignment == SwingConstants.LEFT) {
            cell.setHorizontalAlignment(RtfCell.ALIGN_LEFT);
        } else if (cellHorizontalAlignment == SwingConstants.CENTER) {
            cell.setHorizontalAlignment(RtfCell.ALIGN_CENTER);
        } else if (cellHorizontalAlignment == SwingConstants.RIGHT) {
            cell.setHorizontalAlignment(RtfCell.ALIGN_RIGHT);
        }

        // 1: 居上, 0: 居中, 3: 居下
        if (style.getVerticalAlignment() == SwingConstants.TOP) {
            // 垂直居上
            cell.setVerticalAlignment(RtfCell.ALIGN_TOP);
        } else if (style.getVerticalAlignment() == SwingConstants.CENTER) {
            // 垂直居中
            cell.setVerticalAlignment(RtfCell.ALIGN_MIDDLE);
        } else if (style.getVerticalAlignment() == SwingConstants.BOTTOM) {
            // 垂直居下
            cell.setVerticalAlignment(RtfCell.ALIGN_BOTTOM);
        }
    }

    /**
     * 应用边框到rtf
     *
     * @param backgroundColor 背景颜色
     * @param style            样式
     * @param cell             单元格
     */
    private void applyBorderToRTF(Color backgroundColor, Style style, RtfCell cell) {
        // Each side with a border style of 0 gets a 0.5-wide line in the background color, so it
        // does not show while the side is still defined.
        RtfBorderGroup rtfborder = new RtfBorderGroup();
        if (style.getBorderTop() != 0) {
            // The line style is mapped to an RTF code, and its width comes from the line style's
            // size.
            rtfborder.addBorder(Rectangle.TOP,
                    frBorder2RTFBorder(style.getBorderTop()),
                    GraphHelper.getLineStyleSize(style.getBorderTop()),
                    style.getBorderTopColor());
        } else {
            rtfborder.addBorder(Rectangle.TOP, 1, 0.5F, backgroundColor);
        }
        if (style.getBorderLeft() != 0) {
            rtfborder.addBorder(Rectangle.LEFT,
                    frBorder2RTFBorder(style.getBorderLeft()),
                    GraphHelper.getLineStyleSize(style.getBorderLeft()),
                    style.getBorderLeftColor());
        } else {
            rtfborder.addBorder(Rectangle.LEFT, 1, 0.5F, backgroundColor);
        }
        if (style.getBorderBottom() != 0) {
            rtfborder.addBorder(Rectangle.BOTTOM,
                    frBorder2RTFBorder(style.getBorderBottom()),
                    GraphHelper.getLineStyleSize(style.getBorderBottom()),
                    style.getBorderBottomColor());
        } else {
            rtfborder.addBorder(Rectangle.BOTTOM, 1, 0.5F, backgroundColor);
        }
        if (style.getBorderRight() != 0) {
            rtfborder.addBorder(Rectangle.RIGHT,
                    frBorder2RTFBorder(style.getBorderRight()),
                    GraphHelper.getLineStyleSize(style.getBorderRight()),
                    style.getBorderRightColor());
        } else {
            rtfborder.addBorder(Rectangle.RIGHT, 1, 0.5F, backgroundColor);
        }

        cell.setBorders(rtfborder);
    }

    /**
     * FR边框线型转换为Rtf边框线型
     *
     * @param frBorder FR边框
     * @return int
     */
    private int frBorder2RTFBorder(int frBorder) {
        // Codes that are not listed, such as 2 or 8, fall back to 1. Several listed codes also map
        // to the same RTF code.
        switch (frBorder) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
                return 1;
            case 6:
                return 7;
            case 7:
                return 4;
            case 9:
                return 8;
            case 11:
                return 9;
            case 14:
                return 5;
            case 15:
                return 7;
            default:
                return 1;
        }
    }

    /**
     * FR字体转换为RTF字体
     *
     * @param frFont FR字体
     * @return {@link Font}
     */
    private Font frFont2RTFFont(FRFont frFont) {
        //转换 font style
        int fontStyle;
        // The font style value 1, 2 or 3 selects bold, italic or both. Any other value is normal.
        switch (frFont.getStyle()) {
            case 1:
                fontStyle = Font.BOLD;
                break;
            case 3:
                fontStyle = Font.BOLDITALIC;
                break;
            case 2:
                fontStyle = Font.ITALIC;
                break;
            case 0:
                fontStyle = Font.NORMAL;
                break;
            default:
                fontStyle = Font.NORMAL;
        }

        //shadow
        if (frFont.isShadow()) {
            // Extra style flags are added on top of the base style.
            fontStyle += 32;
        }

        //strike through
        if (frFont.isStrikethrough()) {
            fontStyle += Font.STRIKETHRU;
        }

        //underline
        if (frFont.getUnderline() != 0) {
            // Any underline type other than 0 becomes the single iText underline flag.
            fontStyle += Font.UNDERLINE;
        }

        //字体名称按gb18030转成字节，再用ISO_8859_1解释
        String fontName = frFont.getFamily();
        // The charset stays 0 when gb18030 encoding is unsupported. Only a successful re-encoding
        // sets DEFAULT_CHARSET.
        int charset = 0;
        try {
            fontName = new String(fontName.getBytes(FONT_ENCODE), StandardCharsets.ISO_8859_1);
            charset = DEFAULT_CHARSET;
        } catch (UnsupportedEncodingException ignore) {
            // ignore
        }

        // The size comes from getSize2D, so fractional point sizes are kept.
        return new RtfFont(fontName, frFont.getSize2D(), fontStyle,
                frFont.getForeground(), charset);
    }
}
