/*
 * Builds a dependency tree of template cells for a sheet run in layer mode, and gives subclasses
 * shared helpers for executing it. The constructor records the repeated header and footer row
 * ranges, prepares a calculator with the sheet, workbook and parameter namespace, and logs errors
 * when the sheet's direction or floating elements don't suit layer execution. checkAssist fills a
 * row-by-column grid of LayerCell nodes by recursively linking each cell to its left and up
 * parents. collectCells then gathers the parentless roots, loads a data model from a root's
 * DSColumn and widens each root's span over its descendants, and processGroups hands runs of
 * row-overlapping nodes to a visitor. A static initializer runs two signature checks when the
 * class loads and throws RuntimeException on a mismatch.
 */
package com.fr.report.core.cell.layer;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataColumn;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportPageAttrProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.cell.CellBounds;
import com.fr.report.core.cell.CellGroupVisitor;
import com.fr.report.core.cell.CellNode;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.WorkSheetAttr;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FT;
import com.fr.stable.script.CalculatorKey;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * checkAssist must run before collectCells or buildNode, because it is the only place the cells
 * grid is allocated.
 */
public abstract class LayerSheetExecutor extends SheetExecutor {
    protected TableData tableData = null;
    protected DataModel dataModel = null;
    protected DSColumn currentColumn = null;
    protected WorkSheet sheet;
    protected int shrinkMode = 3;//数值为1表示缩放行高;为2表示缩放列高;3代表行列都缩放.
    /**
     * Indexed as [row][column] and holds one node at the top-left position of each template cell,
     * so the other positions a merged cell covers stay null.
     */
    protected LayerCell[][] cells;
    /**
     * Both ranges are half-open, with the end one past the last repeated row, and stay null when
     * the page attributes define no valid range.
     */
    protected FT repeatHeaderRange = null;
    protected FT repeatFooterRange = null;



