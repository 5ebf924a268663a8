/*
 * Presents a template worksheet as a paged, read-only result report whose cells are produced on a
 * background thread while pages are being read. The constructor works out the printable page size
 * and cuts the columns into horizontal slices once. The first read of cell data calls
 * ensurePageSheet, which creates the output sheet and starts LayerGeneratorThread; that thread
 * runs LayerBuilder, which expands template cells row by row into the sheet and records vertical
 * page ranges in pageRanges. PageSet serves pages by index, blocking on waitLock until enough
 * ranges exist or generation ends, while the builder wakes it once it is more than CACHE_WINDOW
 * pages ahead. Every mutating method throws UnsupportedOperationException, and the static
 * initialiser runs two signature checks before the class can be used.
 */
package com.fr.report.core.cell.layer;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.DynamicUnitList;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.cache.list.FRCacheList;
import com.fr.cache.list.IntList;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.GroupCachedDBDataModel;
import com.fr.data.impl.LayerDBDataModel;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.js.NameJavaScriptGroup;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.Group;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.core.cell.CellGroupVisitor;
import com.fr.report.core.cell.PageCounter;
import com.fr.report.core.ActiveReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.AbstractECReport;
import com.fr.report.report.ECReport;
import com.fr.report.report.LazyPage;
import com.fr.report.report.PageECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FT;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowHunter;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;

import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps the template held in packee; every read goes to the generated page sheet rather than to
 * the template itself.
 */
public class PagedECReport extends ActiveReport implements LazyPage {

    /**
     * When generation has finished and fewer than this many vertical ranges remain after the
     * requested one, ensurePageAvailable calls prefetchPages.
     */
    private static final int PAGE_THRESHOLD = 200;
    /**
     * The builder wakes a waiting page reader only once the number of recorded vertical ranges
     * exceeds the highest requested page index by more than this many.
     */
    private static final int CACHE_WINDOW = 100;
    /**
     * Calculator attribute key under which the current binding list is published, so
     * CellValueNameSpace.intersect can read the chain of cells being expanded.
     */
    private static final CalculatorKey PSINFO_KEY;
    private Map settingsMap;
    private ReportSettingsProvider reportSettings;
    /**
     * Set before the generator thread starts and cleared in onGenerationFinished; while it is
     * true, PageSet reports an unknown size and readers may wait.
     */
    private boolean generating = false;
    private PageRWorkSheet pageSheet;
    /**
     * Each entry is an FT[] holding either one row range or two: the repeated header range
     * followed by the body range of that page.
     */
    private List pageRanges = new ArrayList();
    /**
     * Horizontal slices of column indexes, fixed by the constructor; page index p uses
     * pageRanges[p / size] and columnRanges[p % size].
     */
    private List columnRanges = new ArrayList();
    /**
     * Usable height in FU after paper margins, header and footer, compared against
     * accumulatedHeight when deciding where a page ends.
     */
    private long pageHeight;
    private LayerGeneratorThread generatorThread;
    /**
     * Held only by waitForCompletion while it raises the stop flag.
     */
    private final Object generatorLock = new Object();

    private boolean finished = false;
    /**
     * Highest vertical page index requested by a reader, written by PageSet and read by the
     * builder to decide when to wake the reader.
     */
    private int maxPageIndex = 0;
    /**
     * Monitor shared by the page reader, which waits on it, and the builder and finishing thread,
     * which notify it.
     */
    private final Object waitLock = new Object();
    /**
     * True only while a reader is blocked in waitLock.wait(); notifiers check and clear it so they
     * log and notify once per wait.
     */
    private boolean waiting = false;

    static {
        // Both checks run during class initialisation, so a RuntimeException from either makes the
        // class unusable.
        checkAssistSignature();
        checkLicense();
        PSINFO_KEY = CalculatorKey.createKey("PSINFO_LIST");
    }

    /**
     * Swaps paper width and height for orientation 1, then subtracts margins and header/footer to
     * get the content box. Example: paper 100 wide with left and right margins of 10 each gives a
     * page width of 80 FU.
     */
    public PagedECReport(WorkSheet sheet, Map settingsMap) {
        super(sheet);
        this.settingsMap = settingsMap;
        this.reportSettings = ReportUtils.getReportSettings(sheet);
        PaperSettingProvider paperSetting = reportSettings.getPaperSetting();
        PaperSize paperSize = paperSetting.getPaperSize();
        Margin margin = paperSetting.getMargin();
        long x = paperSize.getWidth().toFU();
        long y = paperSize.getHeight().toFU();
        if (paperSetting.getOrientation() == 1) {
            x = paperSize.getHeight().toFU();
            y = paperSize.getWidth().toFU();
        }
        long pageWidth = x - margin.getLeft().toFU() - margin.getRight().toFU();
        // Header and footer heights come out of the body height too, since each page prints them
        // around the content.
        long pageHeight = y - margin.getTop().toFU() - margin.getBottom().toFU() - reportSettings.getHeaderHeight().toFU() - reportSettings.getFooterHeight().toFU();
        this.pageHeight = pageHeight;

        // Column widths are read from the template, before any generated sheet exists.
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(sheet);
        long width = 0;
        // FT ranges here are half-open [from, to); the first slice starts at column 0 and grows as
        // columns fit.
        FT pageInterval = new FT(0, 1);
        columnRanges.add(pageInterval);
        int colCount = sheet.getColumnCount();
        for (int i = 0; i < colCount; i++) {
            // Example with page width 100 and widths 60, 50, 30: column 0 fits, giving [0,1);
            // column 1 brings the total to 110, so [1,2) starts with width reset to 50; column 2
            // brings it to 80, extending the slice to [1,3).
            width += columnWidthList.get(i).toFU();
            if (width > pageWidth) {
                // width超过页面宽度, 产生分页
                pageInterval = new FT(i, i + 1);
                columnRanges.add(pageInterval);
                // The column that overflowed opens the new slice, so the running width restarts
                // from its own width, not from zero.
                width = columnWidthList.get(i).toFU();
            } else {
                pageInterval.setTo(i + 1);
            }
        }
    }

    @Override
    public ResultCellElement getResultCellElement(int col, int row) {
        // Any read goes through ensurePageSheet, so the first read starts generation; a cell the
        // builder has not reached yet is simply absent.
        return (ResultCellElement) ensurePageSheet().getCellElement(col, row);
    }

    @Override
    public void addCellElement(ResultCellElement celem) {
        // Output cells are added only by LayerBuilder through the page sheet, so outside edits are
        // refused.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(ResultCellElement celem, boolean createIfNotExist) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement fetchResultCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(ResultCellElement celem) {
        throw new UnsupportedOperationException();
    }

