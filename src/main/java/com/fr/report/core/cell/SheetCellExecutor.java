package com.fr.report.core.cell;

import com.fr.base.BaseFormula;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.TableDataSource;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Grouper;
import com.fr.data.impl.RowsDataModel;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.BEBSingleRowJobProvider;
import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.cell.form.BookSheetContext;
import com.fr.report.core.SheetUtils;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.fun.Actor;
import com.fr.report.stable.fun.SpecificOperator;
import com.fr.report.util.PrivilegeHelper;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;
import com.fr.util.ParameterApplyHelper;
import com.fr.web.core.AccessContext;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SheetCellExecutor extends SheetExecutor {
    private TemplateReport templateReport;
    private TemplateElementCase elementCase;
    private int rowCount;
    private int columnCount;
    private int maxRow;
    private int currentIndex;
    private int counter = 0;
    private CellNode[][] cellGrid2;
    private BoxElementBlock[][] cellGrid;
    private boolean[][] cellComputed;
    private ReportCellCase boxCase;
    private Set<ColumnRow> columnRowSet = new HashSet<>();
    private static boolean disabled;
    private BoxElementFactory boxFactory;
    private SheetSequenceExecutor executorSequence;
    private BlockSequenceExecutor blockSequence;
    private BookSheetContext bookContext;
    private LongMap cellIndexMap = new LongMap();
    private SpecificOperator operator;
    private ExTool exTool = new CellRangeTool(this);
    private static final CalculatorKey CURRENT_SE_KEY;
    public static final CalculatorKey PE_CC_LIST;
    private static final CalculatorKey BE_CC_SET_KEY;
    public static final CalculatorKey BE_CC_ROWS_MAP;

    public CellNode[][] getGenealogy() {
        return cellGrid2;
    }

    public BoxElementBlock[][] getBe_beb_2D() {
        return cellGrid;
    }

    public BoxElementFactory getBoxFactory() {
        return boxFactory;
    }

    public LongMap getWrite_relation_map() {
        return cellIndexMap;
    }

    @Override
    public ReportCellCase getBoxCase() {
        return boxCase;
    }

    public SheetSequenceExecutor getSheetSequenceExecutor() {
        return executorSequence;
    }

    public BlockSequenceExecutor getBlockSequenceExecutor() {
        return blockSequence;
    }

    public BookSheetContext getFormECSequenceExecutor() {
        return bookContext;
    }

    public TemplateElementCase getElementCase() {
        return elementCase;
    }

    public ExTool getEx_tool() {
        return exTool;
    }

    public SheetCellExecutor(WorkSheet sheet, Map<String, Object> parameters) {
        this(sheet, parameters, null);
    }

    protected SheetCellExecutor(WorkSheet sheet, Map<String, Object> parameters, SheetSequenceExecutor sheetSequenceExecutor) {
        super(parameters);
        initCalculator(sheet, parameters, sheet.getBook());
        elementCase = sheet;
        executorSequence = sheetSequenceExecutor;
        calculator.setAttribute(ElementCase.KEY, sheet);
        initSheetDataSource(sheet, sheet.getBook());
    }

    public SheetCellExecutor(FormElementCase fec, Map<String, Object> parameters, SheetSequenceExecutor sheetSequenceExecutor, TableDataSource tableDataSource) {
        super(parameters);
        initCalculator(null, parameters, tableDataSource);
        elementCase = fec;
        executorSequence = sheetSequenceExecutor;
        calculator.setAttribute(ElementCase.KEY, fec);
        initFormDataSource(fec, tableDataSource);
    }

    public SheetCellExecutor(FormElementCase fec, Map<String, Object> parameters, BookSheetContext bookSheetContext, TableDataSource tableDataSource) {
        super(parameters);
        initCalculator(null, parameters, tableDataSource);
        elementCase = fec;
        bookContext = bookSheetContext;
        calculator.setAttribute(ElementCase.KEY, fec);
        initFormDataSource(fec, tableDataSource);
    }

    public SheetCellExecutor(WorkSheet workSheet, Map<String, Object> parameters, SheetSequenceExecutor sheetSequenceExecutor, TableDataSource tableDataSource) {
        super(parameters);
        initCalculator(workSheet, parameters, tableDataSource);
        elementCase = workSheet;
        executorSequence = sheetSequenceExecutor;
        calculator.setAttribute(ElementCase.KEY, workSheet);
        initSheetDataSource(workSheet, tableDataSource);
    }

    public SheetCellExecutor(TemplateReport rp, PolyECBlock polyECBlock, Map<String, Object> parameters, BlockSequenceExecutor blockSequen) {
        super(parameters);
        initCalculator(rp, parameters, rp.getBook());
        elementCase = polyECBlock;
        blockSequence = blockSequen;
        calculator.setAttribute(ElementCase.KEY, polyECBlock);
        // A null block leaves the data source pool unloaded, though the null is still stored as
        // the element case.
        if (polyECBlock != null) {
            initBlockDataSource(polyECBlock);
        }
    }

    private void initCalculator(TemplateReport rp, Map<String, Object> parameters, TableDataSource tableDataSource) {
        templateReport = rp;
        calculator = Calculator.createCalculator();
        // The locale is replaced only when "fr_locale" is present, and its value must be a String
        // or the cast fails.
        if (parameters.containsKey("fr_locale")) {
            calculator.set("__locale__", GeneralUtils.createLocale((String) parameters.get("fr_locale")));
        }
        calculator.setAttribute(Report.KEY, rp);
        calculator.setAttribute(TableDataSource.KEY, tableDataSource);
        // Each executor registers fresh lists and maps, so per-run state is never shared between
        // executors through the calculator.
        calculator.setAttribute(CURRENT_SE_KEY, this);
        calculator.setAttribute(BE_CC_SET_KEY, new LinkedList<>());
        calculator.setAttribute(PE_CC_LIST, new LinkedList<>());
        calculator.setAttribute(BE_CC_ROWS_MAP, new IdentityHashMap<>());
        calculator.setAttribute(CurrentContextDataSetFunction.CUR_DSNAME, new LinkedList<>());
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS,liveDataModelMap);
        // The executor namespace is pushed before the parameter namespace, so they sit in that
        // order on the calculator's stack.
        calculator.pushNameSpace(new ExecutorNameSpace(this));
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameters));
        try {
            // This sets a process-wide JVM property rather than one scoped to this executor, so it
            // affects every later sort in the process. Any Throwable, such as a refused
            // SecurityManager check, is swallowed so that calculator setup still completes.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        } catch (Throwable ignore) {
        }
    }

    private void initSheetDataSource(WorkSheet sheet, TableDataSource tableDataSource) {
        loadDataSourcePool(sheet.getBlock().getCellTableDataSet(), tableDataSource);
    }

    private void initFormDataSource(FormElementCase fec, TableDataSource tableDataSource) {
        loadDataSourcePool(fec.getCellTableDataSet(), tableDataSource);
    }

    private void initBlockDataSource(PolyECBlock polyECBlock) {
        loadDataSourcePool(polyECBlock.getCellTableDataSet(), (TableDataSource) null);
    }

    private void loadDataSourcePool(Set<String> dataSources, TableDataSource tableDataSource) {
        DataSourcePoolProcessor dataSourcePoolProcessor = (DataSourcePoolProcessor) ExtraClassManager.getInstance().getSingle("DataSourcePoolProcessor");
        // Nothing is preloaded unless a DataSourcePoolProcessor is registered with
        // ExtraClassManager.
        if (null != dataSourcePoolProcessor) {
            dataSourcePoolProcessor.parallelLoad(calculator, false);
        }
    }

    /**
     * Memory is checked before and after expansion. Table data is released even when expansion or
     * report creation throws.
     */
    public ResultECReport execute(Actor actor) {
        try {
            checkMemoryAlarm();
            long startTime = execute4Expand(actor);
            checkMemoryAlarm();
            return execute4ECReport(actor, startTime);
        } finally {
            releaseTableData();
        }
    }

    /**
     * Only unresolved formula parameters are evaluated, and the result is stored only when
     * checkEvolved accepts it. The catch is outside the loop, so one failure skips all remaining
     * entries.
     */
    private void applyParameterFormulas() {
        try {
            for (Map.Entry<String, Object> entry : parameterMap.entrySet()) {
                Object value = entry.getValue();
                if (ParameterApplyHelper.checkFormulaUnresolved(value)) {
                    BaseFormula formulaValue = (BaseFormula) value;
                    Object result = calculator.evalValue(formulaValue);
                    if (ParameterApplyHelper.checkEvolved(result)) {
                        formulaValue.setResult(result);
                    }
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public long execute4Expand(Actor actor) {
        try {
            // inc and dec are paired through finally so the request counter stays balanced on
            // failure.
            AccessContext.getExecutionRequest().inc();
            setOperator(actor);
            long startTime = System.currentTimeMillis();
            runSheet(actor);
            return startTime;
        } finally {
            AccessContext.getExecutionRequest().dec();
            // This runs even after a failed run. It catches its own exceptions, so it cannot
            // replace an exception already propagating.
            applyParameterFormulas();
        }
    }

    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        setOperator(actor);
        ResultECBlock resultECBlock = boxCase.createResultBlock((PolyECBlock) elementCase, actor);
        finishReport(actor, startTime);
        return resultECBlock;
    }

    /**
     * Only cellGrid[0][0] is walked, with one array slot per template column. The same valueArray
     * instance is refilled and passed to every doJob call, so a provider that keeps rows must copy
     * them.
     */
    public void execute4SimpleCal(Actor actor, BEBSingleRowJobProvider jobProvider) throws Exception {
        prepareExecution(actor);
        try {
            List<CellBoxElement> elementList = cellGrid[0][0].getBoxElements();
            Object[] valueArray = new Object[cellGrid[0].length];
            traverseBoxes(elementList, cellGrid[0].length, jobProvider, valueArray);
        } finally {
            releaseTableData();
            releaseWithoutTableData(false);
        }
    }

    /**
     * With one column, the first NULL value ends the whole traversal, not just the current box.
     * With several columns, a NULL first-level value ends it only when it has exactly one child
     * box holding one cell.
     */
    private void traverseBoxes(List<CellBoxElement> elementList, int arrayLength, BEBSingleRowJobProvider jobProvider, Object[] valueArray) throws Exception {
        int boxCount = elementList.size();
        for (int i = 0; i < boxCount; i++) {
            CellBoxElement cellBoxElement = elementList.get(i);
            int cellCount = cellBoxElement.resultBoxCE.size();
            for (int j = 0; j < cellCount; j++) {
                ResultCellElement2 cell = cellBoxElement.resultBoxCE.get(j);
                valueArray[0] = getCellValue(cell);
                if (arrayLength == 1) {
                    if (valueArray[0] == Primitive.NULL) {
                        return;
                    }
                    jobProvider.doJob(valueArray);
                } else {
                    List<CellBoxElement> childCells = cell.getLeftSonBes();
                    if (null != childCells) {
                        if (valueArray[0] == Primitive.NULL && childCells.size() == 1 && childCells.get(0).resultBoxCE.size() == 1) {
                            return;
                        }
                        traverseChildBoxes(childCells, 1, arrayLength, jobProvider, valueArray);
                    }
                }
            }
        }
    }

    /**
     * Depth-first walk that fills valueArray[level] per cell and fires the job only at the last
     * level. With 3 columns, levels 0 and 1 recurse and level 2 calls doJob. A cell at an
     * intermediate level with no children produces no job.
     */
    private void traverseChildBoxes(List childList, int level, int maxLevel, BEBSingleRowJobProvider jobProvider, Object[] valueArray) throws Exception {
        for (int i = 0; i < childList.size(); i++) {
            CellBoxElement be = (CellBoxElement) childList.get(i);
            int cellCount = be.resultBoxCE.size();
            for (int j = 0; j < cellCount; j++) {
                ResultCellElement2 cell = be.resultBoxCE.get(j);
                valueArray[level] = getCellValue(cell);
                if (maxLevel == level + 1) {
                    jobProvider.doJob(valueArray);
                } else {
                    List childCells = cell.getLeftSonBes();
                    if (childCells != null) {
                        traverseChildBoxes(childCells, level + 1, maxLevel, jobProvider, valueArray);
                    }
                }
            }
        }
    }

    /**
     * A formula's stored result is returned; it is not re-evaluated.
     */
    private Object getCellValue(ResultCellElement2 cell) {
        if (cell.getValue() instanceof BaseFormula) {
            return ((BaseFormula) cell.getValue()).getResult();
        }
        return cell.getValue();
    }

    @Override
    protected ResultECReport execute4ECReport(Actor actor, long startTime) {
        setOperator(actor);
        // The result sheet is built and finished before the visibility check. Callers get null
        // when the roles make the sheet invisible.
        ResultECReport resultWorkSheet = boxCase.createResultWorkSheet((WorkSheet) elementCase, actor);
        String[] roles = PrivilegeHelper.getRoleFromCalculator(calculator);
        WorkSheetPrivilegeControl workSheetPrivilegeControl = ((WorkSheet) elementCase).getWorkSheetPrivilegeControl();
        finishReport(actor, startTime);
        privilegeFocusPolicy(workSheetPrivilegeControl);
        return workSheetPrivilegeControl.checkInvisible(roles) ? null : resultWorkSheet;
    }

    @Override
    public ResultECReport execute4FormElementCase(Actor actor, long startTime) {
        setOperator(actor);
        AbstractResECWorkSheet resECWorkSheet = actor.createResultECWorkSheet(this);
        // Everything but the cell case is cloned into the result sheet, and a clone failure is
        // rethrown unchecked.
        try {
            ((FormElementCase) elementCase).cloneWithoutCellCase(resECWorkSheet);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        resECWorkSheet = boxCase.calculateFormElementCase(resECWorkSheet, (FormElementCase) elementCase, actor);
        finishReport(actor, startTime);
        return resECWorkSheet;
    }

    /**
     * Order matters here. The genealogy from buildGenealogyAndCheckSheetExecuteSequence must exist
     * before init_be_beb_2D reads cellGrid2. rowCount and columnCount must be set before
     * computeFloatExtent uses them.
     */
    private boolean executeSheetCells(Actor actor, List<TemplateCellElement> floatList) {
        boxFactory = actor.createBoxFactory();
        SheetUtils.calculateDefaultParent(elementCase);
        List[] listArray = buildGenealogyAndCheckSheetExecuteSequence();
        List cellSequence = listArray[0];
        List blockSequence = listArray[1];
        rowCount = elementCase.getRowCount();
        columnCount = elementCase.getColumnCount();
        computeFloatExtent();
        init_be_beb_2D();
        cellComputed = new boolean[rowCount][columnCount];
        checkTargetSequences(cellSequence, blockSequence);
        boolean[] flags = tryPreCalculate(actor);
        collectCells(floatList, flags[0], elementCase.cellIterator());
        // The second pre-calculation flag is returned, and runSheet passes it to processSheet.
        return flags[1];
    }

    private void computeFloatExtent() {
        Iterator floatIterator = elementCase.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement fe = (FloatElement) floatIterator.next();
            Point lastBorderPoint = (Point) ReportHelper.calculateLastColumnAndRowOfFloatElement(elementCase, fe)[0];
            // currentIndex and maxRow grow to cover the template and every float element. For
            // example, 10 columns and a float ending at x = 12 give 13.
            currentIndex = maxOf(new int[]{currentIndex, columnCount, lastBorderPoint.x + 1});
            maxRow = maxOf(new int[]{maxRow, rowCount, lastBorderPoint.y + 1});
            checkMemoryAlarm();
        }
    }

    /**
     * Starts from 0, so an empty or all-negative input yields 0.
     */
    private int maxOf(int... values) {
        int max = 0;
        for (int v : values) {
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /**
     * bookContext is checked against the block sequence list, not the cell sequence list.
     */
    private void checkTargetSequences(List cellSequence, List blockSequence) {
        if (executorSequence != null) {
            executorSequence.checkTargetExecuteSequence(cellSequence, this);
        }
        if (this.blockSequence != null) {
            this.blockSequence.checkTargetExecuteSequence(blockSequence, this);
        }
        if (bookContext != null) {
            bookContext.checkTargetExecuteSequence(blockSequence, this);
        }
    }

    /**
     * Cells with an order are queued for sorting before they are executed. Memory is checked once
     * per cell.
     */
    private void collectCells(List<TemplateCellElement> floatList, boolean tempECSubmitPermit, Iterator cellIterator) {
        while (cellIterator.hasNext()) {
            checkMemoryAlarm();
            TemplateCellElement cellElement = (TemplateCellElement) cellIterator.next();
            if (hasOrder(cellElement)) {
                floatList.add(cellElement);
            }
            executeCell(cellElement, tempECSubmitPermit);
        }
    }

    /**
     * The grid is sized from the template, but the loop follows cellGrid2's own dimensions. Memory
     * is checked on every eighth column, starting with column 0.
     */
    void init_be_beb_2D() {
        cellGrid = new BoxElementBlock[elementCase.getRowCount()][elementCase.getColumnCount()];
        int row = cellGrid2.length;
        for (int i = 0; i < row; i++) {
            CellNode[] rowNodes = this.cellGrid2[i];
            int column = rowNodes.length;
            for (int j = 0; j < column; j++) {
                if ((j & 7) == 0) {
                    checkMemoryAlarm();
                }
                getOrBuildCellGroup(rowNodes[j]);
            }
        }
    }

    private void prepareExecution(Actor actor) {
        SynchronizedLiveDataModelUtils.put(this);
        List<TemplateCellElement> floatList = new ArrayList<>(8);
        executeSheetCells(actor,floatList);
    }

    private void runSheet(Actor actor) {
        SynchronizedLiveDataModelUtils.put(this);
        FineLoggerFactory.getLogger().info(Inter.getLocText("Fine-Engine_Report_INFO_Start_Executing_Report"));
        List<TemplateCellElement> floatList = new ArrayList<>(8);
        boolean isPoly = executeSheetCells(actor,floatList);
        // Queued cells are sorted in reverse order of collection.
        for (int i = floatList.size() - 1; i >= 0; i--) {
            sortExpandedCells(floatList.get(i));
        }
        ResultECBlock resultECBlock = null;
        // The result case is created only after expansion and uses the template's row and column
        // counts.
        boxCase = new ReportCellCase(rowCount, columnCount);
        processSheet(boxCase, isPoly);
    }

    /**
     * Returns {false, false} unless the actor pre-calculates, there are no float elements, every
     * non-DSColumn cell is a plain value, and the DSColumns pass checkGroupElement. The separate
     * result2 array is returned only when DB grouping succeeds.
     */
    private boolean[] tryPreCalculate(Actor actor) {
        boolean[] result = new boolean[]{false/*预计算模型标记*/, false};
        if (!actor.willPreCalculate()) {
            return result;
        }

        boolean[] result2 = new boolean[]{false, false};
        Iterator iterator = elementCase.cellIterator();
        if (elementCase.floatIterator().hasNext()) {
            return result;
        }
        ArrayList<RecordGrouper> groupList = new ArrayList<RecordGrouper>();
        ArrayList<TableDataColumn> columnList = new ArrayList<TableDataColumn>();
        int[] begin_Point = new int[]{-1, -1};
        int lastColumn = -1;//最后一个元素的列值
        String dsName = "";
        while (iterator.hasNext()) {
            TemplateCellElement tce = (TemplateCellElement) iterator.next();
            Object value = tce.getValue();

            // Plain non-DSColumn cells are skipped. Formulas, charts, or an expand direction other
            // than 2 disable pre-calculation for the whole sheet.
            if (!(tce.getValue() instanceof DSColumn)) {
                if (value instanceof BaseFormula || value instanceof BaseChartCollection) {
                    return result;
                } else if (tce.getCellExpandAttr() != null && tce.getCellExpandAttr().getDirection() != 2) {
                    return result;
                }
                continue;
            }
            //判断聚合元素的合法性
            dsName = checkGroupElement(tce, begin_Point, lastColumn, dsName, result2,
                    groupList, columnList, (DSColumn) value);

            // An empty name is checkGroupElement's rejection signal, not a data set name.
            if (StringUtils.isEmpty(dsName)) {
                return result;
            }
            lastColumn = tce.getColumn();
        }

        return executeGroupedSource(result, result2, groupList, columnList, begin_Point, dsName);
    }

    /**
     * begin_Point[0] != -1 means at least one DSColumn was accepted. Pre-calculation also needs a
     * non-empty data model and at least one grouped column.
     */
    private boolean[] executeGroupedSource(boolean[] result, boolean[] result2,
                                           ArrayList<RecordGrouper> groupList, ArrayList<TableDataColumn> columnList,
                                           int[] begin_Point, String dsName) {
        //要有聚合
        if (!(begin_Point[0] != -1 && !StringUtils.isEmpty(dsName))) {
            return result;
        }
        int index = -1;
        //多分组的个数
        int size = columnList.size();
        // The flag is set before the data is loaded. On the early returns below, the caller still
        // gets the untouched result array.
        result2[0] = true;
        DataModel dataModel = __s_name2ResultSet(dsName);//最初执行的数据集
        if (dataModel == DataModel.EMPTY_DATAMODEL || size == 0) {
            return result;
        }
        int[] colIndexs = new int[size];
        Grouper[] groupers = new RecordGrouper[size];
        boolean[] isColumnMode = new boolean[size];
        // Slots for non-FunctionGrouper entries keep isColumnMode false. The returned index stays
        // -1 when every grouper is a FunctionGrouper.
        int groupIndex = collectGroupers(groupList, columnList, index, size, dataModel, colIndexs,
                groupers, isColumnMode);

        boolean columnModel = true;
        boolean mode = isColumnMode[0];
        //判断分组模式
        for (int i = 0; i < size; i++) {
            if (isColumnMode[i] != isColumnMode[0]) {
                columnModel = false;
                break;
            }
        }
        result = runDbGrouping(result, result2, begin_Point, groupIndex, dataModel,
                colIndexs, groupers, columnModel, mode);
        return result;
    }

    private int collectGroupers(ArrayList<RecordGrouper> groupList, ArrayList<TableDataColumn> columnList,
                                int size, int size2, DataModel dataModel, int[] colIndexs,
                                Grouper[] groupers, boolean[] isColumnMode) {
        for (int i = 0; i < size2; i++) {
            colIndexs[i] = columnList.get(i).getColumnIndex(dataModel, calculator);
            RecordGrouper grouper = groupList.get(i);
            groupers[i] = grouper;
            if (grouper instanceof FunctionGrouper) {
                isColumnMode[i] = ((FunctionGrouper) grouper).getDivideMode() == 1;
            } else if (size == -1) {
                size = i - 1;
            }
        }
        return size;
    }

    private boolean[] runDbGrouping(boolean[] result, boolean[] result2, int[] begin_Point,
                                    int size, DataModel dataModel, int[] colIndexs,
                                    Grouper[] groupers, boolean b, boolean mode) {
        // Only DB-backed models are grouped here. Any exception during grouping quietly falls back
        // to the no-pre-calculation result.
        if (!b || !(dataModel instanceof AbstractDBDataModel)) {
            return result;
        }
        try {
            //预计算的处理
            if (mode) {
                result2[1] = mode;
                createColumnCells(dataModel, begin_Point, colIndexs);
            } else {
                createGroupedCells(dataModel, colIndexs, size, groupers, begin_Point);
            }
            return result2;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * 检测聚合格子合法性
     */
    private String checkGroupElement(TemplateCellElement tce, int[] begin_Point, int lastColumn,
                                     String dsName, boolean[] result2, ArrayList<RecordGrouper> groupList,
                                     ArrayList<TableDataColumn> columnList, DSColumn value) {

        //判断聚合元素的合法性
        //得到第一个聚合元素的坐标，作为过滤条件即row
        if (hasExpandAttr(tce.getCellExpandAttr())) {
            return "";
        }
        if (begin_Point[0] == -1) {
            begin_Point[0] = tce.getRow();
            begin_Point[1] = tce.getColumn();
        } else {
            //要聚合得元素是同一行的，且列是连续的
            if (begin_Point[0] != tce.getRow()
                    || Math.abs(tce.getColumn() - lastColumn) != 1) {
                return "";
            }
        }
        //值格式如果存在，无法预计算
        if (value.isAttrNotEmpty()) {
            return "";
        }
        // The first accepted DSColumn fixes the data set; any column from another data set rejects
        // pre-calculation.
        if (StringUtils.isEmpty(dsName)) {
            dsName = value.getDSName();

        } else if (!ComparatorUtils.equals(dsName, value.getDSName())) {
            return "";
        }
        RecordGrouper grouper = value.getGrouper();
        if (grouper instanceof CustomGrouper) {  // 预计算不支持自定义分组
            return "";
        }

        /**
         * 只有默认聚合才进行预计算
         */
        if (grouper instanceof FunctionGrouper) {
            FunctionGrouper fp = (FunctionGrouper) grouper;
            if (fp.isCustom() || fp.getDivideMode() != 0) {
                return "";
            }
        }
        // The grouper is added before the duplicate check. A rejection abandons pre-calculation
        // entirely, so the lists are not used in that case.
        groupList.add(grouper);
        //分组不能存在重复列
        for (int i = 0, len = columnList.size(); i < len; i++) {
            // Duplicates are detected by column name, not by column object.
            if (ComparatorUtils.equals(TableDataColumn.getColumnName(columnList.get(i)),
                    TableDataColumn.getColumnName(value.getColumn()))) {
                return "";
            }
        }

        columnList.add(value.getColumn());
        return dsName;
    }

    /**
     * True when the cell expands in direction 1 or has a non-default left or up parent.
     */
    private boolean hasExpandAttr(CellExpandAttr att) {
        return att != null
                && (att.getDirection() == 1 || !att.isLeftParentDefault() || !att.isUpParentDefault());
    }

    /**
     * Equality is by identity on both fields. This agrees with hashCode, since identical objects
     * have equal hash codes.
     */
    private class BoxKey {
        BoxCEProvider provider;
        TemplateCellElement element;

        public BoxKey(BoxCEProvider provider, TemplateCellElement element) {
            this.provider = provider;
            this.element = element;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            BoxKey d = (BoxKey) o;
            return provider == d.provider
                    && element == d.element;
        }

        @Override
        public int hashCode() {
            return 31 * (provider != null ? provider.hashCode() : 0)
                    + (element != null ? element.hashCode() : 0);
        }
    }

    static {
        // Keys are created once per class load and shared by all executors.
        verifyReportLicense();
        verifyLicense30();
        disabled = true;
        CURRENT_SE_KEY = CalculatorKey.createKey("CURRENT_SE");
        PE_CC_LIST = CalculatorKey.createKey("PE_CC_LIST");
        BE_CC_SET_KEY = CalculatorKey.createKey("BE_CC_SET");
        BE_CC_ROWS_MAP = CalculatorKey.createKey("BE_CC_ROWS_MAP");
    }

    final LeadHelperBase ROW_HELPER = new LeftFirstExpandContext(this, CellHelper.ROW_LEAD_Helper,
            CellElementCaseHelper.ROW_LEAD_HELPER,
            LeadHelperType.ROW,
            ScanDirection.rowMajor, true);

    private final LeadHelperBase cellHelper = new UpFirstExpandContext(this,
            CellHelper.COL_LEAD_HELPER,
            CellElementCaseHelper.COL_LEAD_HELPER,
            LeadHelperType.COL, ScanDirection.colMajor, false);

    public DataModelRows xsource = new DataModelRows();

    public DataModelRows nsource = new DataModelRows() {
        @Override
        public int[] getRowIndexes(DataModel dm) {
            CellBehavior cb = current_cc_PE();
            // The row subset applies only when dm is the very model held by RowsDataModel,
            // compared by identity. Otherwise the current cell, then the current box, decides, and
            // the default is the last fallback.
            if (calculator.getAttribute(RowsDataModel.KEY) != null &&
                    dm == (((RowsDataModel) calculator.getAttribute(RowsDataModel.KEY)).getDataModel())) {
                return ((RowsDataModel) calculator.getAttribute(RowsDataModel.KEY)).getRows();
            } else if (cb instanceof ResultCellElement2) {
                return cc_ce_source((ResultCellElement2) cb, dm);
            } else if (cb != null) {
                return cc_be_source((CellBoxElement) cb, dm);
            } else {
                return super.getRowIndexes(dm);
            }
        }
    };

    /**
     * Keyed by provider and template cell, both compared by identity.
     */
    private Map<BoxKey, List> cellListMap = new HashMap<>();

}