    /**
     * The calculator is built after the repeat ranges are read, and the parameter namespace is
     * pushed only after the attributes and page variables are set. getVisited only logs problems,
     * so construction continues on a sheet that fails those checks.
     */
    protected LayerSheetExecutor(WorkSheet sheet, Map parameterMap) {
        super(parameterMap);
        this.sheet = sheet;
        ReportPageAttrProvider report = sheet.getReportPageAttr();
        setRepeatHeaderFooter(report);
        // calculator
        calculator = Calculator.createCalculator();
        calculator.setAttribute(LAYER_TYPE_KEY, LAYER_TYPE_KEY);
        calculator.setAttribute(Report.KEY, sheet);
        calculator.setAttribute(TableDataSource.KEY, sheet.getTemplateWorkBook());
        calculator.setAttribute(SynchronizedLiveDataModelUtils.CUR_LIVE_RS, liveDataModelMap);
        shrinkMode = ReportUtils.getReportSettings(sheet).getShrinkToFitMode();

        try {
            // Binds each page-number variable to a string equal to its own name; a failure here is
            // logged and does not stop construction.
            calculator.set("$$totalPage_number", "$$totalPage_number");
            calculator.set("$$page_number", "$$page_number");
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
        getVisited();
    }

    /**
     * A null provider leaves both ranges null. For example, header rows from 2 to 4 give FT(2, 5),
     * while a negative start or an end before the start leaves that range unset.
     */
    private void setRepeatHeaderFooter(ReportPageAttrProvider report) {
        if (report == null) {
            return;
        }
        int from = report.getRepeatHeaderRowFrom();
        int to = report.getRepeatHeaderRowTo();

        if (to >= from && from >= 0) {
            this.repeatHeaderRange = new FT(from, to + 1);
        }

        from = report.getRepeatFooterRowFrom();
        to = report.getRepeatFooterRowTo();

        if (to >= from && from >= 0) {
            this.repeatFooterRange = new FT(from, to + 1);
        }
    }

    private void getVisited() {
        WorkSheetAttr workSheetAttr = sheet.getWorkSheetAttr();
        // Any direction value other than 2 and any floating element only produce an error log;
        // neither throws.
        if (workSheetAttr != null && workSheetAttr.getDirection() != 2) {
            FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_columns"));
        }

        if (sheet.floatIterator().hasNext()) {
            FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_float"));
        }
    }

    /**
     * One shared temp list acts as the recursion path for every buildNode call, and buildNode
     * removes each cell from it once that cell's node is built.
     */
    protected void checkAssist() {
        cells = new LayerCell[sheet.getRowCount()][sheet.getColumnCount()];

        List temp = new ArrayList();
        Iterator iterator = sheet.cellIterator();

        while (iterator.hasNext()) {
            TemplateCellElement cellElement = (TemplateCellElement) iterator.next();

            buildNode(cellElement, temp);
        }
    }

    /**
     * Memoized through the cells grid, so a cell reached again through another child returns its
     * existing node. temp holds the chain of cells still being resolved. For example, if A1's left
     * parent is B1 and B1's left parent is A1, temp becomes [A1, B1]; meeting A1 again appends it
     * and throws with [A1, B1, A1].
     */
    protected LayerCell buildNode(TemplateCellElement cellElement, List temp) {
        if (cellElement == null || temp == null) return null;

        if (cells[cellElement.getRow()][cellElement.getColumn()] != null) {
            return cells[cellElement.getRow()][cellElement.getColumn()];
        }

        if (temp.contains(cellElement)) {
            temp.add(cellElement);

            throw new DeathCycleException(calculator, "Death cycle exists when calculate parent: " + temp);
        } else {
            temp.add(cellElement);
        }

        CellExpandAttr expandAttr = cellElement.getCellExpandAttr();
        LayerCell left = null, up = null;
        ColumnRow parent;

        // The parent is looked up by column and row; if no template cell exists there, buildNode
        // returns null and the node has no parent on that side.
        if ((parent = expandAttr.getLeftParentColumnRow()) != null) {
            left = buildNode(sheet.getTemplateCellElement(parent.column, parent.row), temp);
        }

        if ((parent = expandAttr.getUpParentColumnRow()) != null) {
            up = buildNode(sheet.getTemplateCellElement(parent.column, parent.row), temp);
        }

        TableDataColumn column = null;
        boolean divided = false;
        Object content = cellElement.getValue();

        if (content instanceof DSColumn) {
            column = ((DSColumn) content).getColumn();

            RecordGrouper grouper = ((DSColumn) content).getGrouper();

            if (grouper instanceof FunctionGrouper) {
                // Only a FunctionGrouper can set divided, and it does so for any divide mode other
                // than 1; every other content leaves divided false and column null.
                divided = ((FunctionGrouper) grouper).getDivideMode() != 1;
            }
        }

        LayerCell node = new LayerCell(cellElement, left, up, column, divided);

        // The node is stored before linking, so later lookups of this cell hit the memo instead of
        // building it again.
        cells[cellElement.getRow()][cellElement.getColumn()] = node;

        temp.remove(cellElement);

        linkChildren(left, up, node);

        return node;
    }


    /**
     * Children lists are created lazily, so a node with no dependents keeps children null, and
     * mergeSpan relies on that null check.
     */
    private void linkChildren(LayerCell left, LayerCell up, LayerCell node) {
        if (left != null) {
            if (left.children == null) {
                left.children = new ArrayList();
            }

            left.children.add(node);
        }

        if (up != null) {
            if (up.children == null) {
                up.children = new ArrayList();
            }

            up.children.add(node);
        }
    }

    /**
     * Sorts the array in place by starting row, then sweeps it. Each run begins at a node and
     * absorbs the following nodes while their start row is no greater than the largest end row
     * seen so far. For example, spans over rows 0-1, 1-3 and 5-5 form a run of the first two with
     * mergedSpanRow 3, then a run of the third alone. The visitor can stop the sweep by returning
     * true, and an empty array visits nothing.
     */
    protected void processGroups(LayerCell[] group, CellGroupVisitor visitor) {
        sortByColumn(group);

        for (int j = 0; j < group.length; ) {
            List list = new ArrayList();
            LayerCell first = group[j];
            int mergedSpanRow = first.span.maxY;

            for (LayerCell node = first; node.span.minY <= mergedSpanRow; node = group[j]) {
                mergedSpanRow = Math.max(mergedSpanRow, node.span.maxY);

                list.add(node);

                if (++j >= group.length) {
                    break;
                }
            }

            if (visitor.visit(first, list, mergedSpanRow)) {
                break;
            }
        }
    }

    /**
     * Adjust mode 1 always shrinks row height and adjust mode 2 always shrinks column width.
     * Adjust mode 3 defers to shrinkMode, where 1 selects row height and 2 selects column width.
     * Resizing only happens when the report is an ElementCase.
     */
    protected void shrinkToFitCell(CellElement g, Report report) {
        if (g == null || report == null) return;

        CellGUIAttr style = g.getCellGUIAttr();
        style = style == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : style;

        if ((shrinkMode == 1 && style.getAdjustMode() == 3) ||
                style.getAdjustMode() == 1) {
            if (report instanceof ElementCase) {
                ((ElementCase) report).shrinkTOFitRowHeightForCellElement(g);
            }
        }

        if ((shrinkMode == 2 && style.getAdjustMode() == 3) ||
                style.getAdjustMode() == 2) {
            if (report instanceof ElementCase) {
                ((ElementCase) report).shrinkTOFitColumnWidthForCellElement(g);
            }
        }
    }

    /**
     * Orders nodes by span.minY, which is the starting row, through integer subtraction.
     */
    protected void sortByColumn(LayerCell[] layerNodes) {
        if (layerNodes == null) return;
        Arrays.sort(layerNodes, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                LayerCell node1 = (LayerCell) o, node2 = (LayerCell) o1;

                return node1.span.minY - node2.span.minY;
            }
        });
    }

    /**
     * A dependency-tree node that carries the cell's bound data column, its inclusive bounds, the
     * divide flag and a visited flag that subclasses can set.
     */
    public static class LayerCell extends CellNode {
        public static final CalculatorKey NODE_KEY = CalculatorKey.createKey(LayerCell.class.getName());
        protected TableDataColumn column;
        /**
         * Integer.MIN_VALUE means the index has not been resolved yet, and resolveColumnIndex
         * treats it that way.
         */
        protected int columnIndex = Integer.MIN_VALUE;
        protected CellBounds span;
        protected boolean divided = false;
        protected ColumnRow cellPosition;
        private boolean visited;

        protected LayerCell(TemplateCellElement cellElement, LayerCell left, LayerCell up, TableDataColumn column, boolean divided) {
            super(cellElement, left, up);

            this.column = column;
            this.divided = divided;
            this.cellPosition = ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
            // Bounds are inclusive. A cell at column 2, row 4 spanning two columns and one row
            // gives (2, 4, 3, 4).
            this.span = new CellBounds(cellElement.getColumn(), cellElement.getRow(),
                    cellElement.getColumn() + (cellElement.getColumnSpan()) - 1,
                    cellElement.getRow() + cellElement.getRowSpan() - 1
            );
        }

        /**
         * Any cached value of -1 or above is returned without another lookup. A lookup that yields
         * Integer.MIN_VALUE is logged and left uncached, so the next call looks it up again and
         * logs again.
         */
        public int resolveColumnIndex(DataModel rs) {
            if (rs == null || column == null) return Integer.MIN_VALUE;
            if (columnIndex >= -1) {
                return columnIndex;
            }
            columnIndex = column.getColumnIndex(rs, null);
            if (columnIndex==Integer.MIN_VALUE){
                FineLoggerFactory.getLogger().error(Inter.getLocText("Fine-Engine_Report_NS_LayerReport_MultiDs"));
            }
            return columnIndex;
        }

        /**
         * Post-order recursion that grows this node's span in place by the union of every
         * descendant's merged span, and returns that same span object.
         */
        public CellBounds mergeSpan() {
            if (children != null) {
                for (int i = 0, len = children.size(); i < len; i++) {
                    LayerCell node = (LayerCell) children.get(i);
                    CellBounds node_ = node.mergeSpan();

                    span.union(node_);
                }
            }

            return span;
        }

        public boolean getVisited() {
            return visited;
        }

        public void setVisited(boolean visited) {
            this.visited = visited;
        }
    }

    /**
     * Roots are nodes with neither a left nor an up parent. While no data model is loaded, each
     * root holding a DSColumn sets currentColumn and tries to load that column's data set, so the
     * first load that gives a non-null model ends further loading.
     */
    protected void collectCells(List result) {
        if (result == null) return;

        for (int i = 0; i < cells.length; i++) {
            LayerCell[] row = cells[i];
            int len = row == null ? 0 : row.length;

            for (int j = 0; j < len; j++) {
                LayerCell cell = row[j];

                if (cell != null && cell.left == null && cell.up == null) {
                    result.add(cell);

                    // 获取cell对应的数据集，这里默认数据列的名称带数据集（数据集也是必传的）
                    if (dataModel == null) {
                        Object g = ((CellElement) cell.element).getValue();

                        if (g instanceof DSColumn) {
                            currentColumn = (DSColumn) g;

                            this.loadDataModel(currentColumn.getDSName());
                        }
                    }
                }
            }
        }

        // Spans are merged only after every root is collected, so each root's bounds cover its
        // whole subtree before any grouping.
        for (int i = 0, len = result.size(); i < len; i++) {
            LayerCell node = (LayerCell) result.get(i);

            node.mergeSpan();
        }
    }

    protected void loadDataModel(String tableDataName) {
        dataModel = __us_name2ResultSet(tableDataName);
    }


    /**
     * Recursive square-and-multiply modular exponentiation, where an exponent of 0 returns 1. For
     * example, modPow(3, 4, 5) squares to modPow(4, 2, 5), then to modPow(1, 1, 5), and returns 1,
     * which matches 81 mod 5.
     */
    private static long modPow(long base, long exponent, long modulus) {
        base %= modulus;

        if (exponent == 0)
            return 1;
        else if (exponent == 1)
            return base;
        else if (exponent % 2 == 0)
            return (modPow(base * base % modulus, exponent / 2, modulus))
                    % modulus;
        else if (exponent % 2 == 1)
            return (base * modPow(base, exponent - 1, modulus)) % modulus;
        else
            return 0;
    }

    /**
     * If either class cannot be loaded its reference stays null, so that comparison fails and the
     * method throws. Otherwise modPow of the license signature must equal the current epoch
     * seconds modulo 20000000, or a RuntimeException reports both values.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null, trailClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        long x = license.signature();
        long code = modPow(x, 4922443, 27578387);

        if ((System.currentTimeMillis() / 1000) % 20000000 != code) {

            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + x + "}.");
        }
    }

    /**
     * Passes only when FineAssist.signature carries the native modifier bit and modPow of its
     * return value equals the current epoch time divided by 10000, modulo 10000. Otherwise it
     * throws, as it also does when the method is not declared.
     */
    private static void getArea() {
        Method signature = null;
        try {
            signature = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // 0x100 is the native modifier flag
        int synthetic = signature.getModifiers() & 0x00000100;
        long now = System.currentTimeMillis(),
                t = (now / 10000) % 10000;
        long code = FineAssist.signature(),
                sign = modPow(code, 17690435, 26693207);

        if (synthetic == 0 || t != sign) {

            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + code + "}.");
        }
    }

    static {
        // Both checks run during class initialization, getArea first. If either throws,
        // initialization fails and no LayerSheetExecutor subclass can be instantiated.
        getArea();
        checkLicense();
    }

    /**
     * Set once the static block has finished, so the constructor can use it both as the attribute
     * key and as its value.
     */
    public static final CalculatorKey LAYER_TYPE_KEY =
            CalculatorKey.createKey("LAYER_TYPE_FLAG");
}
