package com.fr.report.core.cell;

import com.fr.base.BaseFormula;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.FocusPolicy;
import com.fr.intelli.record.Original;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.performance.PerformanceManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.privilege.finegrain.PrivilegeControl;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fun.CellValueProvider;
import com.fr.report.stable.fun.Actor;
import com.fr.report.util.PrivilegeHelper;
import com.fr.restriction.MemoryAlarmException;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.third.antlr.ANTLRException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 把模板单元格进行展开并计算，生成由CellNode记录父子关系、由BoxElementBlock保存结果格子的网络结构.
 */
public class ElementCaseSheetExecutor extends SheetExecutor {
    private TemplateElementCase elementCase;

    /**
     * One CellNode per template cell, indexed [row][column], built by buildGenealogy and cleared
     * on release.
     */
    private CellNode[][] cellGrid2;

    private BoxElementBlock[][] cellGrid;
    /**
     * Set to true once executeCell has finished a cell, and indexed [row][column] like the grids.
     */
    private boolean[][] cellComputed;

    private int currentIndex;

    /**
     * 单元格存储Case
     */
    private ReportCellCase boxCase;

    /**
     * The cells whose calculation is in progress on the current call chain.
     */
    private Set<ColumnRow> columnRowSet = new HashSet<ColumnRow>();

    /**
     * 创建Result Box element的元素工厂
     */
    private BaseElementFactory boxFactory;

    // 记录Sheet的执行依赖关系
    private SheetSequenceExecutor executorSequence;

    //记录块的执行依赖关系
    private BlockSequenceExecutor blockSequence;
    // 记录Box element的索引
    private LongMap cellIndexMap = new LongMap();
    private ExTool exTool = new SheetExTool(this);

    private static final CalculatorKey CURRENT_SE_KEY;
    public static final CalculatorKey PE_CC_LIST;
    private static final CalculatorKey BE_CC_SET_KEY;

    // 列方向的处理器
    private final ExpandProcessor colLeadProcessor = new ExpandProcessor(CellHelper.COL_LEAD_HELPER,
            CellElementCaseHelper.COL_LEAD_HELPER, BoxHelper.COL_LEAD_HELPER, ResultHelper.COL_LEAD_HELPER, false) {
    };