    public ResultCellElement takeResultCellElement(int col, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addFloatElement(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementForward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator cellIterator() {
        return ensurePageSheet().cellIterator();
    }

    @Override
    public Iterator floatIterator() {
        return ensurePageSheet().floatIterator();
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        // Logs the inherited ALERT_INFO text each time a page set is created.
        FineLoggerFactory.getLogger().info(ALERT_INFO);
        return new PageSet(paperSetting);
    }

    @Override
    public CellElement getCellElement(int col, int row) {
        return ensurePageSheet().getCellElement(col, row);
    }

    /**
     * Valeur de la cellule à la position donnée.
     *
     * @param col Colonne
     * @param row Line
     * @return Value
     */
    @Override
    public Object getCellValue(int col, int row) {
        return ensurePageSheet().getCellValue(col, row);
    }

    @Override
    public Iterator getColumn(int col) {
        return ensurePageSheet().getColumn(col);
    }

    @Override
    public int getColumnCount() {
        return ensurePageSheet().getColumnCount();
    }

    @Override
    public FloatElement getFloatElement(String floatName) {
        return ensurePageSheet().getFloatElement(floatName);
    }

    @Override
    public Iterator getRow(int row) {
        return ensurePageSheet().getRow(row);
    }

    @Override
    public int getRowCount() {
        return ensurePageSheet().getRowCount();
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
        return ensurePageSheet().intersect(column, row, columnSpan, rowSpan);
    }

    @Override
    public void merge(int row, int col, int rowspan, int colspan) {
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

    public boolean containsCellElement(CellElement ce) {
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
    public boolean removeFloatElement(FloatElement element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement element) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void recalculate(Report worksheet, Map settingsMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCellValue(int col, int row, Object obj) {
        throw new UnsupportedOperationException();
    }

    public Map getSettingsMap() {
        return settingsMap;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Creates the output sheet lazily, copies read-only attributes and column widths from the
     * template, and starts the generator. Row heights are not copied here; reserveRows inserts
     * them as rows are emitted. Later calls return the same sheet without starting a second
     * thread.
     */
    ECReport ensurePageSheet() {
        if (pageSheet == null) {
            pageSheet = new PageRWorkSheet();
            pageSheet.setResultWorkBook(getResultWorkBook());
            ((AbstractECReport) packee).copyReadOnlyAttr(pageSheet);
            for (int col = 0; col < packee.getColumnCount(); col++) {
                pageSheet.setColumnWidth(col, packee.getColumnWidth(col));
            }
            // Raised before start() so a PageSet built right after this sees generation in
            // progress and reports an unknown size.
            generating = true;
            generatorThread = new LayerGeneratorThread();
            this.generatorThread.start();
        }
        return pageSheet;
    }

    public Thread getGeneratorThread() {
        return generatorThread;
    }

    /**
     * Libérer le cache de page
     */
    public void releasePageCache() {
        // Nothing to release if no read ever created the sheet.
        if (pageSheet != null) {
            pageSheet.releaseCellElementCache();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the cell cache when the report is collected, after the superclass finaliser.
        releasePageCache();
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

    @Override
    public boolean isElementCaseReport() {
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

    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // Both unit lists are rebuilt from this report, so they reflect the generated rows and not
        // the template.
        return ReportHelper.createRowHeightList(this);
    }

    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        return ReportHelper.createColumnWidthList(this);
    }

    /**
     * Runs on the generator thread and expands template cells into rows of the output sheet,
     * cutting them into vertical page ranges by height and by page-break attributes.
     * accumulatedHeight holds the height of the page being filled; pendingRange collects
     * repeated-header rows as they are emitted, and previousRange is the header range prepended to
     * every later page.
     */
    public class LayerBuilder extends LayerSheetExecutor {

        /**
         * Shadows the outer field with the same sheet, typed as PageECReport for the builder's own
         * calls.
         */
        private PageECReport pageSheet;
        private CellValueNameSpace nameSpace;
        private long accumulatedHeight = 0;
        private FT previousRange = null;
        /**
         * Grows in reserveRows while header rows are being emitted; copied into previousRange when
         * the next page is closed.
         */
        private FT pendingRange = null;
        /**
         * Namespace swapped in while hyperlink parameters and highlights are evaluated, so they
         * see bound cell values instead of collected column values.
         */
        private ValueNameSpace hyperlinkNameSpace = new ValueNameSpace(null, null);

        LayerBuilder(WorkSheet sheet, Map params) {
            super(sheet, params);
            // Must be built after ensurePageSheet has created the sheet, which the thread start
            // order guarantees.
            pageSheet = PagedECReport.this.pageSheet;
            ((AbstractECReport) this.pageSheet).cacheCellElement(4096, 2, true);
            nameSpace = new CellValueNameSpace();
            // Pushed once here; formulas evaluated during layout resolve template cell references
            // through the values this namespace collects.
            calculator.pushNameSpace(nameSpace);
        }

        /**
         * Records one page, pairing it with the current header range when there is one, then makes
         * a copy of pendingRange the header for later pages. The height count restarts at the
         * header's height, since each following page prints the header first.
         */
        private void addLayerRange(FT currentRange) {
            if (previousRange != null) {
                pageRanges.add(new FT[]{previousRange, currentRange});
            } else {
                pageRanges.add(new FT[]{currentRange});
            }

            if (pendingRange != null) {
                // A copy is taken so later growth of pendingRange in reserveRows does not change
                // header ranges already stored in pageRanges.
                previousRange = new FT(pendingRange.getFrom(), pendingRange.getTo());
            }

            accumulatedHeight = 0;
            if (previousRange != null) {
                // Example: header rows 0 and 1 with heights 20 and 30 start the next page at
                // accumulatedHeight 50.
                for (int i = previousRange.getFrom(); i < previousRange.getTo(); i++) {
                    accumulatedHeight += this.pageSheet.getRowHeight(i).toFU();
                }
            }

            // Example: a reader at page index 5 is woken when the 107th range is recorded, since
            // 107 - 5 = 102 exceeds 100.
            if (!generatorThread.stopRequested && pageRanges.size() - maxPageIndex > CACHE_WINDOW) {
                synchronized (waitLock) {
                    if (waiting) {
                        FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_Layer_Generated_Pages") + ":" + pageRanges.size());
                        FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_Layer_Wake_Up_Thread_For_Page_Retriever"));
                        waitLock.notifyAll();
                        waiting = false;
                    }
                }
                onLayerPagesReady();
            }
        }

        /**
         * currentRange starts empty at [0,0) and is moved forward in place by splitPageAt as pages
         * close; the rows left over after layout form the last page only if the range is
         * non-empty.
         */
        public void generateLayers() {
            // Default parent cells are worked out on the template before the cells are collected
            // for layout.
            SheetUtils.calculateDefaultParent(sheet);
            checkAssist();
            FT currentRange = new FT(0, 0);
            layoutRows(currentRange);
            if (currentRange.to > currentRange.from) {
                addLayerRange(currentRange);
            }
        }

        /**
         * Lays out the collected root cells against the executor's data model with no bound rows,
         * base 0 and no binding list, so layoutCellGroupsAt creates and publishes a fresh one.
         */
        private void layoutRows(FT layoutRange) {
            List rowParents = new ArrayList();
            collectCells(rowParents);
            layoutCellGroups((LayerCell[]) rowParents.toArray(new LayerCell[rowParents.size()]), dataModel, null, 0, layoutRange, null);
        }

        /**
         * processGroups calls RangeVisitor.visit for each group of cells; the visitor's running
         * total of emitted rows is the result.
         */
        private int layoutCellGroups(LayerCell[] cellPositions, DataModel dm, int[] bindRows, int base, FT range, List bindingList) {
            RangeVisitor rv = new RangeVisitor(dm, bindRows, base, range, bindingList);
            processGroups(cellPositions, rv);
            return rv.emittedRows;
        }

        /**
         * True only when a current column exists and its grouper is not a FunctionGrouper in
         * divide mode 1; it selects the grouped data model in createDBDataModel.
         */
        public boolean mergeSpan() {
            return currentColumn != null &&
                    (!(currentColumn.getGrouper() instanceof FunctionGrouper) || ((FunctionGrouper) currentColumn.getGrouper()).getDivideMode() != 1);
        }

        public String getGroupColumnName() {
            if (mergeSpan()) {
                return TableDataColumn.getColumnName(currentColumn.getColumn());
            }
            return null;
        }

        /**
         * A column index below -1 means the cell is not bound to a column of dm, so its value is
         * computed once: formulas are evaluated, a DSColumn becomes an empty string and strings go
         * through textToString. An FArray in a cell whose expand direction is 0 yields one Group
         * per element, otherwise a single Group; each such Group carries an empty row array for
         * its children. Bound cells iterate the DSColumn groups over the given rows.
         */
        private Iterator createGroupIterator(LayerCell layerCell, DataModel dm, int[] bindRows) {
            int col = layerCell.resolveColumnIndex(dm);
            // Publishes the cell being expanded so CellValueNameSpace.intersect can find its
            // enclosing binding.
            calculator.setAttribute(LayerCell.NODE_KEY, layerCell);
            if (col < -1) {
                Object val = layerCell.element.getValue();
                if (val instanceof BaseFormula) {
                    try {
                        // When evaluation fails the error is logged and the unevaluated formula
                        // object stays as the value.
                        val = ((BaseFormula) val).evalValue(calculator);
                    } catch (Exception exp) {
                        FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                    }
                } else if (val instanceof DSColumn) {
                    val = "";
                } else if (val instanceof String) {
                    val = BaseUtils.textToString((String) val);
                }
                if (val instanceof FArray && layerCell.element.getCellExpandAttr() != null && layerCell.element.getCellExpandAttr().getDirection() == 0) {
                    Group[] groups = new Group[((FArray) val).length()];
                    for (int i = 0, len = ((FArray) val).length(); i < len; i++) {
                        groups[i] = new Group(((FArray) val).elementAt(i), new int[0]);
                    }
                    return Arrays.asList(groups).iterator();
                }
                return Arrays.asList(new Group[]{new Group(val, new int[0])}).iterator();
            }
            return ((DSColumn) layerCell.element.getValue()).dataIterator(dm, col, bindRows, calculator);
        }

        /**
         * Steps the sibling iterators together: each round takes the next group from every
         * iterator that still has one, places a cell for it and lays out its children, then moves
         * startRow down by the tallest child block of that round. It stops when all iterators are
         * exhausted or a stop is requested, and returns the rows emitted.
         */
        private int layoutCellGroupsAt(LayerCell[] cellPositions, DataModel dm, int base, int[] bindRows, int startRow, FT range, List bindingList) {
            int emittedRows = 0;
            Iterator[] iterators = new Iterator[cellPositions.length];
            if (bindingList == null) {
                // Only the top-level call creates the binding list; nested calls share their
                // parent's list so it always holds the chain of cells being expanded.
                bindingList = new ArrayList();
                calculator.setAttribute(PSINFO_KEY, bindingList);
            }

            for (int i = 0; i < cellPositions.length; i++) {
                // Marks children that depend on descendants before iterating, so layoutChildCells
                // can lay them out after the others.
                markReferencedCells(cellPositions[i]);
                iterators[i] = createGroupIterator(cellPositions[i], dm, bindRows);
            }

            int maxDepth = -1;
            int incr = 0;
            // Binding-list length on entry; every push truncates back to it, so at this level the
            // list holds the ancestors plus at most one sibling.
            int size = bindingList.size();
            int[] readyRows = new int[0];
            while ((readyRows = collectReadyIterators(iterators)).length > 0 && !generatorThread.stopRequested) {
                maxDepth++;
                incr = 0;
                for (int h = 0; h < readyRows.length; h++) {
                    int offset = 0;
                    int groupIndex = readyRows[h];
                    Group group = (Group) iterators[groupIndex].next();
                    LayerCell cellPosInfo = cellPositions[groupIndex];
                    // The first round uses the template row plus startRow; later rounds also add
                    // base. Example with template row 2, base 3 and no children: round 0 lands on
                    // row 2 with no advance, round 1 on row 5 with offset 3 moving startRow to 3,
                    // round 2 on row 8.
                    int row = maxDepth > 0 ? (cellPosInfo.element.getRow() + startRow + base) : (cellPosInfo.element.getRow() + startRow);
                    int rowCount = this.pageSheet.getRowCount();
                    // NOTE 间距为0时, 若第一个groupIterator.size = 0, rowCount默认为0
                    if (h == 0 && row == 0) {
                        rowCount = 0;
                    }
                    // 如果将要添加的行, 已经超过了Sheet的总行数, 需要创建额外的行.
                    int extRows = row + cellPosInfo.element.getRowSpan() - rowCount;
                    int[] newRows = null;
                    if (extRows > 0) {
                        newRows = reserveRows(extRows, rowCount, cellPosInfo);
                    }
                    // The cell is built from the template value and immediately given the group's
                    // value, so only the template's attributes carry over.
                    ExpandedCellElement cell = createCellFrom(cellPosInfo.element, cellPosInfo.element.getColumn(), row, cellPosInfo.element.getColumnSpan(),
                            cellPosInfo.element.getRowSpan(), cellPosInfo.element.getValue());
                    cell.setValue(group.getValue());
                    placeCell(cellPosInfo, bindingList, cell, range, newRows);

                    if (maxDepth > 0) {
                        // From the second round on, each placed cell claims at least base rows
                        // even when it has no children.
                        offset = base;
                    }
                    if (cellPosInfo.children != null) {
                        offset = layoutChildCells(dm, startRow, range, bindingList, size, offset, group, cellPosInfo, cell);
                    }
                    // The tallest child block among the siblings of this round decides how far the
                    // next round moves down.
                    incr = Math.max(incr, offset);
                    if (generatorThread.stopRequested) {
                        break;
                    }
                }
                startRow += incr;
                emittedRows += incr;
            }

            // Drops any bindings pushed at this level before returning to the parent.
            truncateBindings(bindingList, size);
            return emittedRows;
        }

        /**
         * Binds the cell, lays out the children that do not reference other descendants under this
         * group's rows, then those that do, so their formulas can read the already placed values.
         * Returns the incoming offset plus the rows produced by the first pass.
         */
        private int layoutChildCells(DataModel dm, int startRow, FT range, List bindingList, int size, int offset, Group group, LayerCell cellPosInfo, ExpandedCellElement cell) {
            pushBinding(bindingList, size, cellPosInfo, cell);
            // NOTE 先布局不引用其他子格的单元格, 再布局引用了子格的单元格
            List unVisited = new ArrayList();
            List visited = new ArrayList();
            for (int k = 0; k < cellPosInfo.children.size(); k++) {
                if (!((LayerCell) cellPosInfo.children.get(k)).getVisited()) {
                    unVisited.add(cellPosInfo.children.get(k));
                } else {
                    visited.add(cellPosInfo.children.get(k));
                }
            }
            int incr = layoutCellGroups((LayerCell[]) unVisited.toArray(new LayerCell[unVisited.size()]), dm, group.getArray(), startRow + offset, range, bindingList);
            offset += incr;
            // 更新该单元格展开后覆盖的行数
            cell.setExtraRows(cellPosInfo.span.maxY - cellPosInfo.span.minY + 1 + incr);
            // Pushed again after the nested layout so this cell is the last binding when the
            // dependent children are evaluated.
            pushBinding(bindingList, size, cellPosInfo, cell);
            layoutCellGroups((LayerCell[]) visited.toArray(new LayerCell[visited.size()]), dm, group.getArray(), startRow + offset, range, bindingList);
            return offset;
        }

        /**
         * A child is flagged when its formula refers to any descendant position of this cell;
         * flagged children form the second layout pass in layoutChildCells.
         */
        void markReferencedCells(LayerCell cellPosInfo) {
            if (cellPosInfo.children == null) {
                return;
            }
            Iterator citer = cellPosInfo.children.iterator();
            List descendants = collectDescendants(cellPosInfo);
            while (citer.hasNext()) {
                LayerCell child = (LayerCell) citer.next();
                Object cval = child.element.getValue();
                if (!(cval instanceof BaseFormula)) {
                    continue;
                }
                // Only the formula text is parsed; a parse failure yields no references and leaves
                // the child unflagged.
                ColumnRow[] refs = parseReferences(((BaseFormula) cval).getPureContent());
                for (int i = 0; i < refs.length; i++) {
                    if (descendants.contains(refs[i])) {
                        child.setVisited(true);
                    }
                }
            }
        }

        /**
         * Depth-first list of the template positions of all descendants, used with contains() in
         * markReferencedCells.
         */
        private List collectDescendants(LayerCell cellPosInfo) {
            List cr = new ArrayList();
            if (cellPosInfo.children == null) {
                return cr;
            }
            for (int i = 0; i < cellPosInfo.children.size(); i++) {
                LayerCell child = (LayerCell) cellPosInfo.children.get(i);
                cr.add(child.cellPosition);
                cr.addAll(collectDescendants(child));
            }
            return cr;
        }

        private ColumnRow[] parseReferences(String expr) {
            ColumnRow[] refs = null;
            try {
                // The parsed expression is walked with a ColumnRowHunter to collect every cell
                // reference it contains.
                Expression exp = calculator.parse(expr);
                ColumnRowHunter hunter = new ColumnRowHunter();
                exp.traversal4Tiny(hunter);
                refs = hunter.getColumnRowBooty();
            } catch (ANTLRException e) {
                refs = new ColumnRow[0];
            }
            return refs;
        }

        /**
         * A zero or negative span leaves the cell untouched; otherwise the span grows and the cell
         * is re-added with replace set so the stored element is updated.
         */
        private void extendRowSpan(int span, ExpandedCellElement lastCellOnCurrLine) {
            if (span > 0) {
                lastCellOnCurrLine.setRowSpan(lastCellOnCurrLine.getRowSpan() + span);
                addResultCellOrdered(lastCellOnCurrLine, true);
            }
        }

        /**
         * Truncates to the level's starting length before adding, so repeated pushes at one level
         * replace the sibling binding instead of stacking.
         */
        private List pushBinding(List bindingList, int size, LayerCell cellPosInfo, ExpandedCellElement cell) {
            truncateBindings(bindingList, size);
            bindingList.add(new CellBinding(cellPosInfo, cell));
            return bindingList;
        }

        private void truncateBindings(List bindingList, int size) {
            // Removes from the end down to index size; a list already at or below size is left as
            // is.
            if (bindingList.size() > size) {
                for (int i = bindingList.size() - 1; i >= size; i--) {
                    bindingList.remove(i);
                }
            }
        }

        /**
         * Order matters: highlights and hyperlinks are evaluated before the cell is added, and the
         * value is stored under the template coordinates so later formulas that name that template
         * cell get every expanded value.
         */
        private void placeCell(LayerCell cellPosInfo, List bindingList, ExpandedCellElement cell, FT range, int[] newRowIndexes) {
            applyHighlights(cell, pageSheet);
            nameSpace.storeCellValue(cellPosInfo.element.getColumn(), cellPosInfo.element.getRow(), cell.getValue());
            applyHyperlinkParams(cell, bindingList);
            reportUnsupported(cell);
            splitPageAt(cell, range, newRowIndexes);
        }

        /**
         * Inserts extraRows rows at startRow, the current end of the sheet, copying heights from
         * the last extraRows template rows of the cell's span. Example: template row 4 with row
         * span 2 and one extra row copies the height of template row 5. It also extends
         * pendingRange when those template rows belong to the repeated header.
         */
        private int[] reserveRows(int extraRows, int startRow, LayerCell cellPosInfo) {
            int[] indexes = new int[extraRows];
            int r = cellPosInfo.element.getRow();
            // NOTE 高度要计算原来的, 而位置要计算添加的
            DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(this.pageSheet);
            r = r + cellPosInfo.element.getRowSpan() - extraRows;
            for (int row = 0; row < extraRows; row++) {
                int thisOriginRow = r + row;
                int thisNewRow = startRow + row;
                long rowHeight = sheet.getRowHeight(thisOriginRow).toFU();
                rowHeightList.insert(thisNewRow);
                rowHeightList.set(thisNewRow, FU.getInstance(rowHeight));
                indexes[row] = thisNewRow;
                if (repeatHeaderRange != null) {
                    // The first header template row either opens pendingRange at the new row or,
                    // if pendingRange already reaches this row, extends it by one.
                    if (repeatHeaderRange.getFrom() == thisOriginRow) {
                        if (pendingRange != null && pendingRange.getTo() >= thisNewRow) {
                            pendingRange.setTo(thisNewRow + 1);
                        } else {
                            pendingRange = new FT(thisNewRow, thisNewRow + 1);
                        }
                    } else if (repeatHeaderRange.getFrom() < thisOriginRow && repeatHeaderRange.getTo() > thisOriginRow) {
                        if (pendingRange == null) {
                            pendingRange = new FT(0, 0);
                        }
                        pendingRange.setTo(thisNewRow + 1);
                    } else if (repeatHeaderRange.getTo() == 1) {
                        // A header range ending at row 1 is used as is, sharing the template's
                        // range object.
                        pendingRange = repeatHeaderRange;
                    }
                }
            }
            return indexes;
        }

        /**
         * Computes the break row from the cell's page attribute (before or after its rows), closes
         * pages on that break and on height overflow while adding the cell's new rows, then adds
         * the cell to the sheet.
         */
        private void splitPageAt(ExpandedCellElement cell, FT range, int[] newRowIndexes) {
            int pageBreakRow = -1;
            CellPageAttr cpa = cell.getCellPageAttr();
            if (cpa != null) {
                if (cpa.isPageBeforeRow()) {
                    pageBreakRow = cell.getRow();
                } else if (cpa.isPageAfterRow()) {
                    pageBreakRow = cell.getRow() + cell.getRowSpan();
                }
            }

            // A break before any new rows, or with the first new row already beyond it, closes
            // [from, breakRow) and starts an empty range at the break.
            if (shouldBreakBefore(pageBreakRow, range, newRowIndexes)) {
                addLayerRange(new FT(range.from, pageBreakRow));
                range.setFrom(pageBreakRow);
                range.setTo(pageBreakRow);
            }
            if (newRowIndexes != null) {
                for (int i = 0; i < newRowIndexes.length; i++) {
                    int row = newRowIndexes[i];
                    long rowHeight = this.pageSheet.getRowHeight(row).toFU();
                    accumulatedHeight += rowHeight;
                    // Example with pageHeight 100 and accumulatedHeight 90: a new row of 20 brings
                    // it to 110, so [from, to) is recorded, a range starting at this row begins,
                    // and the row's height is added again on top of the header height that
                    // addLayerRange restored.
                    if (shouldBreakWithin(pageBreakRow, row, range)) {
                        addLayerRange(new FT(range.from, range.to));
                        range.setFrom(row);
                        range.setTo(row + 1);
                        accumulatedHeight += rowHeight;
                    } else {
                        range.setTo(row + 1);
                    }
                }
            }
            if (pageBreakRow > range.from && newRowIndexes != null) {
                // A break right after the last new row, as with a page-after attribute, closes the
                // page ending at that row.
                if (newRowIndexes[newRowIndexes.length - 1] + 1 == pageBreakRow) {
                    addLayerRange(new FT(range.from, pageBreakRow));
                    range.setFrom(pageBreakRow);
                    range.setTo(pageBreakRow);
                }
            }
            // The cell is added only after the range bookkeeping, so its rows already belong to
            // the current page.
            addResultCell(cell);
        }

        private void addResultCell(ResultCellElement ce) {
            onCellAdded(ce);
            pageSheet.addCellElement(ce);
        }

        private void addResultCellOrdered(ResultCellElement ce, boolean replace) {
            onCellAdded(ce);
            pageSheet.addCellElement(ce, replace);
        }

        private void onCellAdded(ResultCellElement cell) {
        }

        /**
         * Breaks only when the break row is beyond the range start and either no rows were added
         * or the first added row lies past it.
         */
        private boolean shouldBreakBefore(int pageBreakRow, FT range, int[] indexes) {
            return pageBreakRow > range.from &&
                    (indexes == null || indexes[0] > pageBreakRow);
        }

        private boolean shouldBreakWithin(int pageBreakRow, int row, FT range) {
            // Also true whenever the page height is exceeded, independent of any break row.
            return (pageBreakRow == row && row > range.from) || accumulatedHeight > pageHeight;
        }

        /**
         * Logs a message for a subreport value, a data column expanding in a direction other than
         * 0, and a present setting; the cell is still placed.
         */
        private void reportUnsupported(ExpandedCellElement cell) {
            if (cell == null) {
                return;
            }
            if (cell.getValue() instanceof SubReport) {
                FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_Subreport"));
            }
            TemplateCellElement tce = cell.getTemplateElement();
            CellExpandAttr cea = tce.getCellExpandAttr();
            if (tce.getValue() instanceof DSColumn && cea != null && cea.getDirection() != 0) {
                FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_expandAttr"));
            }
            if (tce.getPresent() != null) {
                FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_Present"));
            }
        }

        /**
         * The hyperlink group is cloned so formula results written per cell in
         * applyHyperlinkParams do not land on the shared template; if cloning fails the cell gets
         * no hyperlink group.
         */
        private ExpandedCellElement createCellFrom(TemplateCellElement tce, int col, int row, int cs, int rs, Object val) {
            ExpandedCellElement cell = new ExpandedCellElement(col, row, cs, rs, val);
            cell.setTemplateElement(tce);
            cell.setStyle(tce.getStyle());
            cell.setCellGUIAttr(tce.getCellGUIAttr());
            cell.setCellPageAttr(tce.getCellPageAttr());
            try {
                cell.setNameHyperlinkGroup(tce.getNameHyperlinkGroup() == null ? null : (NameJavaScriptGroup) tce.getNameHyperlinkGroup().clone());
            } catch (CloneNotSupportedException e) {
            }
            return cell;
        }

        /**
         * An empty result ends the round loop in layoutCellGroupsAt.
         */
        private int[] collectReadyIterators(Iterator[] iterators) {
            IntList rows = new IntList();
            for (int i = 0; i < iterators.length; i++) {
                if (iterators[i].hasNext()) {
                    rows.add(i);
                }
            }
            return rows.toArray();
        }

        @Override
        public DataModel createDBDataModel(DBTableData tableData, String sql) {
            if (tableData == null) {
                return null;
            }
            return mergeSpan() ? new GroupCachedDBDataModel(tableData.getDatabase(), sql, getGroupColumnName()) : new LayerDBDataModel(tableData.getDatabase(), sql);
        }

        /**
         * Moves the locator to the cell and swaps the collecting namespace for hyperlinkNameSpace,
         * so "$$$" and cell references in parameter formulas resolve to the cell's value and its
         * bound ancestors. Each formula's result is stored on the formula itself, and the
         * namespaces are swapped back afterwards.
         */
        private void applyHyperlinkParams(CellElement cell, List bindings) {
            if (cell == null) {
                return;
            }
            if (cell.getNameHyperlinkGroup() != null) {
                ColumnRow cc = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
                calculator.getLocator().update(cc);
                calculator.pushNameSpace(hyperlinkNameSpace);
                calculator.removeNameSpace(nameSpace);
                NameJavaScriptGroup nhlg = cell.getNameHyperlinkGroup();
                for (int i = 0; i < nhlg.size(); i++) {
                    ParameterProvider[] pps = nhlg.getNameHyperlink(i).getJavaScript().getParameters();
                    if (ArrayUtils.isEmpty(pps)) {
                        continue;
                    }
                    for (int j = 0; j < pps.length; j++) {
                        Object ppval = pps[j].getValue();
                        // Parameters that are not formulas are left as they are.
                        if (ppval instanceof BaseFormula) {
                            hyperlinkNameSpace.setContext(cell.getValue(), bindings);  // TO-DO 什么场景要必须这个?
                            BaseFormula formula = (BaseFormula) ppval;
                            formula.setResult(ScriptUtils.executeNormalFormula(calculator, formula, cc));
                        }
                    }
                }
                calculator.removeNameSpace(hyperlinkNameSpace);
                calculator.pushNameSpace(nameSpace);
            }
        }

        /**
         * Highlights run with Report.KEY pointing at the output sheet and the locator on the cell,
         * using the same namespace swap as hyperlinks; the previous Report.KEY value is put back
         * afterwards.
         */
        private void applyHighlights(ExpandedCellElement cell, Report prs) {
            if (cell == null || prs == null) {
                return;
            }
            HighlightGroup hg = cell.getTemplateElement().getHighlightGroup();
            if (hg != null) {
                Report wb = (Report) calculator.getAttribute(Report.KEY);
                calculator.setAttribute(Report.KEY, prs);
                calculator.getLocator().update(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                calculator.pushNameSpace(hyperlinkNameSpace);
                calculator.removeNameSpace(nameSpace);
                hg.execute(cell, calculator);
                calculator.setAttribute(Report.KEY, wb);
                calculator.removeNameSpace(hyperlinkNameSpace);
                calculator.pushNameSpace(nameSpace);
            }
        }

        /**
         * Lays out the groups passed by one processGroups call one below another: each group
         * starts after the rows already emitted by earlier groups in the same call.
         */
        private class RangeVisitor implements CellGroupVisitor {

            private int emittedRows = 0;
            private DataModel model;
            private int[] rowIndexes;
            private int startRow;
            private FT layoutRange;
            private List bindingList;

            RangeVisitor(DataModel dm, int[] bindRows, int base, FT range, List bindingList) {
                model = dm;
                rowIndexes = bindRows;
                startRow = base;
                layoutRange = range;
                this.bindingList = bindingList;
            }

            /**
             * @return true if generation has been stopped
             */
            @Override
            public boolean visit(LayerCell cellPosition, List columns, int rowCount) {
                // The base passed down is the group's height. Example: span minY 2 and rowCount 4
                // give a base of 3.
                int rows = layoutCellGroupsAt((LayerCell[]) columns.toArray(new LayerCell[columns.size()]), model,
                        rowCount - cellPosition.span.minY + 1, rowIndexes, startRow + emittedRows, layoutRange, bindingList);
                // When the innermost bound cell's template covers the whole group vertically, that
                // cell is stretched by the rows the group produced.
                if (this.spansRow(cellPosition.span.minY, rowCount)) {
                    this.extendSpan(peekCell(), rows);
                }
                emittedRows += rows;
                return generatorThread.stopRequested;
            }

            private void extendSpan(ExpandedCellElement lastCellOnCurrLine, int span) {
                if (lastCellOnCurrLine != null) {
                    LayerBuilder.this.extendRowSpan(span, lastCellOnCurrLine);
                }
            }

            private ExpandedCellElement peekCell() {
                // Nothing to stretch when no cell is bound yet, as at the top level.
                if (isBindingEmpty()) {
                    return null;
                }
                CellBinding cp = peekBinding();
                if (!(cp.cellElement instanceof ExpandedCellElement)) {
                    return null;
                }
                return cp.cellElement;
            }

            /**
             * Example: a bound template cell at row 1 spanning 4 rows covers top 2 and bottom 4,
             * since 1 <= 2 and 5 > 4.
             */
            private boolean spansRow(int top, int bottom) {
                if (isBindingEmpty()) {
                    return false;
                }
                ExpandedCellElement cell = peekBinding().cellElement;
                int r = cell.getTemplateElement().getRow();
                int rs = cell.getTemplateElement().getRowSpan();
                if (r <= top && r + rs > bottom) {
                    return true;
                }
                return false;
            }

            private CellBinding peekBinding() {
                return (CellBinding) bindingList.get(bindingList.size() - 1);
            }

            private boolean isBindingEmpty() {
                return bindingList == null || bindingList.isEmpty();
            }

        }
    }

    /**
     * Scans the template cell's column upward from row to 0 and returns the first generated cell
     * built from that template, or null.
     */
    class CellFinder {

        public ResultCellElement findUpwards(TemplateCellElement tce, int row) {
            for (int ir = row; ir >= 0; ir--) {
                ExpandedCellElement found = (ExpandedCellElement) getCellElement(tce.getColumn(), ir);
                if (found.getTemplateElement().equals(tce)) {
                    return found;
                }
            }
            return null;
        }

    }

    /**
     * Used only while hyperlinks and highlights are evaluated. "$$$" yields the current cell's
     * value; a single-cell range is reduced to its ColumnRow, which is matched against the
     * template positions of the bound cells from the outermost inward, returning the first match's
     * value or null.
     */
    private static class ValueNameSpace extends AbstractNameSpace {
        private Object contextValue;
        private List bindings;

        private ValueNameSpace(Object contextValue, List bindings) {
            this.contextValue = contextValue;
            this.bindings = bindings;
        }

        private void setContext(Object contextValue, List bindings) {
            this.contextValue = contextValue;
            this.bindings = bindings;
        }

        @Override
        public Object getVariable(Object var, CalculatorProvider cp) {
            if (ComparatorUtils.equals("$$$", var)) {
                return this.contextValue;
            }
            if (var instanceof ColumnRowRange && ((ColumnRowRange) var).getTo() == null) {
                ColumnRowLiteral crl = ((ColumnRowRange) var).getFrom();
                var = crl == null ? null : crl.getTargetColumnRow();
            }
            if (var instanceof ColumnRow) {
                if (this.bindings != null) {
                    for (int i = 0; i < this.bindings.size(); i++) {
                        CellBinding cp2 = (CellBinding) this.bindings.get(i);
                        if (((ColumnRow) var).getRow() == cp2.layoutCell.element.getRow() &&
                                ((ColumnRow) var).getColumn() == cp2.layoutCell.element.getColumn()) {
                            return cp2.cellElement.getValue();
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Pairs a template layout cell with the expanded cell produced for it; the binding list is a
     * stack of these.
     */
    private static class CellBinding {
        private LayerSheetExecutor.LayerCell layoutCell;
        private ExpandedCellElement cellElement;

        private CellBinding(LayerSheetExecutor.LayerCell layoutCell, ExpandedCellElement cellElement) {
            this.layoutCell = layoutCell;
            this.cellElement = cellElement;
        }
    }

    /**
     * storeCellValue leaves a slot holding one of these unchanged, and collectValues unwraps it
     * when reading.
     */
    private static class ValueHolder {
        private Object value;

        public ValueHolder(Object v) {
            setValue(v);
        }

        public void setValue(Object v) {
            value = v;
        }

        public Object getValue2() {
            return value;
        }
    }

    /**
     * Output cell that remembers its template and, in extraRows, how many rows its expanded block
     * covers.
     */
    private static class ExpandedCellElement extends DefaultPageCellElement {

        private TemplateCellElement templateElement;
        private int extraRows;

        public ExpandedCellElement(int col, int row, int span, int rowSpan, Object v) {
            super(col, row, span, rowSpan, v);
        }

        public TemplateCellElement getTemplateElement() {
            return templateElement;
        }

        public void setTemplateElement(TemplateCellElement tce) {
            templateElement = tce;
        }

        int getExtraRows() {
            return extraRows;
        }

        void setExtraRows(int extraRows) {
            this.extraRows = extraRows;
        }

        void addExtraRows(int rows) {
            this.setExtraRows(getExtraRows() + rows);
        }
    }

    /**
     * Collects every expanded value by template position: cellValues is indexed by template row,
     * then template column, with rows allocated on first use. A slot holds a single value until a
     * second arrives, then a list of all values in order.
     */
    private class CellValueNameSpace extends AbstractNameSpace implements ColumnRowRange.IntersectAction {

        private Object cellValues[][];

        CellValueNameSpace() {
            cellValues = new Object[packee.getRowCount()][];
        }

        /**
         * Rows at or beyond the template's row count are ignored. Example: v1 is stored as is, v2
         * turns the slot into a list [v1, v2], and v3 is appended to that list.
         */
        private void storeCellValue(int col, int row, Object val) {
            if (cellValues.length > row) {
                Object vals[] = cellValues[row];
                if (vals == null) {
                    vals = new Object[packee.getColumnCount()];
                    cellValues[row] = vals;
                }
                if (vals[col] != null) {
                    Object list2 = vals[col];
                    if (!(list2 instanceof ValueHolder)) {
                        if (list2 instanceof java.util.List) {
                            ((List) list2).add(val);
                        } else {
                            // The list starts with the earlier single value so no value is lost
                            // when the slot switches to a list.
                            List list = new FRCacheList(2048, "V2D");
                            list.add(list2);
                            list.add(val);
                            vals[col] = list;
                        }
                    }
                } else {
                    vals[col] = val;
                }
            }
        }

        @Override
        public Object getVariable(Object trap, CalculatorProvider cp) {
            // Single cells are widened to ranges so every reference goes through resolve and this
            // object's intersect.
            if (trap instanceof ColumnRow) {
                trap = ColumnRowRange.columnRow2Range((ColumnRow) trap);
            }
            if (trap instanceof ColumnRowRange) {
                String s = trap.toString();
                // Ranges whose text has a '[' followed by word characters and ':' are logged as
                // unsupported but still resolved.
                if (s.matches("\\w*\\[{1}\\w*\\:{1}\\S*")) {
                    FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_Add_Formula"));
                }
                return ((ColumnRowRange) trap).resolve(cp, this);
            }
            if (trap instanceof SheetIntervalLiteral) {
                FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_Sheets"));
            }
            // Anything other than a cell or range, including sheet intervals, resolves to null
            // here.
            return null;
        }

        /**
         * Retrieve the values of the cells intersecting the specified rectangle.
         */
        public Object intersect(CalculatorProvider cp, int col, int row, int col2, int row2) {
            List bindingList = (List) cp.getAttribute(PSINFO_KEY);
            LayerSheetExecutor.LayerCell layerCell = (LayerSheetExecutor.LayerCell) cp.getAttribute(LayerSheetExecutor.LayerCell.NODE_KEY);
            CellBinding lastBinding = findBindingAt(col, row, bindingList);
            if (lastBinding != null) {
                List tmp = new ArrayList();
                tmp.add(lastBinding.cellElement.getValue());
                return new FArray(tmp);
            }

            ExpandedCellElement lastCurrentLine = findCellInList(bindingList, layerCell);
            if (lastCurrentLine != null) {
                List tmp = collectCellsInColumn(col, row, lastCurrentLine);
                return new FArray(tmp);
            }

            return collectValues(col, row, col2, row2);
        }

        /**
         * Flattens arrays and lists into one list in row-then-column order. No values give an
         * empty FArray, one value is returned as itself, and more give an FArray.
         */
        private Object collectValues(int col, int row, int col2, int row2) {
            List fin = new ArrayList();
            int currRow;
            for (int ir = 0; ir < row2; ir++) {
                currRow = row + ir;
                if (cellValues.length > currRow) {
                    Object rowVals[] = cellValues[currRow];
                    if (rowVals != null) {
                        int currCol;
                        for (int ic = 0; ic < col2; ic++) {
                            currCol = col + ic;
                            if (rowVals.length > currCol) {
                                Object cellValue = rowVals[currCol];
                                if (cellValue instanceof ValueHolder) {
                                    cellValue = ((ValueHolder) cellValue).getValue2();
                                }
                                if (cellValue instanceof FArray) {
                                    fin.addAll(((FArray) cellValue).toList());
                                } else if (cellValue instanceof List) {
                                    fin.addAll((List) cellValue);
                                } else if (cellValue != null) {
                                    fin.add(cellValue);
                                }
                            }
                        }
                    }
                }
            }
            Object val = null;
            if (fin == null) {
                val = Primitive.NULL;
            } else if (fin.size() == 1) {
                val = fin.get(0);
            } else {
                val = new FArray(fin);
            }
            return val == null ? Primitive.NULL : val;
        }

        /**
         * Scans extraRows rows from the block's top. Example: top 10 with extraRows 3 covers rows
         * 10 to 12, keeping only cells that start on that row and were built from template row
         * row.
         */
        private List collectCellsInColumn(int col, int row, ExpandedCellElement lastCellOnCurrLine) {
            List fin = new ArrayList();
            int top = lastCellOnCurrLine.getRow();
            int marginTop = top + lastCellOnCurrLine.getExtraRows();
            for (int a = top; a < marginTop; a++) {
                CellElement ce = pageSheet.getCellElement(col, a);
                if (!(ce instanceof ExpandedCellElement)) {
                    continue;
                }
                ExpandedCellElement f = (ExpandedCellElement) ce;
                // NOTE ce有一部分在目标单元格中, 但是该位置不是ce对应模板的开始位置, 应该继续查找
                if (f != null && f.getRow() == a && f.getTemplateElement().getRow() == row) {
                    fin.add(ce.getValue());
                }
            }
            return fin;
        }

        /**
         * Searches from the innermost binding outward and returns the first whose template span
         * contains the evaluated cell.
         */
        private ExpandedCellElement findCellInList(List bindingList, LayerSheetExecutor.LayerCell layerCell) {
            ExpandedCellElement lastCurrentLine = null;
            for (int r = bindingList.size() - 1; r >= 0; r--) {
                CellBinding binding = (CellBinding) bindingList.get(r);
                if (binding.layoutCell.span.contains(layerCell.cellPosition.row, layerCell.cellPosition.column)) {
                    lastCurrentLine = binding.cellElement;
                    break;
                }
            }
            return lastCurrentLine;
        }

        /**
         * Also innermost first, so the nearest bound instance of the template position wins.
         */
        private CellBinding findBindingAt(int col, int row, List bindingList) {
            CellBinding lastBinding = null;
            for (int r = bindingList.size() - 1; r >= 0; r--) {
                CellBinding cb = (CellBinding) bindingList.get(r);
                ExpandedCellElement ce = cb.cellElement;
                if (ce.getTemplateElement().getRow() == row &&
                        ce.getTemplateElement().getColumn() == col) {
                    lastBinding = cb;
                    break;
                }
            }
            return lastBinding;
        }

        /**
         * Empties the value lists but leaves single values and the array in place.
         */
        public void clearValues() {
            for (int i = 0; i < cellValues.length; i++) {
                if (cellValues[i] == null) {
                    continue;
                }
                for (int j = 0; j < cellValues[i].length; j++) {
                    Object val = cellValues[i][j];
                    if (val instanceof List) {
                        ((List) val).clear();
                    }
                }
            }
        }
    }

    /**
     * pageIndex and columnSlice are set by ensurePageAvailable and read straight after in getPage,
     * so a PageSet serves one request at a time.
     */
    private class PageSet implements PageSetProvider {

        private int pageIndex = -1;
        private int columnSlice = -1;
        private PageCounter pageCounter = new PageCounter();
        private boolean released = false;
        private PaperSettingProvider paperSetting;

        PageSet(PaperSettingProvider ps) {
            // A null paper setting falls back to the report's own; creating the set starts
            // generation.
            if (ps == null) {
                paperSetting = reportSettings.getPaperSetting();
            } else {
                paperSetting = ps;
            }
            ensurePageSheet();
        }

        @Override
        public int size() {
            // Example: 3 vertical ranges and 2 column slices give 6 pages once generation ends.
            return generating ? Integer.MAX_VALUE : pageRanges.size() * columnRanges.size();
        }

        @Override
        public boolean isSizePredictable() {
            return !generating;
        }

        /**
         * The index of page
         */
        @Override
        public ReportPageProvider getPage(int index) {
            if (index < 0) {
                return null;
            }
            // A false result, meaning generation stopped before this page existed, makes getPage
            // return null.
            if (ensurePageAvailable(index)) {
                Map paraMap = new HashMap();
                paraMap.put("0", ResultReport.class);
                paraMap.put("1", ResultElementCase.class);
                paraMap.put("3", PaperSettingProvider.class);
                // The clipped page gets the sheet, the running page count, the paper setting, the
                // stored header-and-body row ranges and the single column slice.
                ClippedPageProvider clippedPage = StableFactory.getMarkedInstanceObjectFromClass(
                        "ClippedECPage", new Object[]{pageSheet, pageSheet, Integer.valueOf(String.valueOf(pageCounter.getCount())),
                                paperSetting, (FT[]) pageRanges.get(pageIndex), new FT[]{(FT) columnRanges.get(columnSlice)},
                                Integer.valueOf(String.valueOf(columnSlice)), Integer.valueOf(String.valueOf(pageIndex))}
                        , paraMap, ClippedPageProvider.class);
                // Advances the counter so the next page is numbered after this index.
                pageCounter.advance(index + 1);

                PageRWorkSheet workSheet = pageSheet;
                Map parasMap2 = new HashMap();
                parasMap2.put("0", ResultReport.class);
                ReportPageProvider page = StableFactory.getMarkedInstanceObjectFromClass("ReportPage",
                        new Object[]{workSheet, Integer.valueOf("1"), Integer.valueOf("0"), Integer.valueOf("0")},
                        parasMap2, ReportPageProvider.class);
                page.addClippedPage(clippedPage);
                return page;
            }
            return null;
        }

        /**
         * Splits p into a vertical index and a column slice. Example: 2 slices and p = 5 give
         * pageIndex 2 and columnSlice 1. When that vertical range is not recorded yet and
         * generation is running, it waits on waitLock and checks again.
         */
        private boolean ensurePageAvailable(int p) {
            pageIndex = p / columnRanges.size();
            maxPageIndex = Math.max(maxPageIndex, pageIndex);
            int count = pageRanges.size() - pageIndex;
            if (count <= 0 && !finished) {
                if (generating) {
                    try {
                        synchronized (waitLock) {
                            FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_Layer_Waiting_For_Page_Number") + ":" + p);
                            // Re-checked inside the lock so a reader does not wait after
                            // onGenerationFinished has already cleared the flag and notified.
                            if (generating) {
                                waiting = true;
                                waitLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        Thread.currentThread().interrupt();
                    }
                    // Retries after waking, because the wake-up may come from the window threshold
                    // or from the end of generation.
                    return ensurePageAvailable(p);
                } else {
                    return false;  // 异常时停止生成, 或者该页面不存在
                }
            }

            if (count < PAGE_THRESHOLD && finished) {
                prefetchPages();
            }
            columnSlice = p % columnRanges.size();
            return true;
        }

        /**
         * Destruction.
         */
        @Override
        public void release() {
            // Stops and waits for the generator, clears the collected values and the page cache;
            // later calls do nothing.
            if (!released) {
                PagedECReport.this.generatorThread.waitForCompletion();
                if (PagedECReport.this.generatorThread.layerGenerator != null) {
                    PagedECReport.this.generatorThread.layerGenerator.nameSpace.clearValues();
                }
                PagedECReport.this.releasePageCache();
            }
            released = true;
        }

        @Override
        public Printable getPrintable(int index) {
            return null;
        }

        /**
         * Cache を利用する時は自分自身を返す、利用しない時はnullを返す。
         *
         * @return
         */
        @Override
        public PageSetProvider traverse4Export() {
            // Returns this set, as isPageCached is always true here.
            return isPageCached() ? this : null;
        }

        public PageSetProvider traverse4SimpleExport() {
            return traverse4Export();
        }

        @Override
        public boolean isPageCached() {
            return true;
        }
    }

    private void prefetchPages() {
    }

    private void onLayerPagesReady() {
    }

    /**
     * stopRequested is polled by the builder's loops and RangeVisitor; layerGenerator is null
     * until run has created it.
     */
    private class LayerGeneratorThread extends Thread {

        private boolean stopRequested = false;
        private LayerBuilder layerGenerator;

        @Override
        public void run() {
            try {
                // The builder is created on this thread, after ensurePageSheet has set up the
                // sheet it writes to.
                layerGenerator = new LayerBuilder(PagedECReport.this.packee, PagedECReport.this.settingsMap);
                SynchronizedLiveDataModelUtils.put(layerGenerator);
                layerGenerator.generateLayers();
            } finally {
                // Runs even when layout throws, so generating is cleared and blocked readers are
                // released.
                onGenerationFinished();
            }

        }

        /**
         * Raises the stop flag and then polls every 100 ms until onGenerationFinished clears
         * generating; it returns at once if generation already ended.
         */
        public void waitForCompletion() {
            if (PagedECReport.this.generating) {
                synchronized (PagedECReport.this.generatorLock) {
                    stopRequested = true;
                    PagedECReport.this.prefetchPages();
                }

                while (PagedECReport.this.generating) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException exp) {
                        FineLoggerFactory.getLogger().error(exp.getMessage(), exp);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }

        public void onGenerationFinished() {
            // 释放资源
            if (layerGenerator != null) {
                // Table data and collected values are released before generating is cleared.
                layerGenerator.releaseTableData();
                layerGenerator.nameSpace.clearValues();
            }
            // Cleared before notifying so a woken reader's retry sees the end of generation
            // instead of waiting again.
            PagedECReport.this.generating = false;
            synchronized (waitLock) {
                if (waiting) {
                    FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_FInally_Layer_Wake_Up_Thread_For_Page_Retriever", new String[]{","}));
                    waitLock.notifyAll();
                    waiting = false;
                }
            }
        }
    }

    /**
     * Requires the current license object to be an instance of exactly one of two classes loaded
     * by name; if loading fails those stay null and the check throws. It then compares a modular
     * power of the license signature with the current time in seconds modulo a constant.
     */
    private static void checkLicense() {
        final License license = FRCoreContext.getLicense();
        Class finelicensecls = null, trailclass = null;
        try {
            //获取正试授权。
            finelicensecls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            // 获取测试授权。
            trailclass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            //ignore
        }

        if (license.getClass() != finelicensecls && license.getClass() != trailclass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long k = modPow(sign, 4922443L, 27578387L);
        long currTime = System.currentTimeMillis() / 1000L;
        if (currTime % 20000000L != k) {
            throw new RuntimeException("Illegal license class signature:{code=" + k + ",signature=" + sign + "}.");
        }
    }

    /**
     * Recursive square-and-multiply. Example: b = 3, e = 4, m = 5 gives modPow(4, 2, 5), then
     * modPow(1, 1, 5), which returns 1, matching 81 mod 5. Each product stays below m squared,
     * which fits in a long for the moduli used here.
     */
    private static long modPow(long b, long e, long m) {
        b %= m;
        if (e == 0) {
            return 1;
        }
        if (e == 1) {
            return b;
        }
        if (e % 2 == 0) {
            return (modPow((b * b % m), e / 2, m)) % m;
        }
        if (e % 2 == 1) {
            return b * modPow(b, e - 1, m) % m;
        } else {
            return 0;
        }
    }

    /**
     * Requires FineAssist.signature to be declared native and its modular power to match the
     * current time in ten-second units modulo 10000; a missing method or a mismatch throws.
     */
    private static void checkAssistSignature() {
        boolean hasNativeSignatureMethod = true;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            // 256: native 修饰符
            hasNativeSignatureMethod = (mod & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long time = System.currentTimeMillis() / 10000L % 10000L;
        long signature = FineAssist.signature();
        long k = modPow(signature, 17690435L, 26693207L);
        if (!hasNativeSignatureMethod || time != k) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + k + ",sign=" + signature + "}.");
        }
    }
}
