/*
 * Provides a base Excel export report in which most ResultECReport operations throw
 * UnsupportedOperationException; it keeps the row-height and column-width lists, a float-element
 * list and a resumable cell iterator. The abstract ExcelCellIterator walks a grid of clipped pages
 * and yields one cell per next() call. For each row index it reads that row from each page in
 * turn, left to right, and shifts every cell by the running page offset into sheet coordinates.
 * While doing so it copies page row heights and column widths into the shared lists and collects
 * each page's floats. When a page yields no bottom-right cell, an empty placeholder is produced
 * there so the page-break flags still have a cell to carry them. A subclass sizes the last-cell
 * flag array, sets up its page state in initial_varibles_by_constructor, and implements findNext,
 * which calls iteratePageArray until it returns false and then sets next to null.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.script.Calculator;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Excel的基类,里面列一些导出excel中Empty模板会用到的接口
 */
public abstract class ExcelReport implements ResultECReport {
    /**
     * 结果列宽列表
     */
    protected DynamicUnitList columnWidthList = null;
    /**
     * 结果行高列表
     */
    protected DynamicUnitList rowHeightList = null;
    /**
     * 浮动元素列表, 块是分页的, 只有按照分页打印才能排放这些浮动元素, 浮动元素的ZIndex不应该从0重新计算, 永远不变.
     */
    private List floatList = null;

