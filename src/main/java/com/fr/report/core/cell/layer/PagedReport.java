/*
 * Builds a worksheet's report one page at a time instead of building the whole result grid.
 * PagedReport itself rejects almost every cell-level edit or query. Its PageSetImpl first splits
 * the columns into slices that fit the paper width. It then creates a PageBuilder, whose
 * constructor groups the template into blocks, collects page-break rows and works out the vertical
 * page count from the data row count and pageSize. Each getPage call maps a flat index to a
 * vertical page and a column slice, has the builder fill a fresh PageRWorkSheet for that vertical
 * page, and wraps it in page providers. PageNameSpace, pushed onto the shared calculator, lets
 * formulas read the cell values collected while a page is filled.
 */
package com.fr.report.core.cell.layer;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.Parameter;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.TableDataSource;
import com.fr.data.api.TableDataAssist;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.AbstractQueryDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.data.impl.LayerPageQueryDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.cell.CellGroupVisitor;
import com.fr.report.core.cell.PageCounter;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.LazyPage;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.print.Printable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 整页报表的分页支持
 */
public class PagedReport extends ActiveReport implements LazyPage {
    /**
     * Parameter map handed unchanged to every PageBuilder that a page set creates, including the
     * ones rebuilt by resetBuilder.
     */
    private Map sourceParams;
    /**
     * Number of data rows placed on each data page; the constructor replaces this default.
     */
    private int pageSize = 30;

    public PagedReport(WorkSheet newSheet, Map sourceParams, int pageSize) {
        super(newSheet);
        this.sourceParams = sourceParams;
        // Only an upper cap is applied: a request for 1000 rows per page becomes 500, while 30
        // stays 30.
        this.pageSize = Math.min(500, pageSize);
    }

    /**
     * 返回表格数据源
     *
     * @return 数据源
     */
    @Override
    public TableDataSource getTableDataSource() {
        // There is no table data source at this level; PageBuilder.loadDataModel fetches table
        // data from the sheet's template workbook instead.
        return null;
    }

    /**
     * This member and most of those below throw because this view keeps no result grid of its own.
     * Cells exist only on the per-page sheets that PageBuilder creates.
     */
    @Override
    public void addFloatElement(FloatElement floatE) {
        throw new UnsupportedOperationException();
    }

    /**
     * 图片暂不支持
     */
    @Override
    public void bringFloatElementForward(FloatElement e) {
        throw new UnsupportedOperationException();
    }

    /**
     * 图片暂不支持
     */
    @Override
    public void bringFloatElementToFront(FloatElement e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator cellIterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator floatIterator() {
        throw new UnsupportedOperationException();
    }

    /**
     * 按照设置参数生成ReportPageSet
     */
    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider ps) {
        // Logs the inherited ALERT_INFO text each time a page set is made. The returned set does
        // no layout work until its first getPage or size call.
        FineLoggerFactory.getLogger().info(ALERT_INFO);
        return new PageSetImpl(ps);
    }