    private void createColumnCells(DataModel res, int[] areaArray, int[] selectedColumnIndexes) {
        CellBoxElement firstTopCellBoxElement;
        int rowCount = 0;
        try {
            // If the row count cannot be read it stays 0, and each column gets an empty CE list.
            rowCount = res.getRowCount();
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        int columnCount = selectedColumnIndexes.length;
        for (int i = 0; i < columnCount; i++) {
            // Selected column i goes to grid column areaArray[1] + i of row areaArray[0]. Only the
            // first box element of that block is filled.
            List<CellBoxElement> boxElements = getGridByRow(ColumnRow.valueOf(i + areaArray[1], areaArray[0]), false).getBoxElements();
            firstTopCellBoxElement = boxElements.get(0);

            int count = rowCount;
            List<ResultCellElement2> arrayList = new ArrayList<ResultCellElement2>();
            for (int j = 0; j < count; ) {
                // The recorded row is offset by the area start. Example: areaArray[0] = 3 and j =
                // 0 give row 3.
                int originRow = j + areaArray[0];
                int[] realRowIndexes = new int[]{originRow};
                try {
                    Object val = res.getValueAt(j, selectedColumnIndexes[i]);
                    // A value that cannot be read adds no element, so the list can be shorter than
                    // rowCount.
                    arrayList.add(boxFactory.createBoxCEExtend(realRowIndexes, val, firstTopCellBoxElement));
                } catch (TableDataException e) {
                    // 取不到的值直接跳过
                }
                j++;
            }
            firstTopCellBoxElement.cc_ce_array(arrayList);
        }
    }

    private void createGroupedCells(DataModel res, int[] areaArray, int column, Grouper[] group, int[] selectedColumnIndexes) {
        CellBoxElement firstTopCellBoxElement;
        // res must be an AbstractDBDataModel, since the cast throws otherwise.
        AbstractDBDataModel dbModel = (AbstractDBDataModel) res;
        Object[] groupsArray = null;
        try {
            groupsArray = dbModel.iterateResultSet4Group(areaArray, column, group);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // If grouping fails, no box element gets a CE list.
            return;
        }

        ArrayList<String> keyList = new ArrayList<String>();
        // The first level is looked up under the root key "", so the first column starts from a
        // single parent.
        keyList.add("");

        int length = groupsArray.length;
        for (int j = 0; j < length; j++) {
            // ColumnRow.valueOf takes column then row. Level j is placed in column
            // selectedColumnIndexes[1] + j of row selectedColumnIndexes[0].
            List<CellBoxElement> boxElements = getGridByRow(ColumnRow.valueOf(j + selectedColumnIndexes[1], selectedColumnIndexes[0]), false).getBoxElements();
            ArrayList<String> currentKeyList = new ArrayList<String>();
            GroupColumnMap gc = (GroupColumnMap) groupsArray[j];

            for (int k = 0; k < keyList.size(); k++) {
                GroupList gl = gc.get(keyList.get(k));
                if (gl == null) {
                    continue;
                }
                ArrayList<Group> glg = gl.getG();
                //把分组节点一个一个合并,丢到一个个CellBoxElement里

                ArrayList<ResultCellElement2> elementBoxList = new ArrayList<ResultCellElement2>();
                // The arguments land as column to rowToGo, j to column and k to j, so
                // collectGroupCells sees the level as its column.
                collectGroupCells(column, j, boxElements, currentKeyList, k, keyList.get(k), glg, elementBoxList);
                // The k-th key of the previous level is tied to the k-th box element of this
                // column, so boxElements needs at least keyList.size() entries.
                firstTopCellBoxElement = boxElements.get(k);
                firstTopCellBoxElement.cc_ce_array(elementBoxList);
            }
            // Once a level yields no keys, keyList becomes empty. Every later column then also
            // lands here and gets only placeholders.
            if (currentKeyList.size() == 0) {
                /*
                 * 没有数据时也要保证每一个BE都有一个CE列表, 就算是空的也要保证有一个CE
                 */
                int size = boxElements.size();
                for (int index = 0; index < size; index++) {
                    List<ResultCellElement2> li = new ArrayList<ResultCellElement2>();
                    li.add(boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, boxElements.get(index)));
                    boxElements.get(index).cc_ce_array(li);
                }
            }
            /*
             * 把新得出来的key存起来供下一次使用
             */
            keyList = currentKeyList;

            refresh_be_array_relation(boxElements);
        }
    }

    /**
     * 把分组扩展来的值封装成结果格子
     *
     * @param rowToGo        分组进度
     * @param column         当前第几个分组节点
     * @param boxElements    一次要计算的BoxEle list
     * @param currentKeyList 记录要丢到下次的key
     * @param j              当前计算的j是第几个box ele
     * @param currentKey     当前计算的key
     * @param glg            当前计算的值列表
     * @param elementBoxList 当前要生成的ele list
     */
    private void collectGroupCells(int rowToGo, int column, List<CellBoxElement> boxElements, ArrayList<String> currentKeyList, int j, String currentKey,
                                   ArrayList<Group> glg, List<ResultCellElement2> elementBoxList) {
        for (int i = 0; i < glg.size(); i++) {
            Group group = glg.get(i);
            String key = group.getValue().toString();
            // A group with no row array gives null rows here, while placeholders use an empty
            // array.
            int[] areaRows = group.getArray() == null ? null : group.getArray().toArray();
            Object cellValue = group.getValue();
            elementBoxList.add(boxFactory.createBoxCEExtend(areaRows, cellValue, boxElements.get(j)));
            // With rowToGo -1 or column up to rowToGo, the group value is appended to the key so
            // the next level splits by it. Past that level the parent key is passed on unchanged.
            // Example: parent key "A" and value "X" give "AX" or stay "A".
            if (rowToGo == -1 || column <= rowToGo) {
                currentKeyList.add(currentKey + key);
            } else {
                currentKeyList.add(currentKey);
            }
        }
    }