    /**
     * 报表模板对应的FineBook
     * @return
     */
    public FineBook getBook(){
        // Throws here; LargeDataExcelExporterReport overrides this to return its result workbook.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回报表边界。
     * @return 表格模型的边界。
     */
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置报表边界。
     * @param bounds 新的边界。
     */
    public void setBounds(UnitRectangle bounds) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 指示是否是ElementCase。
     * @return 是ElementCase则返回true。
     */
    public boolean isElementCaseReport() {
        // Constant true; no state is consulted.
        return true;
    }

    /**
     * 返回单元格块。
     * @param index 序号。
     * @return Block
     */
    public ResultBlock getResultBlock(int index) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * This and the cell-editing members that follow throw, so cells reach callers only through an
     * ExcelCellIterator subclass and are never looked up or edited through these methods.
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addCellElement(ResultCellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void addCellElement(com.fr.report.cell.ResultCellElement resultCellElement, boolean b) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean removeCellElement(com.fr.report.cell.ResultCellElement resultCellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public com.fr.report.cell.ResultCellElement removeResultCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns a new empty DefaultPageCellElement on each call; nothing is cached.
     */
    protected CellElement createDefaultCellElementCase(){
        return new DefaultPageCellElement();
    }

    /**
     * 返回元素表迭代子。
     * @return 迭代子。
     */
    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回列映射。
     * @return 列映射。
     */
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回行映射。
     * @return 行映射。
     */
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置模板属性集。
     * @param templateSettings 模板属性集。
     */
    public void setReportSettings(com.fr.page.ReportSettingsProvider templateSettings) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置页眉。
     * @param header 页眉。
     */
    public void setHeader(int direction, ReportHF header) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置页脚。
     * @param footer 页脚。
     */
    public void setFooter(int direction, ReportHF footer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 读取xml。
     * @param reader XML读取器。
     */
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 写xml。
     * @param writer XML打印器。
     */
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 写xml。
     * @param writer 打印器。
     */
    public void writeCommonXML(com.fr.stable.xml.XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置报表的页面设置。
     * @param reportPageAttr 页面设置。
     */
    public void setReportPageAttr(com.fr.page.ReportPageAttrProvider reportPageAttr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置指定列的宽。
     * @param column 列。
     * @param width 宽。
     */
    public void setColumnWidth(int column, UNIT width) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置指定行的高。
     * @param row 行。
     * @param width 高。
     */
    public void setRowHeight(int row, UNIT width) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 插入列。
     * @param x 位置。
     */
    public void insertColumn(int x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 插入行。
     * @param y 位置。
     */
    public void insertRow(int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除列。
     * @param x 位置。
     */
    public void removeColumn(int x) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除一些列。
     * @param x_s 列数组列表。
     */
    public void removeColumn(List x_s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除行。
     * @param y 位置。
     */
    public void removeRow(int y) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除一些行。
     * @param y_s 行数组列表。
     */
    public void removeRow(List y_s) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置指定单元格的值。
     * @param column 列。
     * @param row 行。
     * @param value 值。
     */
    public void setCellValue(int column, int row, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回指定单元格的值。
     * @param column 列。
     * @param row 行。
     */
    public Object getCellValue(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回指定单元格。
     * @param column 列。
     * @param row 行。
     */
    public CellElement getCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回指定列。
     * @param column 列。
     */
    public Iterator getColumn(int column) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除指定单元格。
     * @param column 列。
     * @param row 行。
     */
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除所有单元格和浮动元素。
     */
    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 合并指定范围的单元格。
     * @param column 列。
     * @param row 行。
     * @param columnSpan 占列数。
     * @param rowSpan 占行数。
     */
    public void merge(int column, int row, int columnSpan, int rowSpan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回指定范围的所有单元格的迭代子。
     * @param column 起始列。
     * @param row 起始行。
     * @param columnSpan 占列数。
     * @param rowSpan 占行数。
     */
    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回列数。
     * @return 列数。
     */
    public int getColumnCount() {
        // Throws here; the subclass overrides it to delegate to its source report.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回行数。
     * @return 行数。
     */
    public int getRowCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回行上单元格迭代子。
     * @param row 行。
     * @return 迭代子。
     */
    public Iterator getRow(int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * 添加浮动元素。
     * @param floatElement 浮动元素。
     */
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除浮动元素。
     * @param floatElement 浮动元素。
     * @return 是否成功删除。
     */
    public boolean removeFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除指定名称的浮动元素。
     * @param name 名称。
     * @return 是否成功删除，没找到将返回null。
     */
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 删除所有浮动元素。
     */
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 浮动元素放到最前面。
     * @param floatElement 元素。
     */
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 浮动元素放到最后面。
     * @param floatElement 元素。
     */
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 浮动元素置前一层。
     * @param floatElement 元素。
     */
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 浮动元素置后一层。
     * @param floatElement 元素。
     */
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 获得浮动元素。
     * @param flId 名称。
     */
    public FloatElement getFloatElement(String flId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 浮动元素的迭代器。
     * @return 迭代器。
     */
    public Iterator floatIterator() {
        // Null until an ExcelCellIterator has run init(), so callers must check for null; the list
        // grows as the iterator reaches row 0 of each page, so it holds every float only after
        // iteration has passed all pages.
        return floatList == null ? null : floatList.iterator();
    }


    /**
     * 返回WorkBook。
     * @return WorkBook。
     */
    public ResultWorkBook getResultWorkBook() {
        // Throws here; the subclass keeps a workbook field and overrides both this getter and the
        // setter.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 设置WorkBook。
     * @param workBook WorkBook。
     */
    public void setResultWorkBook(ResultWorkBook workBook) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ResultElementCase getDefaultResultBlock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 重新计算执行Formula或者Executive
     * @param calculator 计算环境。
     * @param toLoadDictionarys 填充用字典
     */
    public void recalculate(Report calculator, Map toLoadDictionarys) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 生成页面集合。
     * @param provider 页面设置提供。
     * @return 页面集合。
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider provider){
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 克隆对象。
     * @return 克隆的对象。
     * @throws java.lang.CloneNotSupportedException 不支持克隆。
     */
    public Object clone() throws CloneNotSupportedException {
        // Throws the checked CloneNotSupportedException rather than UnsupportedOperationException,
        // so callers that already handle a clone failure handle this one too.
        throw new CloneNotSupportedException("Not supported yet.");
    }

    /**
     * Returns the report passed in unchanged; no widget is turned into an image here.
     */
    public ResultECReport processWidgetAsImage(ResultECReport processBook){
        return processBook;
    }

    /**
     * Returns the shared row-height list that ExcelCellIterator writes; it is null unless a
     * subclass assigns it, and it holds page heights only for rows the iterator has already
     * reached.
     */
    public DynamicUnitList getRowHeightList_DEC() {
         return rowHeightList;
    }

    /**
     * Returns the shared column-width list, which ExcelCellIterator fills only while reading the
     * page row that iteratePageArray is told to record.
     */
    public DynamicUnitList getColumnWidthList_DEC() {
         return columnWidthList;
    }
    /**
     * The privilege-control members below do nothing or return null, so no row or column
     * restriction is applied to exported cells.
     */
    public void addRowPrivilegeControl(int row, String rowPrivilegeControl) {
    }

    public void addColumnPrivilegeControl(int column, String colPrivilegeControl) {
    }

    public void removeColumnPrivilegeControl(int column, String colPrivilegeControl) {
    }

    public void removeRowPrivilegeControl(int row, String rowPrivilegeControl) {
    }

    public ColumnRowPrivilegeControl getRowPrivilegeControl(int row) {
        return null;
    }

    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int column) {
        return null;
    }

    /**
     * No-op; no shrinking to the paper happens, and the next hook likewise ignores its cell and
     * recursion depth.
     */
    public void shrinkToFitPaper(Calculator cal) {
    }

    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement ce, int recursion) {
    }

    /**
     * Always false, so no cell is treated as filtered out.
     */
    public boolean isFiltered(CellElement ce) {
        return false;
    }

    /**
     * 页面格子遍历类
     */
    protected abstract class ExcelCellIterator implements Iterator {

        /**
         * Cell that the next call to next() will return; findNext sets it to null when nothing is
         * left, which ends hasNext().
         */
        protected CellElement next;

        // 当前页
        protected int current_page_y;

        // 当前页
        protected int current_page_x;

        // 当前页的checklast
        protected boolean[] x_checklast;

        // 当前页数组最大长度
        protected int maxX;

        // 页数组最大长度
        protected int maxY;

        /**
         * Index of the row being read inside every page of the current page row; it is bounded by
         * the first page's row count and reset to 0 once the page row is finished.
         */
        private int current_row; // 长度是y轴

        /**
         * Row iterator for the page at current_page_x; null means initCurrentIt must open one, and
         * it is kept between calls so each next() resumes where the previous call stopped.
         */
        private Iterator current_it;

        /**
         * Sheet position of the current page's top-left cell: x grows by each page's column count
         * across a page row and returns to 0, and y grows by each finished page row's height.
         * Example: after a 30-row page row, the third 8-column page starts at (16, 30).
         */
        private java.awt.Point current_offset;

        /**
         * Must run after the subclass's own field initializers, since
         * initial_varibles_by_constructor and findNext use subclass state; it also replaces
         * floatList, so each new iterator starts with no floats.
         */
        protected void init() {

            floatList = new ArrayList();
            current_offset = new java.awt.Point(0, 0);

            //默认告诉表单这里有一个，这样能实现每页
            x_checklast = new boolean[initial_x_checklast_size()];

            // The subclass sets its page counter and bounds here, before findNext reads them.
            initial_varibles_by_constructor();

            findNext();

            // An empty source still yields one empty cell at (0, 0), so a consumer always receives
            // at least one cell.
            if (next == null) {
                next = new DefaultPageCellElement(0, 0, "");
            }
        }

        protected abstract int initial_x_checklast_size();

        protected abstract void initial_varibles_by_constructor();

        public boolean hasNext() {
            return next != null;
        }

        public Object next() {
            if (hasNext() == false) {
                throw new java.util.NoSuchElementException("At last element");
            }

            CellElement ce = next;
            // Look ahead now so hasNext() already knows whether another cell exists.
            findNext();

            return ce;
        }

        protected abstract void findNext();

        /**
         * Copies page sizes only when current_row is 0, that is, on the first visit to a page.
         * Column widths are taken only when current_page_y equals page_y, the page row chosen by
         * the caller. Row heights come only from the leftmost page, because every page in the row
         * shares offset.y. Example: an 8-column page at offset x 8 fills widths 8 to 15.
         */
        private void initColumnRowList(int page_y, ClippedPageProvider cpp) {
            if (current_page_y == page_y && current_row == 0) {
                //初始化列宽数据
                for (int i = 0; i < cpp.getColumnCount(); i++) {
                    columnWidthList.set(current_offset.x + i, cpp.getColumnWidth(i));
                }
            }
            if (current_page_x == 0 && current_row == 0) {
                //初始化行高数据
                for (int i = 0; i < cpp.getRowCount(); i++) {
                    rowHeightList.set(current_offset.y + i, cpp.getRowHeight(i));
                }
            }
        }

        /**
         * Returns at once while a row iterator is open, so widths, heights and floats are recorded
         * once per page and row, not once per cell.
         */
        private void initCurrentIt(int page_y, ClippedPageProvider cpp) {
            if (current_it != null) {
                return;
            }
            current_it = cpp.getRow(current_row);

            initColumnRowList(page_y, cpp);
            
            // Floats are collected only on row 0, so once per page, and are appended in page
            // order.
            if(current_row == 0){
                //根据是否分页打印,每页行宽每页列高是不同的.浮动元素也是.
                for(Iterator it = cpp.floatIterator();it.hasNext();){
                    FloatElement fe = (FloatElement) it.next();
                    floatList.add(fe);
                }
            }

        }

        /**
         * Produces at most one cell per call and keeps its position in current_row,
         * current_page_x, current_it and current_offset between calls. It returns true once next
         * has been set. It returns false when every row of every page in rp_s has been read;
         * before that it clears x_checklast, moves offset.y down by the page row's height and
         * resets current_row. The row count of rp_s[0] bounds the row loop for all pages, and
         * return_page_attr_all only chooses which page row's column widths are recorded.
         */
        protected boolean iteratePageArray(ReportPageProvider[] rp_s, int return_page_attr_all, boolean isPage, int new_maxX, int new_maxY) {

            ReportPageProvider rp = rp_s[0];
            ClippedPageProvider temp = ExporterUtils.support(rp);
            // A first page that ExporterUtils.support cannot clip makes the call return false at
            // once, with no state changed.
            if (temp == null) {
                return false;
            }
            int currentRowCount = temp.getRowCount();

            while (current_row < currentRowCount) {
                while (current_page_x < rp_s.length) {
                    ReportPageProvider current_rp = rp_s[current_page_x];
                    ClippedPageProvider current_cpp = ExporterUtils.support(current_rp);
                    initCurrentIt(return_page_attr_all, current_cpp);
                    if (current_it.hasNext()) {
                        dealCurrentCellElement(isPage, current_cpp, new_maxX, new_maxY);
                        return true;
                    } else {
                        // On a page's last row whose bottom-right cell has not been produced, emit
                        // a placeholder; the iterator stays open, so the next call finds it empty,
                        // sees the flag now set and moves on.
                        if (checkIsPage(currentRowCount)) {
                            dealPage(isPage, current_cpp, new_maxX, new_maxY);
                            return true;
                        } else {
                            // The page is finished for this row: drop its iterator and shift
                            // offset.x by its width so the next page's cells land to its right.
                            current_it = null;
                            current_offset.x += current_cpp.getColumnCount();
                            current_page_x++;

                            continue;
                        }
                    }
                }//宽的时候读完了
                //读宽的时候，把当前页置为0，把offset置为0，避免污染了行
                current_page_x = 0;
                current_offset.x = 0;
                current_row++;
            }//高的时候也读完了
            //Y循环用完了以后，把check_last给重置了
            for (int i = 0; i < x_checklast.length; i++) {
                x_checklast[i] = false;
            }
            //读高的时候，把当前行置为0， 把offset置为row_count
            current_offset.y += current_row;
            current_row = 0;

            return false;

        }

        /**
         * Takes the next cell and converts it to sheet coordinates. A cell whose spans end exactly
         * at the page's last row and last column is the bottom-right cell. It gets page-break
         * flags, and x_checklast is marked for it so no placeholder is added. Example: on a
         * 30-by-8 page, a cell at row 29, column 6 with column span 2 qualifies, since 29+1 = 30
         * and 6+2 = 8.
         */
        private void dealCurrentCellElement(boolean isPage, ClippedPageProvider current_cpp, int new_maxX, int new_maxY) {

            CellElement ce = (CellElement) current_it.next();
            if (ce.getRow() + ce.getRowSpan() == current_cpp.getRowCount()) {
                if (ce.getColumn() + ce.getColumnSpan() == current_cpp.getColumnCount()) {

                    //判断通过，表明是最后一列的
                    if (ce.getCellPageAttr() != null) {
                        // Clone so that dealPageAttr writes its flags to a copy, not to the
                        // attribute object the cell already held; if cloning fails, the error is
                        // logged and the original attribute is modified.
                        try {
                            ce.setCellPageAttr((CellPageAttr) ce.getCellPageAttr().clone());
                        } catch (CloneNotSupportedException e1) {
                            FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                        }
                    } else {
                        ce.setCellPageAttr(new CellPageAttr());
                    }

                    dealPageAttr(isPage, ce, new_maxX, new_maxY);

                    // x_checklast can be shorter than the page count, for example length 1 before
                    // the subclass learns the page row's width; pages beyond it are not marked.
                    if (x_checklast.length > current_page_x) {
                        x_checklast[current_page_x] = true;
                    }
                }
            }

            // Shifts the cell in place, e.g. row 3, column 2 on a page at offset (x 10, y 40)
            // becomes row 43, column 12.
            ce.setRow(ce.getRow() + current_offset.y);
            ce.setColumn(ce.getColumn() + current_offset.x);

            next = ce;
        }

        /**
         * True only on a page's last row, for a page index covered by x_checklast whose
         * bottom-right cell has not yet been produced.
         */
        private boolean checkIsPage(int currentRowCount) {
            return current_row == currentRowCount - 1 && x_checklast.length > current_page_x && x_checklast[current_page_x] == false;
        }

        /**
         * Builds an empty cell at the page's bottom-right in sheet coordinates to carry the
         * page-break flags, e.g. offset (8, 30) on a 30-row, 8-column page gives row 59, column
         * 15.
         */
        private void dealPage(boolean isPage, ClippedPageProvider current_cpp, int new_maxX, int new_maxY) {
            CellElement ce = new DefaultPageCellElement();
            ce.setRow(current_offset.y + current_cpp.getRowCount() - 1);
            ce.setColumn(current_offset.x + current_cpp.getColumnCount() - 1);

            ce.setCellPageAttr(new CellPageAttr());

            dealPageAttr(isPage, ce, new_maxX, new_maxY);
            // Marks the page so checkIsPage is false on the next call and the loop advances to the
            // next page.
            x_checklast[current_page_x] = true;

            next = ce;
        }

        /**
         * Chooses flags from the page's grid position: the page at both new_maxX and new_maxY gets
         * none, a page at new_maxX gets a break after its row, a page in row new_maxY gets a break
         * after its column, and any other page gets both.
         */
        private void dealPageAttr(boolean isPage, CellElement ce, int new_maxX, int new_maxY) {
            // When the export is not paged, the flags are left unset.
            if (!isPage) {
                return;
            }
            //判断页面步骤
            // 判断是否在右下角
            if (current_page_x == new_maxX && current_page_y == new_maxY) {
                //不处理
            } else {
                // 不在右下角
                if (current_page_x == new_maxX) {// 这一页右边全打完了
                    ce.getCellPageAttr().setPageAfterRow(true);
                } else if (current_page_y == new_maxY) {// 这一页下边全打完了
                    ce.getCellPageAttr().setPageAfterColumn(true);
                } else {// 这一页上面还有未打完的
                    ce.getCellPageAttr().setPageAfterRow(true);
                    ce.getCellPageAttr().setPageAfterColumn(true);
                }
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