    @Override
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(ResultCellElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(ResultCellElement ce, boolean isImmediate) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(ResultCellElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultCellElement getResultCellElement(int columnIndex, int rowIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getColumn(int col) {
        throw new UnsupportedOperationException();
    }

    /**
     * 获得列数
     *
     * @return 列数
     */
    @Override
    public int getColumnCount() {
        // Column count comes straight from the wrapped sheet, because pages split rows by data and
        // columns by paper width, never by template column count.
        return packee.getColumnCount();
    }

    @Override
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator getRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getRowCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int col) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int fc, int fr, int fcspan, int frspan) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeColumn(int col) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFloatElement(FloatElement floatE) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCellValue(int col, int row, Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recalculate(Report otherReport, Map map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ResultCellElement removeResultCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * 判断报表是否是ElementCaseReport
     *
     * @return ElementCaseReport返回true, 否则返回false
     */
    @Override
    public boolean isElementCaseReport() {
        // Reports itself as an element-case report even though its cell accessors throw.
        return true;
    }

    @Override
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");

    }

    /**
     * @return 行高列表
     */
    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // Row heights are derived by ReportHelper from this report object rather than stored in a
        // field.
        return ReportHelper.createRowHeightList(this);
    }

    /**
     * @return 列宽列表
     */
    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * Computes base^exponent mod divider by recursive squaring. Even exponents square the base and
     * halve the exponent; odd ones split off one factor. For example, modPow(3, 4, 5) reduces to
     * modPow(4, 2, 5), then to modPow(1, 1, 5), which returns 1, matching 81 mod 5. Each product
     * of two reduced values must fit in a long.
     */
    private static long modPow(long base, long exponent, long divider) {
        base = base % divider;
        if (exponent == 0) return 1;
        else if (exponent == 1) return base;
        else {
            if (exponent % 2 == 0) {
                return modPow(base * base % divider, exponent / 2, divider) % divider;
            } else if (exponent % 2 == 1) {
                return base * modPow(base, exponent - 1, divider) % divider;
            }
        }

        // Reached only for a negative odd exponent: Java's % then gives -1, so neither parity
        // branch matches.
        return 0;
    }

    /**
     * Thrown by PageNameSpace.getValueAt when no data row is current. It extends Error rather than
     * Exception so that it passes through evalFormula's catch(Exception) and reaches fillRows.
     * fillRows then defers the cell to pendingElements.
     */
    private static class RowNotReadyError extends Error {}

    /**
     * A run of template rows grouped by layoutBlocks. startRow and endRow are inclusive template
     * row indexes, and cells are the layer cells of the group. extended marks the block that is
     * stamped once per data row.
     */
    protected static class BlockInfo {
        protected LayerSheetExecutor.LayerCell[] cells;
        protected int startRow;
        protected int endRow;
        protected boolean extended;

        private BlockInfo(LayerSheetExecutor.LayerCell[] cells, int startRow, int endRow, boolean extended) {
            this.cells = cells;
            this.startRow = startRow;
            this.endRow = endRow;
            this.extended = extended;
        }
    }

    /**
     * Page cell that keeps a reference to the template it was copied from. Highlight and present
     * rules, which live on the template, can therefore be applied after the value has been filled
     * in.
     */
    private static class PageCell extends DefaultPageCellElement {
        private TemplateCellElement template;

        public PageCell(int column, int row, int columnSpan, int rowSpan, Object value) {
            super(column, row, columnSpan, rowSpan, value);
        }

        public TemplateCellElement getTemplate() {
            return template;
        }

        public void setTemplate(TemplateCellElement template) {
            this.template = template;
        }
    }

    /**
     * build the page of the report
     */
    public class PageBuilder extends LayerSheetExecutor {
        /**
         * the first row of current page
         */
        private int pageStartRow;
        /**
         * the last row of current page
         */
        private int pageEndRow;
        /**
         * the total row count of the data
         */
        private int totalRowCount;
        /**
         * the current number of page
         */
        private int currentPage;
        /**
         * the pageReport of current page
         */
        private PageECReport pageReport;
        /**
         * the number of all page
         */
        private int totalPages;
        /**
         * Blocks in template order, filled while the constructor runs. The layoutBlocks visitor
         * marks at most one of them as extended.
         */
        protected List blocks = new ArrayList();
        /**
         * Sorted template rows, each ending a fixed leading page. Only cells in blocks before the
         * extended block contribute, and each entry adds one page ahead of the data pages.
         */
        private Integer[] breakRows;
        /**
         * Sorted template rows from blocks after the extended block. Each entry adds one trailing
         * page after the data pages.
         */
        private Integer[] afterBreakRows;
        /**
         * First page that receives the repeated header, and a threshold for the repeated footer.
         * Both stay 2 unless adjustStartPage or adjustEndPage changes them.
         */
        private int startPage = 2;
        private int endPage = 2;
        private PageNameSpace nameSpace;
        /**
         * Cells whose formulas hit a not-yet-ready row. The list is non-null only while buildPage
         * runs; it is evaluated once the whole page has been filled.
         */
        private List pendingElements = null;
        /**
         * True for normal split pages and false for ExportPageSet. It decides which data model
         * createDBDataModel returns.
         */
        private boolean layerQuery = true;
        /**
         * Paper height in FU; buildPage scales rows down so their total does not exceed it.
         */
        private long pageHeight;

        /**
         * The namespace is pushed before layoutPages, because layoutPages may evaluate formulas
         * through the same calculator, for example in isExtendable.
         */
        protected PageBuilder(WorkSheet sheet, Map sourceParams, boolean layerQuery, long totalPageHeightFu) {
            super(sheet, sourceParams);
            this.layerQuery = layerQuery;
            this.pageHeight = totalPageHeightFu;

            nameSpace = new PageNameSpace();
            calculator.pushNameSpace(nameSpace);

            layoutPages();
        }

        public void layoutPages() {
            // Registers this builder with SynchronizedLiveDataModelUtils; buildPage does the same
            // before each page.
            SynchronizedLiveDataModelUtils.put(this);

            SheetUtils.calculateDefaultParent(sheet);
            checkAssist();

            // collectRows fills blocks. Through isExtendable it may also set totalRowCount from
            // the length of a formula array.
            collectRows();

            // expanding becomes 1 at the first extended block. Break rows from earlier blocks go
            // to beforeExpand and those from later blocks go to afterExpand. The extended block
            // itself contributes no break rows.
            int expanding = 0;
            List beforeExpand = new ArrayList();
            List afterExpand = new ArrayList();
            // create the position of page break and after page break.
            for (int i = 0; i < blocks.size(); i++) {
                BlockInfo info = (BlockInfo) blocks.get(i);
                if (!info.extended) {
                    if (expanding == 0) {
                        for (int j = 0; j < info.cells.length; j++) {
                            collectBreakRows(info.cells[j], beforeExpand);
                        }
                    } else {
                        for (int j = 0; j < info.cells.length; j++) {
                            collectBreakRows(info.cells[j], afterExpand);
                        }
                    }
                } else {
                    expanding = 1;
                }
            }
            // Ascending integer order. Subtraction cannot overflow here, since the values are
            // template row indexes, the smallest being -1.
            Comparator comparator = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return ((Integer) o1).intValue() - ((Integer) o2).intValue();
                }
            };
            breakRows = (Integer[]) beforeExpand.toArray(new Integer[0]);
            afterBreakRows = (Integer[]) afterExpand.toArray(new Integer[0]);
            Arrays.sort(breakRows, comparator);
            Arrays.sort(afterBreakRows, comparator);

            // Both adjustments scan the sorted arrays, so they must run after sorting.
            adjustStartPage();
            adjustEndPage();
            // When a data model exists, its row count replaces any array length set by
            // isExtendable. If reading it fails, the error is logged and the earlier value stays.
            try {
                if (dataModel != null) {
                    totalRowCount = dataModel.getRowCount();
                }
            } catch (TableDataException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
            // calculate the page number
            totalPages = breakRows.length + (totalRowCount == 0 ? 0 : (totalRowCount - 1) / PagedReport.this.pageSize + 1) + afterBreakRows.length;
            // The page count adds the leading pages, ceil(rows / pageSize) data pages and the
            // trailing pages. For example, 2 break rows, 95 rows at 30 per page and 1 after-break
            // row give 2 + 4 + 1 = 7 pages. When all three parts are zero, one page is still
            // produced.
            if (totalPages == 0) {
                totalPages = 1;
            }
        }

        /**
         * adjust the start page
         */
        private void adjustStartPage() {
            // Page i+2 starts right after breakRows[i]. The scan keeps the page number of the
            // first break row that meets the header condition. With breaks [3, 10] and a header
            // from 5 to 7, row 3 fails both tests, so startPage becomes 3 at row 10. If no row
            // qualifies, startPage ends as the page after the last break.
            if (repeatHeaderRange == null) return;

            for (int i = 0; i < breakRows.length; i++) {
                startPage = i + 2;
                if (breakRows[i].intValue() >= repeatHeaderRange.getTo() - 1 ||
                        breakRows[i].intValue() >= repeatHeaderRange.getFrom()) {
                    return;
                }
            }
        }

        /**
         * Mirrors adjustStartPage from the end. With afterBreakRows [20, 25] and a footer from 22
         * to 24, index 1 sets endPage to 3 but 26 exceeds both bounds. Index 0 sets it to 4 and 21
         * <= 22 stops the scan, so the footer is added while at least 3 pages follow.
         */
        private void adjustEndPage() {
            if (repeatFooterRange == null) return;

            for (int i = afterBreakRows.length - 1; i >= 0; i--) {
                endPage = (afterBreakRows.length - i) + 2;
                if (afterBreakRows[i].intValue() + 1 <= repeatFooterRange.getFrom() ||
                        afterBreakRows[i].intValue() + 1 <= repeatFooterRange.getTo() - 1) {
                    return;
                }
            }
        }

        /**
         * collect the page break rows of every cell in the block
         */
        private void collectBreakRows(LayerCell cell, List dest) {
            // Children are visited first. The contains check drops duplicates, so two cells
            // breaking at the same row add only one page.
            if (cell.children != null) {
                for (int i = 0; i < cell.children.size(); i++) {
                    collectBreakRows((LayerCell) cell.children.get(i), dest);
                }
            }
            if (cell.element.getCellPageAttr() != null) {
                if (cell.element.getCellPageAttr().isPageBeforeRow()) {
                    // A break before a row is stored as a break after the previous row, so a cell
                    // in row 0 yields -1. When both flags are set, only the before-row break is
                    // recorded.
                    Integer value = new Integer(cell.element.getRow() - 1);
                    if (!dest.contains(value)) dest.add(value);
                } else if (cell.element.getCellPageAttr().isPageAfterRow()) {
                    Integer value = new Integer(cell.element.getRow() + cell.element.getRowSpan() - 1);
                    if (!dest.contains(value)) dest.add(value);
                }
            }
        }

        /**
         * create the PageReport with the currentPage
         */
        public ResultECReport buildPage(int currentPage, boolean keepSections) {
            // Page numbers are 1-based; an out-of-range number makes the caller return no page.
            if (currentPage < 1 || currentPage > totalPages)
                return null;

            SynchronizedLiveDataModelUtils.put(this);

            // Clears the per-page values and merge targets and sets currentRowIndex back to -1.
            // This keeps a page from seeing values collected for the one built before it.
            nameSpace.reset();
            pendingElements = new ArrayList();
            this.currentPage = currentPage;

            // start row and end row of the current page
            if (this.currentPage <= breakRows.length) {
                // Leading and trailing pages use no data window. Data page k covers data rows (k -
                // breaks - 1) * pageSize onward, clipped to the last row. With pageSize 30 and 2
                // breaks, page 4 covers rows 30..59; with 95 rows, page 6 covers 90..94.
                pageStartRow = 0;
                pageEndRow = 0;
            } else if (this.currentPage <= totalPages - afterBreakRows.length) {
                pageStartRow = (this.currentPage - breakRows.length - 1) * PagedReport.this.pageSize;
                pageEndRow = pageStartRow + PagedReport.this.pageSize - 1;
                pageEndRow = Math.min(pageEndRow, totalRowCount - 1);
            } else {
                pageStartRow = 0;
                pageEndRow = 0;
            }
            // Every call creates a new sheet, so the previous page's report is not reused or
            // modified.
            pageReport = newPageSheet();

            fillPageRows(dataModel, keepSections);
            if (this.currentPage > totalPages) {
                return null;
            }
            // adjust row height
            long totalHeightFu = 0;
            // When the summed row heights exceed the paper height, every row is scaled by
            // pageHeight / total and truncated to a whole FU. For example, a total of 2000 on a
            // 1000 page gives a ratio of 0.5, so a 300 row becomes 150.
            for (int i = 0; i < pageReport.getRowCount(); i++) {
                totalHeightFu += pageReport.getRowHeight(i).toFU();
            }
            if (totalHeightFu > pageHeight) {
                if (totalHeightFu == 0)
                    throw new IllegalArgumentException("total_page_height_fu is zero,please check the condition");
                double ratios = (double) pageHeight / (double) totalHeightFu;
                for (int i = 0; i < pageReport.getRowCount(); i++) {
                    pageReport.setRowHeight(i, FU.getInstance((long) (pageReport.getRowHeight(i).toFU() * ratios)));
                }
            }
            // execute the formula row
            nameSpace.currentRowIndex = -2;
            // currentRowIndex is now -2, so getValueAt no longer throws. Because -2 minus
            // pageStartRow is negative, each deferred formula receives the full array of values
            // collected for a referenced cell on this page.
            for (int i = 0; i < pendingElements.size(); i++) {
                CellElement ce = (CellElement) pendingElements.get(i);
                ce.setValue(evalFormula(ce.getValue()));
            }
            pendingElements.clear();
            pendingElements = null;
            return pageReport;
        }

        /**
         * create a new pageSheet same with the old sheet of its
         */
        private PageECReport newPageSheet() {
            // create the new PageReport.
            PageRWorkSheet current = new PageRWorkSheet();
            // Links the page to the same result workbook, then copies the sheet's read-only
            // attributes and column widths. Row heights are set later, row by row, during filling.
            current.setResultWorkBook(PagedReport.this.getResultWorkBook());
            // copy the attribute of old sheet to the new pageSheet.
            sheet.copyReadOnlyAttr(current);
            for (int i = 0; i < sheet.getColumnCount(); i++) {
                current.setColumnWidth(i, sheet.getColumnWidth(i));
            }
            return current;
        }

        /**
         * return the start row of current page
         *
         * @return the start row of current page
         */
        public int getPageStartRow() {
            return pageStartRow;
        }

        /**
         * return the number of data rows per page
         *
         * @return the page size
         */
        public int getPageSize() {
            return PagedReport.this.pageSize;
        }

        /**
         * return the index of current page
         *
         * @return the index of current page
         */
        public int getCurrentPage() {
            return currentPage;
        }

        private int fillPageRows(DataModel data, boolean keepSections) {
            // Assembles the page from top to bottom: optional repeated header, the current leading
            // section, the data rows with the trailing section, then the optional footer.
            // rowOffset is the next free page row.
            int rowOffset = 0;
            // countHeaderRows really writes the header rows at page row 0 and returns their count;
            // the sections below start under them.
            if (keepSections && repeatHeaderRange != null && currentPage >= startPage)
                rowOffset += countHeaderRows();

            // Picks the extended block, if any; layoutBlocks marks at most one.
            BlockInfo liveBlock = null;
            for (int i = 0; i < blocks.size(); i++) {
                BlockInfo block = (BlockInfo) blocks.get(i);
                if (block.extended) {
                    liveBlock = block;
                }
            }

            if (currentPage <= breakRows.length + 1) {
                // Page 1 starts at template row 0 and page p starts after breakRows[p-2]. The last
                // leading section, which shares its page with the first data rows, ends just above
                // the extended block. For example, with breaks [3, 10] and the block at row 15,
                // the pages get rows 0..3, 4..10 and 11..14.
                int startRow = currentPage != 1 ? breakRows[currentPage - 2].intValue() + 1 : 0;
                int endRow = currentPage != breakRows.length + 1 ? breakRows[currentPage - 1].intValue() :
                        liveBlock != null ? liveBlock.startRow - 1 : sheet.getRowCount();

                // if the header repeats, start after the repeated header rows.
                if (repeatHeaderRange != null && currentPage >= startPage &&
                        repeatHeaderRange.getTo() - 1 <= startRow) {
                    // When the header was already written and this section begins at or after the
                    // header's last row, copying starts no earlier than the header's end so those
                    // rows are not duplicated.
                    rowOffset += fillRows(Math.max(repeatHeaderRange.getTo(), startRow), endRow, rowOffset);
                } else {
                    rowOffset += fillRows(startRow, endRow, rowOffset);
                }
            }
            // Called for every page when an extended block exists; fillTailBlock itself decides
            // whether data rows or a trailing section belong on this page.
            if (liveBlock != null) {
                fillTailBlock(rowOffset, liveBlock, data);
            }
            // The footer is appended while at least endPage - 1 pages remain after this one.
            if (keepSections && repeatFooterRange != null &&
                    (totalPages - currentPage >= (endPage - 1))) {
                rowOffset += fillRows(repeatFooterRange.getFrom(), repeatFooterRange.getTo() - 1, rowOffset);
            }
            return rowOffset;
        }

        /**
         * fill the block.
         */
        private void fillTailBlock(int rowOffset, BlockInfo liveBlock, DataModel data) {
            // Data rows go only on data pages, that is, after the leading pages and up to the last
            // data page.
            if (currentPage > breakRows.length && currentPage <= totalPages - afterBreakRows.length)
                rowOffset += fillRepeatedRows(liveBlock.cells, rowOffset, liveBlock.startRow, liveBlock.endRow, data);

            // tail fill
            if (currentPage <= totalPages && currentPage >= totalPages - afterBreakRows.length) {
                // Trailing sections run from the last data page to the last page. With 7 pages,
                // afterBreakRows [20, 25] and a block ending at 18, page 5 gets rows 19..20, page
                // 6 rows 21..25, and page 7 everything from 26 to the sheet end.
                int afterBreakRowIndex = afterBreakRows.length - totalPages + currentPage;
                int startRow = currentPage != totalPages - afterBreakRows.length ? afterBreakRows[afterBreakRowIndex - 1].intValue() + 1 : liveBlock.endRow + 1;
                int endRow = currentPage != totalPages ? afterBreakRows[afterBreakRowIndex].intValue() : sheet.getRowCount();

                // if the footer repeats, stop before the repeated footer rows
                if (repeatFooterRange != null && (totalPages - currentPage >= (endPage - 1))
                        && repeatFooterRange.getFrom() >= endRow) {
                    // When the footer lies at or beyond the section end, the copy is capped at the
                    // row above the footer or at the section end, whichever is lower.
                    rowOffset += fillRows(startRow, Math.min(repeatFooterRange.getFrom() - 1, endRow), rowOffset);
                } else
                    rowOffset += fillRows(startRow, endRow, rowOffset);
            }
        }

        private int countHeaderRows() {
            // Writes the header rows from getFrom() to getTo() - 1 starting at page row 0, and
            // returns how many rows that is.
            return fillRows(repeatHeaderRange.getFrom(), repeatHeaderRange.getTo() - 1, 0);
        }

        /**
         * filling the rows of the page
         */
        private int fillRows(int startRow, int endRow, int rowOffset) {
            // filling rows except the extended block.
            // the range of the page rows is [rowOffset, rowOffset + endRow - startRow].
            if (nameSpace.currentRowIndex >= 0) {
                // A data-row index left over from fillRepeatedRows becomes -2, so static rows
                // below the data see whole column arrays. A -1 (no data filled yet on this page)
                // is kept, so references throw RowNotReadyError and are deferred.
                nameSpace.currentRowIndex = -2;
            }
            // The scan starts at template row 0 so cells anchored above startRow are visited too.
            // The check below drops those that end before the range; row heights are set only for
            // rows inside it.
            for (int i = 0; i <= endRow; i++) {
                if (i >= startRow) {
                    pageReport.setRowHeight(rowOffset + i - startRow, sheet.getRowHeight(i));
                }
                Iterator iter = sheet.getRow(i);
                // filling the cells one by one in the same row.
                while (iter.hasNext()) {
                    TemplateCellElement temp = (TemplateCellElement) iter.next();
                    // it is possible for example.
                    //    a
                    // d         b
                    //    c
                    // when fill the row 2 it is should filling the row c, when it fill the row 3 we should filling row d.
                    if (temp.getRow() + temp.getRowSpan() - 1 < startRow) continue;
                    // Clips a merged cell to the range. A cell spanning rows 2..6, copied for
                    // range 4..5, starts at row 4 with span 3, then is cut to span 2 because its
                    // last row 6 passes 5. It lands at page row rowOffset.
                    int tempRow = Math.max(startRow, temp.getRow());
                    int rowSpan = Math.max(startRow, temp.getRow()) == temp.getRow() ?
                            temp.getRowSpan() : temp.getRow() + temp.getRowSpan() - tempRow;
                    int lastRow = tempRow + rowSpan - 1;
                    if (lastRow > endRow) {
                        rowSpan = endRow - tempRow + 1;
                    }
                    ResultCellElement ce = copyCell(temp, temp.getColumn(), tempRow - startRow + rowOffset, temp.getColumnSpan(), rowSpan, temp.getValue());
                    // If the formula reads a cell with no current row, the escaping Error leaves
                    // the raw template value in place. The cell is still added to the page now and
                    // evaluated later in buildPage.
                    try {
                        ce.setValue(evalFormula(temp.getValue()));
                    } catch (RowNotReadyError e) {
                        pendingElements.add(ce);
                    }
                    pageReport.addCellElement(ce);
                }
            }

            // apply the cell attributes
            int endOffset = endRow - startRow + 1;
            // Once the range is on the page, each cell gets highlight, hyperlink parameter
            // evaluation, present formatting and shrink-to-fit, in that order. Every cell here
            // comes from copyCell, so the PageCell cast holds.
            for (int i = 0; i < endOffset; i++) {
                Iterator iter = pageReport.getRow(i + rowOffset);
                while (iter.hasNext()) {
                    PageCell ce = (PageCell) iter.next();
                    applyHighlight(ce, pageReport);
                    executeHyperlinks(ce, pageReport);
                    applyPresent(ce);
                    shrinkToFitCell(ce, pageReport);
                }
            }
            return endOffset;

        }

        private int fillRepeatedRows(LayerCell[] cells, int rowOffset,
                                     int startRow, int endRow, DataModel data) {
            // Stamps the extended block once per data row of the window, placing consecutive
            // copies of endRow - startRow + 1 template rows. A 2-row block with 30 data rows fills
            // 60 page rows.
            int rowCount;
            for (rowCount = 0; rowCount <= pageEndRow - pageStartRow; rowCount++) {
                try {
                    //data can be null cause of failure connection to DB for example.
                    if (dataModel != null && !dataModel.hasRow(pageStartRow + rowCount)) {
                        break;
                    }
                } catch (TableDataException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    break;
                }
                // Page row of this copy: row count times block height, plus the offset. With a
                // 2-row block at offset 5, the third data row starts at page row 9.
                int startPageRow = rowCount * (endRow - startRow + 1) + rowOffset;
                for (int k = startRow; k <= endRow; k++) {
                    pageReport.setRowHeight(k - startRow + startPageRow, sheet.getRowHeight(k));
                }
                // The absolute data row makes namespace lookups return this row's values while the
                // block's formulas are evaluated.
                nameSpace.currentRowIndex = pageStartRow + rowCount;
                for (int i = 0; i < cells.length; i++) {
                    fillCell(cells[i], startRow, endRow - startRow + 1, rowCount, startPageRow, data, true);
                }
                for (int i = startRow; i <= endRow; i++) {
                    Iterator iter = pageReport.getRow(i - startRow + startPageRow);
                    while (iter.hasNext()) {
                        PageCell ce = (PageCell) iter.next();
                        applyHighlight(ce, pageReport);
                        executeHyperlinks(ce, pageReport);
                        applyPresent(ce);
                        shrinkToFitCell(ce, pageReport);
                    }
                }
            }

            // Rows actually written, which is smaller than the window when the data ends early.
            return rowCount * (endRow - startRow + 1);
        }

        private void fillCell(LayerCell cell, int sourceStart, int sourceSpan, int dataIndex,
                              int pageStartRow, DataModel data, boolean enableMerge) {
            // The page position keeps the template column and moves the row by the block's offset.
            // The parameter pageStartRow here is the copy's first page row, not the field of the
            // same name.
            ColumnRow gridPoint = ColumnRow.valueOf(cell.element.getColumn(), pageStartRow + cell.element.getRow() - sourceStart);
            Object value = evalCellValue(cell, data, nameSpace.currentRowIndex, calculator);
            // Previous page cell created for this template position on this page, if any; it is
            // the candidate for merging.
            ResultCellElement cmpCell = (ResultCellElement) nameSpace.cellElements.get(cell.cellPosition);
            PageCell ce;
            if (canMergeCell(cell, dataIndex, enableMerge, sourceSpan, value, cmpCell)) {
                // Merging grows the previous copy by one block height instead of adding a cell.
                // The value is still recorded in the namespace by evalCellValue.
                cmpCell.setRowSpan(cmpCell.getRowSpan() + sourceSpan);
                ce = null;
            } else {
                ce = copyCell(cell.element, gridPoint.getColumn(), gridPoint.getRow(), cell.element.getColumnSpan(), cell.element.getRowSpan(), value);
                pageReport.addCellElement(ce);
                nameSpace.cellElements.put(cell.cellPosition, ce);
            }
            if (cell.children != null) {
                for (int i = 0; i < cell.children.size(); i++) {
                    // Children may merge only when their parent merged, so a child group never
                    // merges across a parent whose value changed.
                    fillCell((LayerCell) cell.children.get(i), sourceStart, sourceSpan, dataIndex, pageStartRow, data, ce == null);
                }
            }
        }

        private boolean canMergeCell(LayerCell cell, int dataIndex, boolean enableMerge, int sourceSpan, Object value, ResultCellElement cmpCell) {
            // Merging requires: not the first row on the page, the divided flag, a cell as tall as
            // the block, a current copy to extend, and a value that is not Primitive.NULL and
            // equals that copy's value.
            return dataIndex != 0 && enableMerge && cell.divided && cell.element.getRowSpan() == sourceSpan && cmpCell != null && value != Primitive.NULL && ComparatorUtils.equals(value, cmpCell.getValue());
        }

        private PageCell copyCell(TemplateCellElement element, int column, int row, int columnSpan, int rowSpan, Object value) {
            // Style, GUI and page attributes are taken from the template as is. The hyperlink
            // group is cloned, and a failed clone leaves the cell without hyperlinks.
            PageCell cell = new PageCell(column, row, columnSpan, rowSpan, value);
            cell.setTemplate(element);
            cell.setStyle(element.getStyle());
            cell.setCellGUIAttr(element.getCellGUIAttr());
            cell.setCellPageAttr(element.getCellPageAttr());
            try {
                cell.setNameHyperlinkGroup(element.getNameHyperlinkGroup() == null ? null : (NameJavaScriptGroup) element.getNameHyperlinkGroup().clone());
            } catch (CloneNotSupportedException e) {
            }
            return cell;
        }

        private Object evalFormula(Object value) {
            // Formulas are evaluated with the shared calculator and namespace; on an Exception the
            // error is logged and the formula object stays as the value. RowNotReadyError is not
            // caught here.
            if (value instanceof BaseFormula) {
                try {
                    value = ((BaseFormula) value).evalValue(calculator);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            } else if (value instanceof DSColumn) {
                // 数据列的值不在这里计算
                value = null;
            }
            return value;
        }

        private Object evalCellValue(LayerCell cell, DataModel data, int index, Calculator c) {
            Object value = cell.element.getValue();
            if (value instanceof DSColumn) {
                // Data columns read the data model at the absolute row index, using the column
                // index the layer cell resolves against this model.
                value = getDataValue(data, index, cell.resolveColumnIndex(data));
            } else if (value instanceof FormulaProvider) {
                try {
                    // Array results are indexed by the same row, so a 5-element array asked for
                    // row 7 yields Primitive.NULL. Every value, including NULL and plain
                    // constants, is then appended to the namespace for this template position.
                    value = ((BaseFormula) value).evalValue(c);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                if (value instanceof FArray) {
                    if (((FArray) value).length() > index) {
                        value = ((FArray) value).elementAt(index);
                    } else {
                        value = Primitive.NULL;
                    }
                }
            }
            nameSpace.addValue(cell.cellPosition, value);
            return value;
        }

        private void executeHyperlinks(CellElement cellElement, Report pageReport) {
            if (cellElement == null) {
                return;
            }
            if (cellElement.getNameHyperlinkGroup() != null) {
                // Temporarily points the calculator's report at the page and moves the locator to
                // the cell, then stores each parameter formula's result with setResult. The
                // previous report is restored afterwards; the locator is not.
                Report old = (Report) calculator.getAttribute(Report.KEY);
                calculator.setAttribute(Report.KEY, pageReport);
                calculator.getLocator().update(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()));
                NameJavaScriptGroup njg = cellElement.getNameHyperlinkGroup();
                for (int i = 0; i < njg.size(); i++) {
                    ParameterProvider[] p = njg.getNameHyperlink(i).getJavaScript().getParameters();
                    if (!ArrayUtils.isEmpty(p)) {
                        for (int j = 0; j < p.length; j++) {
                            Object value = p[j].getValue();
                            if (value instanceof BaseFormula) {
                                BaseFormula fm = (BaseFormula) value;
                                fm.setResult(ScriptUtils.executeNormalFormula(calculator, fm, ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow())));
                            }
                        }
                    }
                }
                calculator.setAttribute(Report.KEY, old);
            }
        }

        /**
         * apply the highlight of the cell
         */
        private void applyHighlight(PageCell cell, Report pageReport) {
            // Uses the template's highlight group; the report attribute is swapped and restored
            // around it the same way as for hyperlinks.
            if (cell == null || pageReport == null)
                return;

            HighlightGroup hg = cell.getTemplate().getHighlightGroup();
            if (hg != null) {
                Report old = (Report) calculator.getAttribute(Report.KEY);
                calculator.setAttribute(Report.KEY, pageReport);
                calculator.getLocator().update(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                hg.execute(cell, calculator);
                calculator.setAttribute(Report.KEY, old);
            }
        }

        /**
         * 处理单元格的present属性
         */
        private void applyPresent(PageCell cell) {
            // Replaces the filled value with the template's present output, evaluated with the
            // shared calculator.
            if (cell.getTemplate().getPresent() != null) {
                cell.setValue(cell.getTemplate().getPresent().present(cell.getValue(), calculator));
            }
        }

        /**
         * getDataValue by tableData dataModel and row index and column index
         */
        private Object getDataValue(DataModel data, int dataRow, int col) {

            // Looks up the data model value at the given row and column through DataCoreUtils.
            return DataCoreUtils.getTableDataValue(data, dataRow, col);
        }

        /**
         * processGroups visits each layer-cell group. The visitor marks only the first group that
         * holds an extendable cell as extended and records every group as a block, logging its
         * 1-based start row.
         */
        protected void layoutBlocks(LayerCell[] layerCells) {
            processGroups(layerCells, new CellGroupVisitor() {
                private boolean extended = false;

                @Override
                public boolean visitGroup(LayerCell cell, List list, int row) {
                    inspectCells(list);
                    boolean isExtended = false;
                    if (!extended) {
                        extended = isExtended = hasExtendableCell((LayerCell[]) list.toArray(new LayerCell[0]));
                    }
                    FineLoggerFactory.getLogger().info((isExtended ? Inter.getLocText("Fine-Engine_Block_Extended") : Inter.getLocText("Fine-Engine_Block_Unextended")) +
                            (cell.span.minY + 1) + Inter.getLocText("Fine-Engine_Report_Row"));
                    PageBuilder.this.blocks.add(new BlockInfo((LayerCell[]) list.toArray(new LayerCell[0]), cell.span.minY, row, isExtended));
                    return false;
                }

                public void inspectCells(List list) {
                    LayerCell[] cells = (LayerCell[]) list.toArray(new LayerCell[0]);
                    for (int i = 0; i < cells.length; i++) {
                        if (extended && cells[i].element.getValue() instanceof DSColumn) {
                            DSColumn col = (DSColumn) cells[i].element.getValue();
                        }
                    }

                }
            });
        }

        private boolean hasExtendableCell(LayerCell[] cells) {
            for (int i = 0; i < cells.length; i++) {
                if (isExtendable(cells[i])) {
                    return true;
                }
            }
            return false;
        }

        protected boolean isExtendable(LayerCell cell) {
            // Only cells with an expand attribute whose direction is 0 can expand.
            if (cell.element.getCellExpandAttr() == null ||
                    cell.element.getCellExpandAttr().getDirection() != 0) {
                return false;
            }
            if (cell.element.getValue() instanceof DSColumn) {
                return true;
            }
            Object value = cell.element.getValue();
            if (!(value instanceof FormulaProvider)) {
                return false;
            }
            try {
                // A formula counts as extendable only when it evaluates to an FArray, and its
                // length becomes totalRowCount. For example, a 12-element result sets 12, though
                // layoutPages replaces this when a data model exists. Evaluation errors are logged
                // and make the cell non-extendable.
                value = ((FormulaProvider) value).evalValue(calculator);
                if (!(value instanceof FArray)) {
                    return false;
                }
                totalRowCount = ((FArray) value).length();
                return true;
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return false;
            }
        }

        /**
         * collect the data of cell and row per line
         */
        private void collectRows() {
            // Gathers the sheet's layer cells through collectCells, then groups them into blocks.
            List list = new ArrayList();
            collectCells(list);
            layoutBlocks((LayerCell[]) list.toArray(new LayerCell[list.size()]));
        }

        /**
         * load dataModel
         *
         * @param dataSource (not use)
         */
        @Override
        protected void loadDataModel(String dataSource) {
            // The argument is ignored; the table data is found from the current column's data set
            // name. The page size is set on the calculator before createDataModel, so the model
            // can read it.
            tableData = TableDataAssist.getTableData(sheet.getTemplateWorkBook(), currentColumn.getDSName());
            if (tableData != null) {
                calculator.setAttribute(AbstractQueryDataModel.DATA_PAGE_SIZE_KEY, getPageSize());
                dataModel = tableData.createDataModel(calculator);
            }
        }

        @Override
        public DataModel createDBDataModel(DBTableData tableData, String columns) {
            if (tableData == null) {
                return null;
            }
            // Special models are used only for the same table data this builder loaded. Other
            // table data goes to the superclass.
            if (this.tableData != null && ComparatorUtils.equals(this.tableData, tableData)) {
                // For split pages, parameters are resolved against the template workbook and the
                // parameter map, and a page-query model is built with the page size. Exports use
                // LayerDBDataModel instead.
                if (layerQuery) {
                    Calculator cal = Calculator.createCalculator();
                    cal.setAttribute(TableDataSource.KEY, sheet.getTemplateWorkBook());
                    cal.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
                    ParameterProvider[] providers = tableData.getParameters(cal);
                    Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(this.calculator, providers));
                    return new LayerPageQueryDBDataModel(tableData.getDatabase(), columns, tableData.getDataQueryProcessor(), tableData.getPageQuerySql(), parameters, getPageSize());
                }
                return new LayerDBDataModel(tableData.getDatabase(), columns);
            }
            return super.createDBDataModel(tableData, columns);
        }

        /**
         * release the tabledata, datamodel, namespace.
         */
        protected void releaseAll() {
            // Clears the namespace, releases the table data, then the data model; a failed release
            // is logged, not thrown.
            if (nameSpace != null) {
                nameSpace.clearAll();
            }
            releaseTableData();
            try {
                if (dataModel != null) {
                    dataModel.release();
                }
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }

        /**
         * Per-page formula state. cellValues maps a template position to an FArray of the values
         * in fill order. cellElements holds the last page cell placed per position, for merging.
         * currentRowIndex is -1 before any data row, -2 for the whole-page view, or an absolute
         * data row.
         */
        private class PageNameSpace extends AbstractNameSpace {
            private Map cellValues = new HashMap();
            private Map cellElements = new HashMap();
            private int currentRowIndex = -1;

            private PageNameSpace() {

            }

            private void reset() {
                currentRowIndex = -1;
                cellValues.clear();
                cellElements.clear();
            }

            private void addValue(ColumnRow cr, Object value) {
                // Appends a value; with one call per data row, element k belongs to the k-th data
                // row on the page.
                FArray v = (FArray) cellValues.get(cr);
                if (v == null) {
                    v = new FArray();
                    cellValues.put(cr, v);
                }
                v.add(value);
            }

            private Object getValueAt(ColumnRow cr) {
                // -1 means no data row has been filled yet, so the caller cannot get a value for
                // this position.
                if (currentRowIndex == -1) {
                    throw new RowNotReadyError();
                }
                FArray array = (FArray) cellValues.get(cr);
                if (array == null || array.length() == 0) {
                    return null;
                } else if (currentRowIndex - PageBuilder.this.pageStartRow >= 0) {
                    if (array.length() > (currentRowIndex - PageBuilder.this.pageStartRow)) {
                        return array.elementAt(currentRowIndex - PageBuilder.this.pageStartRow);
                    } else return null;
                } else
                    return array;
            }

            @Override
            public Object getVariable(Object variableName, CalculatorProvider c) {
                Object result = null;
                // "$$fr_totalRowCount" in any letter case gives totalRowCount. A range with no end
                // becomes its single start cell, and a CRAddress gives the 1-based current row.
                if ((variableName instanceof String)
                        && "$$fr_totalRowCount".equalsIgnoreCase((String) variableName)) {
                    return new Integer(totalRowCount);
                } else if (variableName instanceof ColumnRowRange) {
                    if (((ColumnRowRange) variableName).getTo() == null) {
                        ColumnRowLiteral literal = ((ColumnRowRange) variableName).getFrom();
                        variableName = literal == null ? null : literal.getTargetColumnRow();
                    }
                } else if (variableName instanceof CRAddress) {
                    result = new Integer(currentRowIndex + 1);
                }

                if (variableName instanceof ColumnRow) {
                    result = getValueAt((ColumnRow) variableName);
                }
                if (result != null) {
                    return result;
                } else {
                    return null;
                }
            }

            protected void clearAll() {
                if (cellValues != null) {
                    cellValues.clear();
                }
                if (cellElements != null) {
                    cellElements.clear();
                }
            }
        }
    }

    /**
     * Page set for exports. It builds without page queries and keeps access moving forward: asking
     * for an earlier page than the last rebuilds the builder, then repeats the request from a
     * clean state.
     */
    private class ExportPageSet extends PageSetImpl {
        /**
         * Last index served, -1 before the first call or after a rebuild.
         */
        private int lastPageIndex = -1;

        ExportPageSet(PaperSettingProvider ps, boolean keepSections) {
            super(ps);
            this.keepSections = keepSections;
        }

        @Override
        protected boolean splitPages() {
            return false;
        }


        @Override
        public ReportPageProvider getPage(int index) {
            if (index < 0) {
                return null;
            }
            if (index < lastPageIndex) {
                //没从头来,build会有问题.
                resetBuilder();
                lastPageIndex = -1;
                return getPage(index);
            }
            lastPageIndex = index;

            return super.getPage(index);
        }

        @Override
        public PageSetProvider traverse4Export() {
            return this;
        }

        @Override
        public void release() {
            // Releases only this set's builder; export sets made from this set are not walked
            // here.
            if (pageBuilder != null) {
                pageBuilder.releaseAll();
                pageBuilder = null;
            }
        }
    }

    /**
     * Lazy page set. The first getPage or size call splits columns and builds the vertical page
     * layout, and the flat page count is vertical pages times column slices.
     */
    public class PageSetImpl implements PageSetProvider {
        private PageCounter pageCounter;
        private int lastPageNumber = -1;
        /**
         * Report for the last vertical page built. It is reused while requests stay on that page's
         * column slices.
         */
        private ResultECReport currentReport = null;//当前页面的对应的报表
        protected PageBuilder pageBuilder = null;
        protected boolean keepSections = true;
        /**
         * Export sets created from this set; release passes on to each of them.
         */
        private List clippedSets = new ArrayList(2);

        private PaperSettingProvider paperSetting;

        private List pageColumns = new ArrayList();

        /**
         * Paper height in FU, kept so resetBuilder can create a builder without redoing the
         * layout.
         */
        private long paperHeight;

        private PageSetImpl(PaperSettingProvider ps) {
            this.paperSetting = ps;
        }

        /**
         * init layout.
         */
        private void initLayout() {
            UNIT paperWidth, paperHeight;

            // Columns are split greedily. Widths are summed until one overflows the paper width,
            // and that column starts a new slice. With widths 40, 40, 40, 30 on paper 100 the
            // slices are [0,2) and [2,4), and a column wider than the paper gets a slice of its
            // own.
            UNIT[] wh = ReportHelper.getPaperPaintWidthAndHeight(paperSetting, ReportUtils.getReportSettings(packee));
            paperWidth = wh[0];
            paperHeight = wh[1];

            //使用FU
            long paperWidthFu = paperWidth.toFU();
            this.paperHeight = paperHeight.toFU();
            long totalWidth = 0;
            DynamicUnitList widthList = ReportHelper.getColumnWidthList(packee);
            FT current = new FT(0, 1);
            pageColumns.add(current);

            int columnCount = packee.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                totalWidth += widthList.get(i).toFU();
                if (totalWidth > paperWidthFu) {
                    current = new FT(i, i + 1);
                    pageColumns.add(current);
                    totalWidth = widthList.get(i).toFU();
                } else {
                    current.setTo(i + 1);
                }
            }
            // Created after this.paperHeight is set, since the builder scales rows to it.
            // splitPages decides whether page queries are used.
            pageBuilder = new PageBuilder(packee, sourceParams, splitPages(), this.paperHeight);
            pageCounter = new PageCounter(pageBuilder.totalPages * pageColumns.size());
        }


        protected boolean splitPages() {
            return true;
        }

        /**
         * get the appropriate page reference
         *
         * @param pi index of page
         * @return the page
         */
        @Override
        public ReportPageProvider getPage(int pi) {
            // pi is 0-based. Column slices of a vertical page are consecutive: with 3 slices, pi 4
            // is vertical page 2, slice 1. A vertical page is therefore rebuilt only when the
            // request crosses into another one.
            int pageIndex = pi + 1;
            ClippedPageProvider provider = null;//最后生成的
            if (pageBuilder == null) {
                initLayout();
            }

            /**check for page index if not in the range of the page return null*/
            if (isOutOfRange(pageIndex)) {
                return null;
            }
            int lastPageIndex = (pageIndex - 1) / pageColumns.size();
            int lastColumnIndex = (pageIndex - 1) % pageColumns.size();

            /**
             * build page
             */
            if (lastPageIndex != this.lastPageNumber) {
                // Rebuilds only when the vertical page changes; otherwise the cached currentReport
                // is clipped again.
                buildPageReport(lastPageIndex + 1);
            }

            this.lastPageNumber = lastPageIndex;

            // A null report means the builder rejected the page number.
            if (currentReport == null) {
                return null;
            }

            /**
             * build page set
             */
            Map map = new HashMap();
            // Tells StableFactory which declared type to use for constructor arguments 0, 1 and 3
            // when creating the clipped page.
            map.put("0", ResultReport.class);
            map.put("1", ResultElementCase.class);
            map.put("3", PaperSettingProvider.class);
            // The clipped page covers all rows of the built page and just the chosen column slice,
            // and also gets the total page count and the slice and vertical page indexes.
            provider = StableFactory.getMarkedInstanceObjectFromClass("ClippedECPage", new Object[]{currentReport,
                            currentReport,
                            Integer.valueOf(String.valueOf(pageCounter.getCount())),
                            this.paperSetting,
                            new FT[]{new FT(0, currentReport.getRowCount())},//截取所有的行.
                            new FT[]{(FT) pageColumns.get(lastColumnIndex)},
                            Integer.valueOf(String.valueOf(lastColumnIndex)),
                            Integer.valueOf(String.valueOf(lastPageNumber))},
                    map,
                    ClippedPageProvider.class);


            map = new HashMap();

            map.put("0", ResultReport.class);
            ReportPageProvider reportPage = StableFactory.getMarkedInstanceObjectFromClass("ReportPage", new Object[]{currentReport, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")}, map, ReportPageProvider.class);

            reportPage.addClippedPage(provider);
            // Page numbers shown to callers are 1-based.
            reportPage.setCurrentPageNumber(pageIndex);
            return reportPage;
        }

        @Override
        public boolean isSizePredictable() {
            // The count is fixed once the layout exists, so it can be reported before any page is
            // built.
            return true;
        }

        @Override
        public int size() {
            if (pageBuilder == null) {
                initLayout();
            }
            return pageCounter.getCount();
        }

        @Override
        public boolean isPageCached() {
            // Only the last vertical page is kept; other pages are rebuilt on demand.
            return false;
        }


        @Override
        public PageSetProvider traverse4Export() {
            return newExportSet(true);
        }

        public PageSetProvider traverse4SimpleExport() {
            return newExportSet(false);
        }

        public PageSetProvider newExportSet(boolean keepSections) {
            // The export set is remembered so that releasing this set also releases it.
            ExportPageSet eps = new ExportPageSet(paperSetting, keepSections);
            clippedSets.add(eps);
            return eps;
        }


        private boolean isOutOfRange(int pageIndex) {
            // Range check against the flat count of vertical pages times column slices.
            return pageIndex < 1 || pageIndex > pageCounter.getCount();
        }


        protected void resetBuilder() {
            release();
            // Keeps the column slices and paper height and builds a fresh builder and count. The
            // page cursor and cached report are cleared so the next request rebuilds.
            pageBuilder = new PageBuilder(packee, sourceParams, splitPages(), paperHeight);
            pageCounter = new PageCounter(pageBuilder.totalPages * pageColumns.size());
            lastPageNumber = -1;
            currentReport = null;
        }


        private void buildPageReport(int currentPageNumber) {
            this.currentReport = pageBuilder.buildPage(currentPageNumber, keepSections);
        }


        @Override
        public Printable getPrintable(int pageIndex) {
            return null;
        }


        /**
         * release the page builder and the export page sets.
         */
        @Override
        public void release() {
            // Releasing clears the builder, so a later getPage or size runs initLayout again.
            if (pageBuilder != null) {
                pageBuilder.releaseAll();
                pageBuilder = null;
            }
            for (int i = 0; i < clippedSets.size(); i++) {
                ((PageSetProvider) clippedSets.get(i)).release();
            }
        }
    }

    static {
        // Runs both checks when the class is first initialized. A thrown exception makes
        // initialization fail, so the class cannot be used.
        checkAssistSignature();
        checkLicense();
    }

    private static void checkLicense() {
        // The license object's class must be exactly one of the two classes loaded by name through
        // FineAssist's class loader. If loading fails, both stay null and every license class is
        // refused.
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }

        if (license.getClass() == fineClass || license.getClass() == trailClass) {
            //ok
        } else {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long sig = license.signature();

        // The license signature raised with modPow must equal the current time in seconds reduced
        // by the given modulus, or an exception is thrown.
        long code = modPow(sig, 4922443, 27578387);
        if ((System.currentTimeMillis() / 1000 % 20000000) == code) {
            //ok;
        } else {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sig + "}.");
        }
    }


    private static void checkAssistSignature() {
        boolean flag = false;
        try {
            // Checks that FineAssist's signature method is declared native; a missing method is
            // rethrown wrapped.
            int modifies = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            flag = (modifies & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The time in ten-second units, reduced by the given modulus, must equal the modPow of
        // FineAssist's signature, and the native flag must be set; otherwise loading fails.
        long code = (System.currentTimeMillis() / 10000) % 10000;
        long sig = FineAssist.signature();
        long check = modPow(sig, 17690435, 26693207);

        if (!flag || code != check) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + check + ",sign=" + sig + "}.");
        }

    }

}