    private void finishReport(Actor storeService, long t) {
        // Table data is released before the store service releases this executor. The logged time
        // is measured from t in milliseconds.
        this.releaseTableData();
        storeService.release(this);
        long t2 = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText("Fine-Engine_Report_INFO_End_Executing_Report") + "\t:" + (t2 - t) + "ms!");
    }


    /**
     * @param antiVar 为true时保留生成的格子
     * 做完cell的清理, 与table data 与 self reference进行解绑
     */
    @Override
    public void releaseWithoutTableData(boolean antiVar) {

        this.elementCase = null;
        this.calculator = null;
        this.parameterMap = null;

        this.cellGrid2 = (CellNode[][])null;
        this.cellComputed = (boolean[][])null;

        if (antiVar == false) {
            if (boxCase != null) {
                //清除格子与左子BE的关联
                for (int i = 0, rl = boxCase.cells.length; i < rl; i++) {
                    for (int j = 0, cl = boxCase.cells[i].length; j < cl; j++) {
                        ResultCellElement2 be = boxCase.cells[i][j];
                        // A cell stored in several slots is handled only at the slot matching its
                        // own row and column, so it is visited once.
                        if (be == null || be.getColumn() != j || be.getRow() != i) {
                            continue;
                        }

                        be.setLeftSonBe(null);
                    }
                }

                // The grid and the index map are dropped only when antiVar is false and boxCase
                // exists. With antiVar true they are kept.
                cellGrid = (BoxElementBlock[][])null;
                cellIndexMap = null;
            }
        }
        //清除生成时记录的信息
        this.executorSequence = null;
        this.blockSequence = null;
        this.exTool = null;
        // boxCase is cleared in both cases, after the loop above has used it.
        this.boxCase = null;
        this.columnRowSet = null;
    }


    /**
     * @return : 用List[0] 存List of SIL, List[1] 存List of BIL
     * 建立单元格之间父子相关的血缘(CellNode), 并收集公式中的SIL与BIL.
     */
    List[] buildGenealogyAndCheckSheetExecuteSequence() {
        // Indexed [row][column]. A slot stays null where the template has no cell.
        this.cellGrid2 = new CellNode[this.elementCase.getRowCount()][this.elementCase.getColumnCount()];

        /*
         * 记录递归中的单元格, 用来检查循环引用
         */
        Set<CellElement> prodSet = new HashSet<CellElement>();

        Iterator celli = this.elementCase.cellIterator();

        ArrayList siList = new ArrayList();
        ArrayList biList = new ArrayList();
        int loop = 0;
        
        String[] roles = PrivilegeHelper.getRoleFromCalculator(this.calculator);
        // Privileges are applied before any cell is read, so hidden rows, columns and float
        // elements are settled first.
        applyPrivilegeControl(roles);
        
        while (celli.hasNext()) {
            TemplateCellElement ele = (TemplateCellElement) celli.next();
            
            // This loop runs at most once and serves as a block that break can leave. Genealogy is
            // built below either way, and a null cell yields no node.
            while (true == true) {
                if (ele == null) {
                    break;
                }
                CellPrivilegeControl cellPrivilegeControl = ele.getCellPrivilegeControl();
				// A hidden cell loses its value and style, so its formula is not scanned, but it
				// still gets a genealogy node.
				if (cellPrivilegeControl.checkInvisible(roles)){
                	ele.setValue("");
                	ele.setStyle(Style.DEFAULT_STYLE);
                	break;
                } 

                // A role-specific value replaces the template value before scanning, so that
                // value's formula is what gets collected.
                Object newValue = cellPrivilegeControl.getNewValueFromRole(roles);
                if (newValue != null) {
                    ele.setValue(newValue);
                }
                Object value = ele.getValue();

                // 检查Sheet执行顺序
                if (value instanceof BaseFormula) {
                    try {
                        Expression expression = ((BaseFormula) value).parse(calculator);
                        expression.trav4HuntSIL(siList);
                        expression.trav4HuntBIL(biList);
                    } catch (ANTLRException e) {
                        // A parse failure is only logged, and the remaining cells are still
                        // scanned.
                        FineLoggerFactory.getLogger().error(
								InterProviderFactory.getProvider().getLocText("Fine-Core_Base_Error_Statement_Is") + ": {}, The value to parse: {}",
                                e.getMessage(), value);
                    }
                } else {
                    // 图表
                    collectFormulaSequences(value, siList, biList);
                }
                break;
            }
            // 悬浮元素中的图表公式也要检查
            for (Iterator iterator = elementCase.floatIterator(); iterator.hasNext(); ) {
                FloatElement floatElement = (FloatElement) iterator.next();
                collectFormulaSequences(floatElement.getValue(), siList, biList);
            }

            // 构造亲族
            buildGenealogy(ele, prodSet);

            // 每8个单元格检查一次内存
            if (((loop++) & 7) == 0) {
                // loop is tested before it is incremented, so the check runs for cells 0, 8, 16
                // and so on, including the first.
                checkMemoryAlarm();
            }
        }

        return new List[]{siList, biList};
    }

    private void collectFormulaSequences(Object value, final List siList, final List biList) {
        if (value instanceof BaseChartCollection) {
            ((BaseChartCollection)value).dealFormula(new FormulaProcessor() {
                @Override
                public void dealWith(Object formula) {
                    if (formula != null && StableUtils.canBeFormula(formula.toString())) {
                        try {
                            Expression expression = calculator.parse(BaseFormula.createFormulaBuilder().build(formula));
                            if (expression != null) {
                                expression.trav4HuntSIL(siList);
                                expression.trav4HuntBIL(biList);
                            }
                        } catch (ANTLRException e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                        }
                    }
                }

                @Override
                public Type getType() {
                    return Type.SEQUENCE;
                }
            });
        }
    }

    private void applyPrivilegeControl(String[] roles) {
        applyRowColumnPrivilege(roles);
        applyFloatPrivilege(roles);
    }

	private void applyRowColumnPrivilege(String[] roles) {
		int columnCount = elementCase.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            ColumnRowPrivilegeControl col = elementCase.getColumnPrivilegeControl(i);
            if (col.checkInvisible(roles)){
                // A hidden column is given zero width instead of being removed, so column indexes
                // stay unchanged. Rows are handled the same way below.
                elementCase.setColumnWidth(i, UNIT.ZERO);
            }
            privilegeFocusPolicy(col);
        }
        int rowCount = elementCase.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            ColumnRowPrivilegeControl row = elementCase.getRowPrivilegeControl(i);
            if (row.checkInvisible(roles)){
                elementCase.setRowHeight(i, UNIT.ZERO);
            }
            privilegeFocusPolicy(row);
        }
    }
	
    @Focus(id = "com.fr.report.privilege.row", text = "FR-Engine_PrivilegeControl", source = Original.EMBED)
    private FocusPolicy privilegeFocusPolicy(PrivilegeControl column) {
        return column.isEmpty() ? FocusPolicy.IGNORE : FocusPolicy.SYSTEM;
    }

	private void applyFloatPrivilege(String[] roles) {
		Iterator iterator = elementCase.floatIterator();
        // Names are collected first and removed after the iteration, so the float list is not
        // changed while it is being iterated.
        ArrayList<String> name = new ArrayList<String>();
        while (iterator.hasNext()) {
            FloatElement floatElement = (FloatElement) iterator.next();
            FloatPrivilegeControl floatPrivilegeControl = floatElement.getFloatPrivilegeControl();
            if (floatPrivilegeControl.checkInvisible(roles)){
                name.add(floatElement.getName());
            }
            privilegeFocusPolicy(floatPrivilegeControl);
        }
        for (int i = 0, len = name.size(); i < len; i++) {
            elementCase.removeFloatElement(name.get(i));
        }
	}


    /**
     * @param value     当前单元格
     * @param prodSet   递归中的单元格
     * @return 当前的 CellNode
     * 利用左父,上父的单元格坐标递归构造亲族
     */
    private CellNode buildGenealogy(TemplateCellElement value, Set<CellElement> prodSet) {
        if (value == null) {
            return null;
        }

        int row = value.getRow();
        int col = value.getColumn();
        // Each cell gets exactly one node, so a parent shared by many children is built once.
        if (cellGrid2[row][col] != null) {
            return cellGrid2[row][col];
        }
        // prodSet holds only the cells on the current recursion path. Meeting a cell again means
        // its left/up parent chain loops back to itself.
        if (prodSet.contains(value)) {
            prodSet.add(value);
            throw new DeathCycleException(calculator,
		            Inter.getLocText("Fine-Engine_NS_Exception_DeathCircle") + prodSet,
					InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_NS_Exception_DeathCircle") + prodSet);
        }

        prodSet.add(value);

        CellExpandAttr ea = value.getCellExpandAttr();
        CellNode left = null, up = null;

        ColumnRow p = ea.getLeftParentColumnRow();
        if (p != null) {
            left = this.buildGenealogy(elementCase.getTemplateCellElement(p.column, p.row), prodSet);
        }

        p = ea.getUpParentColumnRow();

        if (p != null) {
            up = this.buildGenealogy(elementCase.getTemplateCellElement(p.column, p.row), prodSet);
        }

        CellNode node = new CellNode(value, left, up);

        cellGrid2[row][col] = node;

        // The cell leaves the path once its node is stored, so siblings that share a parent do not
        // trip the cycle check.
        prodSet.remove(value);

        // Only a newly built node is linked, so a child is appended once per parent role, left
        // before up.
        return linkGenealogy(left, up, node);
    }

	private CellNode linkGenealogy(CellNode left, CellNode up, CellNode node) {
		if (left != null) {
            if (left.children == null) {
                left.children = new ArrayList<CellNode>();
            }
            left.children.add(node);
        }
        if (up != null) {
            if (up.children == null) {
                up.children = new ArrayList<CellNode>();
            }
            up.children.add(node);
        }
		return node;
	}

    /**
     * 生成BoxElementBlock
     */
    private BoxElementBlock getOrBuildCellGroup(CellNode rb) {
        if (rb == null) {
            return null;
        }
        TemplateCellElement ec = rb.element;

        int row = ec.getRow();
        int col = ec.getColumn();
        BoxElementBlock ceg = cellGrid[row][col];
        if (ceg != null) {
            return ceg;
        }

        CellBoxElement left = null;
        CellBoxElement up = null;
        int lfli = -1;
        int upli = -1;

        if (rb.left != null) {
            ceg = this.getOrBuildCellGroup(rb.left);
            left = ceg.getBoxElements().get(0);
            // When left and up are the same node, this child sits in its children list twice, left
            // first and up second. indexOf picks the first slot and lastIndexOf at 511 the second,
            // so both sonBoxes slots get filled.
            lfli = rb.left.children.indexOf(rb);
        }

        if (rb.up != null) {
            ceg = this.getOrBuildCellGroup(rb.up);
            up = ceg.getBoxElements().get(0);
            upli = rb.up.children.lastIndexOf(rb);
        }

        CellBoxElement be = boxFactory.createBE(left, up);
        List<CellBoxElement> boxElements = new ArrayList<CellBoxElement>();
        boxElements.add(be);
        ceg = new BoxElementBlock(boxElements, ec);
        ceg.setElementCase(this.elementCase);
        cellGrid[row][col] = ceg;

        if (rb.children != null) {
            // sonBoxes runs parallel to children. Slot i belongs to children.get(i).
            be.sonBoxes = new CellBoxElement[rb.children.size()];
        }

        if (left != null) {
            // The parent's sonBoxes always exists here, because this node is among its children.
            left.sonBoxes[lfli] = be;
        }
        if (up != null) {
            up.sonBoxes[upli] = be;
        }

        return ceg;
    }

    /**
     * @param ec         TemplateCellElement
     * @param onlyExpand 为true时不刷新BE关系
     * 执行单个单元格的计算.
     */
    private void executeCell(TemplateCellElement ec, boolean onlyExpand) {
        if (ec == null) {
            return;
        }
        int row = ec.getRow(), col = ec.getColumn();
        // A cell computed once is skipped, so the value providers and the calculation run at most
        // once per cell.
        if (cellComputed[row][col]) {
            return;
        }

        for (CellValueProvider provider : (Set<CellValueProvider>) (Set) ExtraReportClassManager.getInstance().getArray("CellValueProvider")) {
            ec.setValue(provider.process(ec.getValue(), calculator));
        }

        ColumnRow current = ColumnRow.valueOf(ec.getColumn(), ec.getRow(), ec.getColumnSpan(), ec.getRowSpan());
        // columnRowSet holds the cells whose executeCell is still running on this call chain.
        // Reaching one of them again through the parents is a circular reference.
        checkCircularReference(current);
        columnRowSet.add(current);

        List nameSpaces = new ArrayList();
        this.collectParameters(ec, nameSpaces);

        // This cell's parameters are filled before its parents run.
        this.fillParameters(nameSpaces);
        nameSpaces.clear();

        // 先计算父格
        CellNode rb = this.cellGrid2[row][col];
        // The left parent is computed before the up parent, and both before this cell.
        if (rb != null && rb.left != null) {
            executeCell(rb.left.element, onlyExpand);
        }

        if (rb != null && rb.up != null) {
            executeCell(rb.up.element, onlyExpand);
        }

        BoxElementBlock ceg = this.getGridByRow(current, false);
        List<CellBoxElement> boxElements = ceg.getBoxElements();

        // 父亲执行完才到当前
        ElementCaseSheetExecutor se = (ElementCaseSheetExecutor) calculator.getAttribute(CURRENT_SE_KEY);
        // The executor, SI list and PE list come from calculator attributes rather than from this
        // instance.
        executeCellCalculation(onlyExpand, current, boxElements, (List) calculator.getAttribute(BE_CC_SET_KEY), (LinkedList) calculator.getAttribute(PE_CC_LIST), se);
        columnRowSet.remove(current);
        // A cell is marked computed only after its calculation returned.
        cellComputed[current.row][current.column] = true;
    }

    private void checkCircularReference(ColumnRow current) {
        // 检查循环引用
		if (columnRowSet.contains(current)) {
            columnRowSet.add(current);
            throw new DeathCycleException(calculator,
		                InterProviderFactory.getProvider().getLocText("Fine-Engine_NS_Exception_DeathCircle") + columnRowSet,
						InterProviderFactory.getFrontProvider().getLocText("Fine-Engine_NS_Exception_DeathCircle") + columnRowSet);
        }
    }

    private void executeCellCalculation(boolean onlyExpand, ColumnRow current, List<CellBoxElement> boxElements, List siList, LinkedList piList, ElementCaseSheetExecutor se) {
        // 支持性能简单记录
        if (PerformanceManager.isUsePerformanceRecorder()) {
            long start = System.nanoTime();
            calculateCells(boxElements, siList, piList, se);
            long end = System.nanoTime();
            PerformanceManager.getRecorder().recordCellCalculateTime(current.toString(), end - start);
        } else {
            calculateCells(boxElements, siList, piList, se);
        }

        // With onlyExpand set, box element relations are left as they are.
        if (!onlyExpand) {
            refresh_be_array_relation(boxElements);
        }
    }


    private void calculateCells(List<CellBoxElement> boxElements, List siList, LinkedList piList, ElementCaseSheetExecutor se) {
        for (int i = 0, count = boxElements.size(); i < count; i++) {
            // The memory check runs for the first box element of each cell and then every 4096.
            checkMemoryByCellCount(i);
            boxElements.get(i).cc_ce_array(calculator, siList, piList, se);
        }
    }

    public CellNode getCellFamilyMember(int col, int row) {
        // Takes column then row, while the array is [row][column]. cellGrid2 is null after
        // releaseWithoutTableData.
        return this.cellGrid2[row][col];
    }



    private void sortExpandedCells(TemplateCellElement ec) {
        if (ec == null) {
            return;
        }
        CellExpandAttr ea = ec.getCellExpandAttr();
        String formula = ea.getSortFormula();
        // A leading "=" is dropped. "=" alone becomes blank and disables sorting.
        if (formula != null && formula.startsWith("=")) {
            formula = formula.substring(1);
        }
        if (StringUtils.isBlank(formula)) {
            return;
        }
        BoxElementBlock ceg = this.getGridAt(ec.getColumn(), ec.getRow(), false);
        List<CellBoxElement> boxElements = ceg.getBoxElements();
        sortByFormula(ea, formula, boxElements);
    }

    private void sortByFormula(CellExpandAttr ea, String formula, List<CellBoxElement> boxElements) {
        if (boxElements.isEmpty()) {
            return;
        }

        ElementValueHolder[] ehArray;
        for (int i = 0, e_length = boxElements.size(); i < e_length; i++) {
            List<ResultCellElement2> bestd = boxElements.get(i).resultBoxCE;
            if (bestd == null) {
                continue;
            }
            int betd_length = bestd.size();
            // Lists of zero or one element are left unsorted and the formula is not evaluated.
            if (betd_length <= 1) {
                continue;
            }
            ehArray = new ElementValueHolder[betd_length];
            LinkedList piList = (LinkedList) calculator.getAttribute(PE_CC_LIST);
            CurrentValueNameSpace currentValueNameSpace = new CurrentValueNameSpace(null);
            // The namespace exposes each element's value to the sort formula while it is
            // evaluated.
            calculator.pushNameSpace(currentValueNameSpace);
            for (int j = 0, b_length = bestd.size(); j < b_length; ) {
                Object val = null;
                piList.add(bestd.get(j));
                currentValueNameSpace.setCurrentValue(bestd.get(j).getValue());
                try {
                    // On an evaluation error val stays null, and the element is still sorted with
                    // a null key.
                    val = calculator.evalValue(formula);
                } catch (UtilEvalError e) {
                    String s = "error happens at After-Expand.sort\nformula expression is " + formula
                            + "\nerror message is " + e.getMessage();
                    FineLoggerFactory.getLogger().error(s, e);
                } finally {
                    // The element is popped even when evaluation fails, so the PE list stays
                    // balanced.
                    piList.removeLast();
                }
                ehArray[j] = new ElementValueHolder(bestd.get(j), val);
                j++;
            }
            calculator.removeNameSpace(currentValueNameSpace);
            // Arrays.sort on objects is stable, so equal keys keep their expanded order.
            Arrays.sort(ehArray, new SortDirectionComparator(ea.getOrder()));
            for (int j = 0, eArray_length = ehArray.length; j < eArray_length; ) {
                bestd.set(j, ehArray[j].getElement());
                // Result indexes are 1-based: after sorting, the first element gets 1.
                bestd.get(j).mark_result_index(j + 1);
                j++;
            }
        }
    }

    /**
     * 是否用户自定义了排序
     */
    private boolean hasOrder(TemplateCellElement ec) {
        if (ec != null) {
            CellExpandAttr expandAttr = ec.getCellExpandAttr();
            // An order of 0 counts as no custom sort.
            if (expandAttr != null && expandAttr.getOrder() != 0) {
                return true;
            }
        }
        return false;
    }

    protected List<ResultCellElement2> dealWithBEDSColumn(CellBoxElement currentBE, DSColumn ds_column) {
        CellBoxElement rol_eb = currentBE;
        List<ResultCellElement2> array = null;

        // obs[0] is the resolved name and obs[1] a data model, which may be null.
        Object[] obs = dealWithDsName(ds_column.getDSName());
        String ds_name = (String) obs[0];
        DataModel rs = (DataModel) obs[1];
        if (rs == null) {
            rs = getDataModel2(currentBE, ds_column, ds_name, rs);
        }
        int[] rowIndexArray = null;
        int columnIndex = 0;
        int columnCount;
        try {
            columnCount = rs.getColumnCount();
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // Failing to read the column count aborts the whole cell.
            throw new RuntimeException(e.getMessage(), e);
        }
        columnIndex = ds_column.getColumn().getColumnIndex(rs, this.calculator);
        // An index below -1 or past the last column gives no rows, and the source is not recorded
        // on the box element. -1 passes. Example: with 5 columns, index 5 gives no rows.
        if (columnIndex < -1 || columnIndex >= columnCount) {
            rowIndexArray = new int[0];
        } else {
            rowIndexArray = getRowIndexes(rol_eb, rs, ds_column);
            rol_eb.setSourceDSName(ds_name);
            rol_eb.setSourceResultSet(rs);
        }
        // An empty row array still yields one placeholder cell when grouping finds nothing.
        array = createGroupCells(rol_eb, ds_column, rs, columnIndex, rowIndexArray);
        return array;
    }

    private List<ResultCellElement2> createGroupCells(CellBoxElement currentBE, DSColumn ds_column, DataModel rs, int columnIndex, int[] rowIndexArray) {
        com.fr.report.cell.cellattr.core.group.Group[] group = ds_column.dealwith_condition_group_sort_select_result(rs, columnIndex, rowIndexArray, this.calculator);
        int count = group.length;
        List<ResultCellElement2> ceArray = new ArrayList<ResultCellElement2>();
        // 没有分组结果时也放一个空格子
        if (count == 0) {
            // The placeholder has no source rows and a NULL value, so the box element still has
            // one CE.
            ceArray.add(boxFactory.createBoxCEExtend(new int[0], Primitive.NULL, currentBE));
            return ceArray;
        }
        for (int i = 0; i < count; i++) {
            ceArray.add(boxFactory.createBoxCEExtend(group[i].getArray(), group[i].getValue(), currentBE));
            // i + 1 keeps the check off the first group, and it first runs at the 4096th.
            checkMemoryByCellCount(i + 1);
        }
        return ceArray;
    }

    private DataModel getDataModel2(CellBoxElement be, DSColumn ds_column, String name, DataModel rs) {
        // Unless reselect is set, the data model cached along the box element chain is tried
        // first.
        boolean usedExistResultSet = !ds_column.isReselect();
        // 尝试使用缓存的ResultSet来获取对应表达式的值
        if (usedExistResultSet) {
            rs = cc_be_source_resultset(be, name);
        }
        // 如果找不到缓存的ResultSet或者指定了不使用缓存时，则重新取数
        if (rs == null) {
            // Parameters, when present, force a load with them. Otherwise the data model is
            // resolved by name alone.
            if (ds_column.getParameters().length > 0) {
                rs = loadDataModel(name, ds_column.getParameters());
            } else {
                rs = this.__s_name2ResultSet(name);
            }
        }
        return rs;
    }


	private void checkMemoryAlarm() {
		try {
            MemoryHelper.getMemoryAlarmProcessor().interruptIfConditionMet();
        } catch (MemoryAlarmException ex) {
            // Everything is released, cell structures included, before the alarm is rethrown. The
            // executor cannot continue afterwards.
            this.releaseTableData();
            this.releaseWithoutTableData(false);
            throw ex;
        }
	}

	/**
	 * 按单元格计数定期检查内存, 超出时释放数据并中断执行.
	 * @param i 当前单元格计数
	 */
	public void checkMemoryByCellCount(long i) {
		/*
		 * 每4096次检查一次.
		 */
		if ((i & 0xFFF) == 0) {
			// The mask keeps the low 12 bits, so the check runs at 0, 4096, 8192 and so on.
			// Callers passing i from 0 check on the first call, while createGroupCells passes i +
			// 1 and first checks at 4096.
			this.checkMemoryAlarm();
		}
	}
}
