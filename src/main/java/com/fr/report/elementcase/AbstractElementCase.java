/*
 * Holds one report block's content: a grid of cell elements in a CellCase, an ordered list of
 * float elements, page setup, row-height and column-width lists, and per-row and per-column
 * privilege maps. Row and column inserts or removals change the CellCase first and then pass a
 * MOD_COLUMN_ROW to __mod_column_row, which adjusts the size lists and rewrites the row and column
 * references held by every cell and float element. The shrink-to-fit methods grow rows or columns
 * until a cell's preferred height or width fits, spreading any extra evenly over the visible
 * tracks. readXML and writeXML store the same child tags that clone copies in depth.
 */
package com.fr.report.elementcase;

import com.fr.base.BaseFormula;
import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Parameter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.base.present.DictPresent;
import com.fr.base.present.FormulaPresent;
import com.fr.base.present.Present;
import com.fr.data.Dictionary;
import com.fr.data.impl.FormulaDictionary;
import com.fr.data.impl.FormulaDisplayDictionary;
import com.fr.form.ui.DictionaryContainer;
import com.fr.form.ui.IframeEditor;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.js.NameJavaScriptGroup;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ReportPageAttrProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ExpandAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightAction;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.PresentHighlightAction;
import com.fr.report.cell.cellattr.highlight.ValueHighlightAction;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;
import com.fr.report.core.PaintUtils;
import com.fr.report.elementcase.mod.InsertColumnMOD;
import com.fr.report.elementcase.mod.InsertDeleteRowOrColumnAction;
import com.fr.report.elementcase.mod.InsertRowMOD;
import com.fr.report.elementcase.mod.RemoveColumnMOD;
import com.fr.report.elementcase.mod.RemoveRowMOD;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * abstract class for element case.
 */
public abstract class AbstractElementCase implements ElementCase, XMLable {
    public static final String XML_TAG = "AbsEC";
    // 初始的行数
    private final static int INIT_ROW_NUMBER = 50;
    // 初始的列数
    public final static int INIT_COLUMN_NUMBER = 20;
    // 自动调整行高时所需的最小列宽
    private static final int MIN_WIDTH = 190500;

    /**
     * When an older file has no defaultValue attribute, this count is used and multiplied by 38100
     * to give the default size in FU.
     */
    private static final int FACTOR_FOR_COMPATIBLE = 10;
    // 单元格元素
    protected CellCase cellcase;
    // 浮动元素
    protected List<FloatElement> floatElementList;
    // page setup information
    protected ReportPageAttrProvider reportPageAttr = null;

    // 行高列宽纪录器
    private DynamicUnitList rowHeightList_DEC;
    /**
     * Both size lists start with default unit sizes for the first INIT_ROW_NUMBER rows or
     * INIT_COLUMN_NUMBER columns. A hidden row or column is stored as size zero, and the shrink
     * methods treat zero as hidden.
     */
    private DynamicUnitList columnWidthList_DEC;

    // 列权限控制
    private HashMap<Integer, ColumnRowPrivilegeControl> columnPrivilegeControl;
    /**
     * Keyed by row index. The column map works the same way. Each entry holds the roles for which
     * that row or column is hidden, and entries are only created by the add methods or by readXML.
     */
    private HashMap<Integer, ColumnRowPrivilegeControl> rowPrivilegeControl;

    /**
     * Filled only by readXML, with the data set name of each DSColumn cell value that has no
     * parameters. It is not cleared or changed when cells are later edited.
     */
    private Set<String> cellTableDataSet = new HashSet<String>();

    /**
     * AbstractElementCase constructor.
     */
    protected AbstractElementCase() {
        // Every collaborator is created here, so a fresh case is never missing its cell case, page
        // setup, float list or size lists.
        cellcase = new DefaultCellCase();
        // The page setup object comes from the factory by name; readXML creates it the same way.
        reportPageAttr = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
        floatElementList = new ArrayList<FloatElement>();
        rowHeightList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, INIT_ROW_NUMBER);
        columnWidthList_DEC = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH, INIT_COLUMN_NUMBER);
        columnPrivilegeControl = new HashMap<Integer, ColumnRowPrivilegeControl>();
        rowPrivilegeControl = new HashMap<Integer, ColumnRowPrivilegeControl>();
    }

    /**
     * 返回页面信息.
     *
     * @return 页面信息.
     */
    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    /**
     * 设置页面信息.
     *
     * @param reportPageAttr 页面信息.
     */
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        this.reportPageAttr = reportPageAttr;
    }

    /**
     * 增加列权限控制
     *
     * @param columnIndex column权限所实施的column
     * @param role        隐藏此列所需的权限
     */
    public void addColumnPrivilegeControl(int columnIndex, String role) {
        // Looks up the control for the column, or creates one and stores it, so repeated calls for
        // the same column collect roles on a single object.
        ColumnRowPrivilegeControl c = columnPrivilegeControl.get(columnIndex);
        if (c == null) {
            c = new ColumnRowPrivilegeControl(columnIndex);
            columnPrivilegeControl.put(columnIndex, c);
        }
        c.addInvisibleRole(role);
    }

    /**
     * 删除列权限控制
     *
     * @param columnIndex column权限所实施的column
     * @param role        隐藏此列所需的权限
     */
    public void removeColumnPrivilegeControl(int columnIndex, String role) {
        // An unknown column is ignored. The entry stays in the map even when its last role is
        // removed.
        ColumnRowPrivilegeControl columnRowPC = columnPrivilegeControl.get(columnIndex);
        if (columnRowPC != null) {
            columnRowPC.removeInvisibleRole(role);
        }
    }

    /**
     * 删除行权限控制
     *
     * @param rowIndex Row 权限所实施的rowIndex
     * @param role     隐藏此Row所需的权限
     */
    public void removeRowPrivilegeControl(int rowIndex, String role) {
        ColumnRowPrivilegeControl columnRowPC = rowPrivilegeControl.get(rowIndex);
        if (columnRowPC != null) {
            columnRowPC.removeInvisibleRole(role);
        }
    }

    /**
     * 返回行权限控制
     *
     * @param rowIndex Row 权限所实施的 rowIndex
     * @return Row 权限, 不存在时返回一个新的空权限控制
     */
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int rowIndex) {
        // When no row control exists, a new empty control is returned but not stored, so changes
        // to it are lost; call addRowPrivilegeControl to keep a role.
        ColumnRowPrivilegeControl c = rowPrivilegeControl.get(rowIndex);
        return c == null ? new ColumnRowPrivilegeControl() : c;
    }

    /**
     * 返回列权限控制
     *
     * @param columnIndex column权限所实施的 columnIndex
     * @return column 权限, 不存在时返回一个新的空权限控制
     */
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int columnIndex) {
        ColumnRowPrivilegeControl c = columnPrivilegeControl.get(columnIndex);
        return c == null ? new ColumnRowPrivilegeControl() : c;
    }

    /**
     * 增加行权限控制,如果已经存在则保留
     *
     * @param rowIndex Row 权限所实施的 rowIndex
     * @param role     隐藏此行所需的权限
     */
    public void addRowPrivilegeControl(int rowIndex, String role) {
        // Same lookup-or-create pattern as for columns, keyed by row index.
        ColumnRowPrivilegeControl columnRowPC = rowPrivilegeControl.get(rowIndex);
        if (columnRowPC == null) {
            columnRowPC = new ColumnRowPrivilegeControl(rowIndex);
            rowPrivilegeControl.put(rowIndex, columnRowPC);
        }
        columnRowPC.addInvisibleRole(role);
    }

    /**
     * 增加单元格.
     *
     * @param cellElement 单元格
     * @param mod         是否修饰大小. 增加的单元格最好放到初始尺寸内
     */
    public void addCellElement(CellElement cellElement, boolean mod) {
        // The mod flag is passed straight to the cell case. readXML passes false, while
        // setCellValue and merge pass true.
        cellcase.add(cellElement, mod);
    }

    /**
     * 获取单元格值.
     *
     * @param column 单元格坐标x.
     * @param row    单元格坐标y.
     * @return 返回单元格值
     */
    public Object getCellValue(int column, int row) {
        // An empty position gives null. No cell is created just to read a value.
        CellElement ce = (CellElement) cellcase.get(column, row);
        return ce != null ? ce.getValue() : null;
    }

    /**
     * 设置单元格值, 单元格不存在时新建.
     *
     * @param column 单元格坐标x.
     * @param row    单元格坐标y.
     * @param object 单元格值
     */
    public void setCellValue(int column, int row, Object object) {
        // An existing cell only has its value replaced. Style and spans are kept.
        CellElement ce = (CellElement) cellcase.get(column, row);
        if (ce != null) {
            ce.setValue(object);
            return;
        }

        // Subclasses decide the concrete cell type. The new cell is positioned before it is added
        // so the cell case files it at the right place.
        ce = createDefaultCellElementCase();
        ce.setColumn(column);
        ce.setRow(row);
        ce.setValue(object);
        cellcase.add(ce, true);
    }

    /**
     * 通过行列获取单元格元素.
     *
     * @param column 单元格坐标x.
     * @param row    单元格坐标y.
     * @return 返回单元格
     */
    public CellElement getCellElement(int column, int row) {
        return (CellElement) cellcase.get(column, row);
    }

    /**
     * 移去单元格元素. 仅当该位置上正是此单元格时才移去
     *
     * @param ce 单元格
     * @return boolean 是否成功
     */
    public boolean removeCellElement(CellElement ce) {
        // A null argument counts as success, so callers can pass a lookup result without checking
        // it first.
        if (ce == null) {
            return true;
        }

        // The reference check removes the cell only when the object stored at its own column and
        // row is this same instance; a stale or copied element returns false and nothing changes.
        if (cellcase.get(ce.getColumn(), ce.getRow()) == ce) {
            cellcase.removeCell(ce.getColumn(), ce.getRow());
            return true;
        }
        return false;
    }

    /**
     * 通过行列移去单元格元素.并返回移去的单元格
     *
     * @param column 单元格坐标x.
     * @param row    单元格坐标y.
     * @return 移去的单元格
     */
    public CellElement removeCellElement(int column, int row) {
        return (CellElement) cellcase.removeCell(column, row);
    }

    /**
     * 移去所有单元格.
     */
    public void removeAllCellElements() {
        cellcase.clear();
    }

    /**
     * 移去对应行.
     *
     * @param row 单元格坐标y.
     */
    public void removeRow(int row) {
        // The cell case removes the row and shifts its cells first. The MOD then updates the size
        // list, formulas and other references, so the two calls must stay in this order.
        cellcase.removeRow(row);
        // RemoveRowMOD gets the row-height list so it can drop that row's height along with the
        // references.
        this.__mod_column_row(new RemoveRowMOD(row, getRowHeightList_DEC()));
    }

    /**
     * 移去对应列.
     *
     * @param column 单元格坐标x.
     */
    public void removeColumn(int column) {
        // Mirrors removeRow for a column, working on the column-width list.
        cellcase.removeColumn(column);
        this.__mod_column_row(new RemoveColumnMOD(column, getColumnWidthList_DEC()));
    }

    /**
     * 在对应行后面插入一新行
     *
     * @param insert_after_who 单元格坐标y.
     */
    public void insertRow(int insert_after_who) {
        // 先挪动model
        cellcase.insertRow(insert_after_who);
        // 后挪动下的单元格位置、浮动元素位置、行高列宽的位置。
        this.__mod_column_row(new InsertRowMOD(insert_after_who, getRowHeightList_DEC()));
    }

    /**
     * 在对应列后面插入一列
     *
     * @param insert_after_who 单元格坐标x.
     */
    public void insertColumn(int insert_after_who) {
        // As in insertRow, the model moves first and the references are adjusted afterwards.
        cellcase.insertColumn(insert_after_who);
        // 后挪动下的单元格位置、浮动元素位置、行高列宽的位置。
        this.__mod_column_row(new InsertColumnMOD(insert_after_who, getColumnWidthList_DEC()));
    }

    /**
     * 获取列总数.
     *
     * @return 列总数.
     */
    public int getColumnCount() {
        return cellcase.getColumnCount();
    }

    /**
     * 获取行总数.
     *
     * @return 行总数.
     */
    public int getRowCount() {
        return cellcase.getRowCount();
    }

    /**
     * 返回单元格迭代器.
     *
     * @return 单元格迭代器.
     */
    public Iterator cellIterator() {
        return cellcase.cellIterator();
    }

    /**
     * 指定范围内的CellElement
     *
     * @param column 列一
     * @param row 行一
     * @param columnSpan 占列数
     * @param rowSpan 占行数
     * @return 指定范围内的CellElement
     */
    public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
        return cellcase.intersect(column, row, columnSpan, rowSpan);
    }

    /**
     * 返回column对应所有的CellElement
     *
     * @param column x坐标
     * @return 对应所有的CellElement
     */
    public Iterator getColumn(int column) {
        return cellcase.getColumn(column);
    }

    /**
     * 返回row对应所有的CellElement
     *
     * @param row y拉标
     * @return 对应所有的CellElement
     */
    public Iterator getRow(int row) {
        return cellcase.getRow(row);
    }

    /**
     * 根据选择的区域合并.
     *
     * @param r1 开始行
     * @param r2 结束行
     * @param c1 开始列
     * @param c2 结束列
     */
    public void merge(int r1, int r2, int c1, int c2) {
        // Scans the rectangle row by row, left to right. The first cell found is kept as the
        // merged cell and every cell found, including that one, is taken out of the cell case.
        CellElement mainCE = null;
        // Both bounds are inclusive. For example, r1=2, r2=4, c1=1, c2=1 gives a merged cell at
        // column 1, row 2 with column span 1 and row span 3.
        for (int i = r1; i <= r2; i++) {
            for (int j = c1; j <= c2; j++) {
                CellElement ce = (CellElement) cellcase.get(j, i);
                if (ce != null) {
                    if (mainCE == null) {
                        mainCE = ce;
                    }
                    // 通过row，column来移去。移去的元素就是被覆盖合并掉的元素
                    cellcase.removeCell(ce.getColumn(), ce.getRow());
                }
            }
        }

        // 如果区域内都没有单元格则新建一个

        if (mainCE != null) {
            // 设置单元格的列、行、合并个数
            mainCE.setColumn(c1);
            // The kept cell keeps its value and style but is moved to the top-left corner of the
            // rectangle. The other cells found in the area are discarded with their values.
            mainCE.setRow(r1);
            mainCE.setColumnSpan(c2 - c1 + 1);
            mainCE.setRowSpan(r2 - r1 + 1);
        } else {
            // With no cell in the area, an empty default cell with a null value carries the spans.
            mainCE = createDefaultCellElementCase();
            // 设置单元格的列、行、合并个数
            mainCE.setColumn(c1);
            mainCE.setRow(r1);
            mainCE.setColumnSpan(c2 - c1 + 1);
            mainCE.setRowSpan(r2 - r1 + 1);
            // 设置单元格的值
            mainCE.setValue(null);
        }
        // Re-added in one piece after all removals, so the spans take effect at the new position.
        cellcase.add(mainCE, true);
    }

    /**
     * 重新计算大小.
     */
    public void recalculateCellCase() {
        // Guards against a cell case set to null through setCellCase.
        if (cellcase != null) {
            cellcase.recalculate();
        }
    }

    /**
     * 设置CellCase.
     *
     * @param cellCase CellCase数据.
     */
    public void setCellCase(CellCase cellCase) {
        cellcase = cellCase;
    }

    /**
     * 返回CellCase.
     *
     * @return CellCase数据.
     */
    public CellCase getCellCase() {
        return cellcase;
    }

    /**
     * 按照当前行高列宽。进行缓存。
     *
     * @param fromX     开始列
     * @param fromY     开始行
     * @param isSetPerm 缓存标志
     */
    public void cacheCellElement(int fromX, int fromY, boolean isSetPerm) {
        // Only delegates to the cell case. releaseCellElementCache undoes it.
        cellcase.toCache(fromX, fromY, isSetPerm);
    }

    /**
     * 清空缓存.
     */
    public void releaseCellElementCache() {
        cellcase.releaseCache();
    }

    /**
     * 增加单元格.
     *
     * @param cellElement 单元格
     */
    public void addCellElement(CellElement cellElement) {
        // The one-argument form always passes mod=true.
        this.addCellElement(cellElement, true);
    }

    /**
     * 插删行列
     *
     * @param mt 进行何种操作，具体可以参考子类
     * @return 进行处理的句柄
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mt) {
        // A null MOD or one that intercepts stops everything and returns null; callers can tell
        // from the null that nothing was shifted.
        if (mt == null || mt.intercept()) {
            return null;
        }

        // Sizes change first, before any cell or float element reference is rewritten.
        mt.mod_cwidth_rheight(); // 修改行高列宽


        // 单元格
        for (Iterator cellIt = this.cellIterator(); cellIt.hasNext(); ) {
            // Each cell's value, attributes, widget, highlights, presentation and hyperlinks go
            // through insertChangeCellElement.
            CellElement cell = (CellElement) cellIt.next();
            this.insertChangeCellElement(cell, mt);
        }
        // 浮动元素
        for (Iterator floatIt = this.floatIterator(); floatIt.hasNext(); ) {
            // Float elements are not moved in position here. Only the formulas, chart formulas and
            // hyperlinks inside them are rewritten.
            FloatElement floatEle = (FloatElement) floatIt.next();
            Object obv = floatEle.getValue();
            // A chart value goes through its formula callback, a plain formula rewrites itself,
            // and any other value is left as it is.
            if (obv instanceof BaseChartCollection) {
                modChartCollection((BaseChartCollection) obv, mt);
            } else if (obv instanceof BaseFormula) {
                ((BaseFormula) obv).modColumnRow(mt);
            }
            // Float element hyperlinks are handled the same way as cell hyperlinks.
            this.dealWithHyperLink(floatEle.getNameHyperlinkGroup(), mt);
        }

        // Only insert or delete MODs also adjust page setup, for example repeated title ranges.
        // Other MOD types leave page setup untouched.
        if (mt instanceof InsertDeleteRowOrColumnAction) {
            ((InsertDeleteRowOrColumnAction) mt).mod_pageAttr(reportPageAttr);// 页面设置.
        }

        // Returns the same MOD that was passed in, as the handle for the caller.
        return mt;
    }

    /**
     * The chart collection calls back for each formula-bearing object inside it, and each object
     * is handed to mt.mod_object. The MOD type tells the chart that this pass changes references.
     */
    private void modChartCollection(BaseChartCollection chartCollection, final MOD_COLUMN_ROW mt) {
        chartCollection.dealFormula(new FormulaProcessor() {
            public void dealWith(Object pro) {
                mt.mod_object(pro);
            }

            public Type getType() {
                return Type.MOD;
            }
        });
    }

    /**
     * Gathers every place a cell can hold a row or column reference: the value, expand attributes,
     * GUI attributes, data column parameters and condition, charts, widgets, highlights,
     * presentation, insert policy and hyperlinks. A new reference-holding attribute needs its own
     * step here or it will go stale after inserts.
     */
    private void insertChangeCellElement(CellElement cell, MOD_COLUMN_ROW mt) {
        Object value = cell.getValue();
        // A formula value rewrites its own references in place.
        if (value instanceof BaseFormula) {
            ((BaseFormula) value).modColumnRow(mt);
        }

        // Expand attributes are read only for cells that support expansion, and may still be null.
        if (cell instanceof ExpandAttrElem) {
            CellExpandAttr ea = cell.getCellExpandAttr();
            if (ea != null) {
                ea.modColumnRow(mt);
            }
        }

        CellGUIAttr ui = cell.getCellGUIAttr();
        if (ui != null) {
            ui.modColumnRow(mt);
        }

        // For a data column value, formula-valued parameters are rewritten in place, and the
        // filter condition is given to the MOD as an object.
        if (value instanceof DSColumn) {
            Condition con = ((DSColumn) value).getCondition();
            Parameter[] pas = ((DSColumn) value).getParameters();

            for (Parameter par : pas) {
                Object pa = par.getValue();
                if (pa instanceof Formula) {
                    ((Formula) pa).modColumnRow(mt);
                }
            }

            mt.mod_object(con);
        }

        // A chart stored directly in a cell is handled the same way as a chart in a float element.
        if (value instanceof BaseChartCollection) {
            modChartCollection((BaseChartCollection) value, mt);
        }

        // Widget, highlight, presentation and insert policy exist only on template cells.
        if (cell instanceof TemplateCellElement) {
            TemplateCellElement tce = (TemplateCellElement) cell;
            Widget widget = tce.getWidget();
            this.dealWithWidget(widget, mt);

            HighlightGroup hg = tce.getHighlightGroup();
            this.dealWithHighlightGroup(hg, mt);

            Present present = tce.getPresent();
            this.dealWithPresent(present, mt);

            // The insert policy attribute is rewritten when it is present.
            CellInsertPolicyAttr ea = tce.getCellInsertPolicyAttr();
            if (ea != null) {
                ea.modColumnRow(mt);
            }
        }

        // Runs for every cell, template or not. A null group is skipped in dealWithHyperLink.
        dealWithHyperLink(cell.getNameHyperlinkGroup(), mt);
    }

    /**
     * Hyperlink groups rewrite their own formula strings through the MOD.
     */
    private void dealWithHyperLink(NameJavaScriptGroup group, MOD_COLUMN_ROW mt) {
        if (group == null) {
            return;
        }

        group.modFormulaString(mt);
    }

    /**
     * A formula presentation is rewritten as text with mod_fm_statement; a dictionary presentation
     * goes through its dictionary.
     */
    private void dealWithPresent(Present present, MOD_COLUMN_ROW mt) {
        if (present instanceof FormulaPresent) {
            String formula = ((FormulaPresent) present).getFormulaContent();
            // Formula text that contains a single quote is returned unchanged.
            if (formula.indexOf("'") != -1) {
                return;
            }
            ((FormulaPresent) present).setFormulaContent(mt.mod_fm_statement(((FormulaPresent) present).getFormulaContent()));
        } else if (present instanceof DictPresent) {
            // Dictionary presentations share the dictionary handling used for widgets.
            Dictionary dic = ((DictPresent) present).getDictionary();
            this.dealWithDictionary(dic, mt);
        }
    }

    /**
     * Two dictionary kinds carry references. A display-formula dictionary rewrites its formula
     * object in place, while a formula dictionary has its two formula strings rewritten as text.
     */
    private void dealWithDictionary(Dictionary dic, MOD_COLUMN_ROW mt) {
        if (dic == null) {
            return;
        }
        // This check comes before the FormulaDictionary check, so a dictionary of the display kind
        // never reaches the string branch.
        if (dic instanceof FormulaDisplayDictionary) {
            FormulaProvider formulaProvider = ((FormulaDisplayDictionary) dic).getFormula();
            if (formulaProvider != null) {
                formulaProvider.modColumnRow(mt);
            }
        } else if (dic instanceof FormulaDictionary) {
            // Each string is rewritten only when it is non-empty, so an empty formula stays empty.
            FormulaDictionary formulaDic = (FormulaDictionary) dic;
            String produce = formulaDic.getProduceFormula();
            if (StringUtils.isNotEmpty(produce)) {
                formulaDic.setProduceFormula(mt.mod_fm_statement(produce));
            }
            // The execute formula is handled independently of the produce formula.
            String execute = formulaDic.getExcuteFormula();
            if (StringUtils.isNotEmpty(execute)) {
                formulaDic.setExcuteFormula(mt.mod_fm_statement(execute));
            }
        }
    }

    /**
     * Rewrites references in cell widgets: fixed cells of row buttons, dictionaries of editors,
     * iframe parameters and the parameters of every listener action.
     */
    private void dealWithWidget(Widget widget, MOD_COLUMN_ROW mt) {
        if (widget == null) {
            return;
        }
        // Append and delete row buttons point at a fixed cell, which is mapped to its new position
        // with mod_columnrow.
        if (widget instanceof DeleteRowButton) {
            ((DeleteRowButton) widget).setFixCell(mt.mod_columnrow(((DeleteRowButton) widget).getFixCell()));
        } else if (widget instanceof AppendRowButton) {
            ((AppendRowButton) widget).setFixCell(mt.mod_columnrow(((AppendRowButton) widget).getFixCell()));
        } else if (widget instanceof TreeEditor) {
            // A tree editor's dictionary is rewritten here. The DictionaryContainer check below
            // also runs for any widget of that type.
            this.dealWithDictionary(((TreeEditor) widget).getDictionary(), mt);
        } else if (widget instanceof IframeEditor) {
            // Each non-null iframe parameter value is passed through mod_object, and the result is
            // stored back.
            ParameterProvider[] pp = ((IframeEditor) widget).getParameters();
            for (int i = 0; i < pp.length; i++) {
                if (pp[i] == null) {
                    continue;
                }
                Object value = pp[i].getValue();
                value = mt.mod_object(value);
                pp[i].setValue(value);
            }
        }
        // This check is not part of the else-if chain, so it runs whatever branch above was taken.
        if (widget instanceof DictionaryContainer) {
            this.dealWithDictionary(((DictionaryContainer) widget).getDictionary(), mt);
        }
        // Listener action parameters may be null as a whole array, which the loop condition allows
        // for; null entries are skipped one by one.
        int size = widget.getListenerSize();
        for (int i = 0; i < size; i++) {
            ParameterProvider[] pp = widget.getListener(i).getAction().getParameters();
            for (int j = 0; pp != null && j < pp.length; j++) {
                if (pp[j] == null) {
                    continue;
                }
                Object value = pp[j].getValue();
                value = mt.mod_object(value);
                pp[j].setValue(value);
            }
        }
    }

    /**
     * For each default highlight, the condition is rewritten, along with formula values in value
     * actions and presentations in present actions. Other highlight types are left alone.
     */
    private void dealWithHighlightGroup(HighlightGroup hg, MOD_COLUMN_ROW mt) {
        if (hg == null) {
            return;
        }
        for (int i = 0; i < hg.size(); i++) {
            Highlight high = hg.getHighlight(i);
            // Highlights that are not DefaultHighlight are skipped entirely.
            if (high instanceof DefaultHighlight) {
                Condition con = ((DefaultHighlight) high).getCondition();
                mt.mod_object(con);
                // An action may be both a value action and a present action, so the two checks are
                // separate ifs.
                for (int j = 0; j < ((DefaultHighlight) high).actionCount(); j++) {
                    HighlightAction action = ((DefaultHighlight) high).getHighlightAction(j);
                    if (action instanceof ValueHighlightAction) {
                        Object value = ((ValueHighlightAction) action).getValue();
                        if (value instanceof BaseFormula) {
                            ((BaseFormula) value).modColumnRow(mt);
                        }
                    }
                    // Present actions reuse dealWithPresent, including its skip for formulas with
                    // a quote.
                    if (action instanceof PresentHighlightAction) {
                        Present np = ((PresentHighlightAction) action).getPresent();
                        this.dealWithPresent(np, mt);
                    }
                }
            }
        }
    }

    /**
     * 获得指定行的行高.
     *
     * @param row 指定行
     * @return 行高
     */
    public FU getRowHeight(int row) {
        return getRowHeightList_DEC().get(row);
    }

    /**
     * 设置指定行的行高.
     *
     * @param row    指定行
     * @param height 行高
     */
    public void setRowHeight(int row, UNIT height) {
        // A null or negative height is stored as zero, which the shrink code reads as a hidden
        // row.
        if (height == null || height.less_than_zero()) {
            height = UNIT.ZERO;
        }
        getRowHeightList_DEC().set(row, height);
    }

    /**
     * 获取指定列的列宽度.
     *
     * @param column 指定列
     * @return 列宽度
     */
    public FU getColumnWidth(int column) {
        return getColumnWidthList_DEC().get(column);
    }

    /**
     * 设定指定列的列宽度.
     *
     * @param column 指定列
     * @param width  列宽度
     */
    public void setColumnWidth(int column, UNIT width) {
        // Same clamp as setRowHeight: null or negative becomes zero, which means hidden.
        if (width == null || width.less_than_zero()) {
            width = UNIT.ZERO;
        }
        getColumnWidthList_DEC().set(column, width);
    }

    /**
     * Append新元素.
     *
     * @param floatElement 浮动元素
     */
    public void addFloatElement(FloatElement floatElement) {
        // Recreates the list if it was found null, before appending.
        if (floatElementList == null) {
            floatElementList = new ArrayList<FloatElement>();
        }
        floatElementList.add(floatElement);
    }

    /**
     * 通过名字得到FloatElement
     *
     * @param name 浮动元素名字
     * @return 浮动元素
     */
    public FloatElement getFloatElement(String name) {
        // Scans from the start of the list and returns the first element with that name. A null
        // name matches elements whose name is null.
        int size = floatElementList.size();
        for (int i = 0; i < size; i++) {
            FloatElement fe = floatElementList.get(i);
            if (ComparatorUtils.equals(fe.getName(), name)) {
                return fe;
            }
        }
        return null;
    }

    /**
     * 返回FloatElement迭代器.
     *
     * @return 浮动元素迭代器
     */
    public Iterator<FloatElement> floatIterator() {
        // The list order is the stacking order: the last element is the front one, as the bring
        // and send methods below show.
        return floatElementList.iterator();
    }

    /**
     * 移去FloatElement
     *
     * @param name FloatElement的名字
     * @return 移去的元素
     */
    public FloatElement removeFloatElement(String name) {
        // Scans from the end of the list, so with duplicate names the front-most match is removed,
        // unlike getFloatElement.
        for (int i = floatElementList.size() - 1; i >= 0; i--) {
            FloatElement fe = floatElementList.get(i);
            if (ComparatorUtils.equals(fe.getName(), name)) {
                floatElementList.remove(i);
                return fe;
            }

        }
        return null;
    }

    /**
     * 移去FloatElement
     *
     * @param fe 欲移走的浮动元素
     * @return 是否删除成功
     */
    public boolean removeFloatElement(FloatElement fe) {
        // Returns false without changing the list when the element is absent.
        int index = floatElementList.indexOf(fe);
        return index < 0 ? false : floatElementList.remove(fe);
    }

    /**
     * 移去所有FloatElement
     */
    public void removeAllFloatElements() {
        floatElementList.clear();
    }

    /**
     * 把元素放到最前面. "Bringing" an element to the front means to make that element
     * appear in front of all other elements.
     *
     * @param elementToMoveUp 要移到最前面的元素.
     */
    public void bringFloatElementToFront(FloatElement elementToMoveUp) {
        // Moving to the front means moving to the end of the list. An absent element or one
        // already last is left alone.
        int index = floatElementList.indexOf(elementToMoveUp);
        if (index == -1 || index == floatElementList.size() - 1) {
            return;
        }
        floatElementList.remove(index);
        floatElementList.add(elementToMoveUp);
    }

    /**
     * 把元素放到最后 "Sending" an element to the back means to make that element appear behind
     * all other elements.
     *
     * @param elementToPushDown 要放到最后的元素，相对于其他元素末位（有可能被覆盖）.
     */
    public void sendFloatElementToBack(FloatElement elementToPushDown) {
        // Moving to the back means moving to index 0. An absent element or one already first is
        // left alone.
        int index = floatElementList.indexOf(elementToPushDown);
        if (index == -1 || index == 0) {
            return;
        }
        floatElementList.remove(index);
        floatElementList.add(0, elementToPushDown);
    }

    /**
     * 把新元素放到前面. "Bringing" an element forward means to make that element appear in front
     * of the next element.
     *
     * @param elementToMoveUp 要前移一位的元素
     */
    public void bringFloatElementForward(FloatElement elementToMoveUp) {
        // Swaps with the next element, so it moves one step forward in the stacking order.
        int index = floatElementList.indexOf(elementToMoveUp);
        if (index == -1 || index == floatElementList.size() - 1) {
            return;
        }
        Utils.swapElementsInList(floatElementList, index, index + 1);
    }

    /**
     * 把新元素往后放. "Sending" an element backward means to make that element appear behind
     * the element in front of it.
     *
     * @param elementToPushBackward 要后移一位的元素
     */
    public void sendFloatElementBackward(FloatElement elementToPushBackward) {
        // Swaps with the previous element, so it moves one step back.
        int index = floatElementList.indexOf(elementToPushBackward);
        if (index == -1 || index == 0) {
            return;
        }
        Utils.swapElementsInList(floatElementList, index, index - 1);
    }

    /**
     * 收缩element所在的行,使其最佳显示
     */
    public void shrinkTOFitRowHeightForCellElement(CellElement ce) {
        // Grows the rows under a cell so its content fits at the current column width. Rows are
        // never made smaller by this path.
        if (ce == null) {
            return;
        }
        int row = ce.getRow();
        int rows = ce.getRowSpan();
        // The range end is exclusive. A cell at row 3 spanning 2 rows adds up rows 3 and 4, so
        // start plus span is passed.
        long rHeight = getRowHeightList_DEC().getRangeValue(row, row + rows).toFU();
        // A total height of zero means every spanned row is hidden. This check also makes sure
        // that at least one visible row reaches shrinkMultiRow, so it never divides by zero.
        if (rHeight == 0) {//当前行的长度为0，表明此行被隐藏
            return;
        }
        // The width is the sum of all spanned columns, with the same exclusive end.
        long allWidth = getColumnWidthList_DEC().getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toFU();

        // 列宽小于最小宽度时不做调整
        if (isLessThanMinWidth(allWidth)) {
            return;
        }

        // The preferred height is computed for the full spanned width.
        long bestHeight = PaintUtils.analyzeCellElementPreferredHeight(ce, FU.getInstance(allWidth)).toFU();

        // A single visible row is only raised to the preferred height, never lowered; a hidden
        // single row keeps height zero.
        if (rows == 1) {
            if (getRowHeightList_DEC().get(row).more_than_zero()) {
                getRowHeightList_DEC().setToFU(row, Math.max(bestHeight, getRowHeightList_DEC().get(row).toFU()));
            }
            return;
        }

        // Spanning cells spread the missing height over their visible rows.
        shrinkMultiRow(ce, row, rows, rHeight, bestHeight);
    }

    private boolean isLessThanMinWidth(long allWidth) {

        // Narrow cells are left alone, since layout at that width would give large preferred
        // heights.
        return allWidth < MIN_WIDTH;
    }

    /**
     * Spreads the shortfall, bestHeight minus the current total, over visible rows only. Each row
     * gets the quotient, and the remainder goes one unit each to the first visible rows. For
     * example, 10 units over 3 visible rows adds 3 to each and 1 more to the first, 10 in all.
     */
    private void shrinkMultiRow(CellElement ce, int row, int rows, long rHeight, long bestHeight) {
        // Zero or negative means the rows already fit, and no row changes.
        long addSum = bestHeight - rHeight;
        int start = row, end = start + rows - 1;
        int visibleRow = rows;
        // Counting is done before any update so the divisor stays the same through the loop.
        if (addSum > 0) {
            for (int i = start; i <= end; i++) {
                if (getRowHeightList_DEC().get(i).equal_zero()) {
                    visibleRow--;
                }
            }
            // Hidden rows, which have height zero, keep zero so they stay hidden.
            for (int i = start; i <= end; i++) {
                if (getRowHeightList_DEC().get(i).more_than_zero()) {
                    getRowHeightList_DEC().setToFU(i, getRowHeightList_DEC().get(i).toFU() + addSum / (visibleRow));
                }
            }

            // Gives out the remainder left after integer division, so the sum of the increases
            // equals addSum exactly.
            int lastModNo = 0;
            for (int i = start; i <= end && lastModNo < addSum % (visibleRow); i++) {
                if (getRowHeightList_DEC().get(i).more_than_zero()) {
                    getRowHeightList_DEC().setToFU(i, getRowHeightList_DEC().get(i).toFU() + 1);
                    lastModNo = lastModNo + 1;
                }
            }
            // After the even spread, each visible row may be padded further so that text lines do
            // not straddle a row boundary.
            specialShrinkTOFitRowHeight(ce, visibleRow, start, end);
        }
    }

    /**
     * Line height in FU is the font height measured at 96 dpi, converted from pixels, plus the
     * style's line spacing given in points.
     */
    private long getSingleLineHeight(CellElement ce) {
        long lineHeight;
        Style style = ce.getStyle();
        style = style == null ? Style.DEFAULT_STYLE : style;

        // A null style falls back to the default style, so the font lookup always has a font.
        FontMetrics metric = GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(96));
        FU singleFontHeight = FU.valueOfPix(metric.getHeight(), 96);
        PT lineSpacing = new PT(style.getLineSpacing());
        // Points and FU are added as units before converting, so the result is all in FU.
        lineHeight = lineSpacing.add(singleFontHeight).toFU();
        return lineHeight;
    }


    /**
     * 行距也要考虑进去
     */
    private void specialShrinkTOFitRowHeight(CellElement ce, int visibleRow, int start, int end) {
        // Pads each visible row so that, after the spacing before the first line, its height holds
        // a whole number of text lines.
        CellPageAttr pAttr = ce.getCellPageAttr();

        Style style = ce.getStyle();
        style = style == null ? Style.DEFAULT_STYLE : style;

        // Runs only for plain, non-rotated, horizontal text in a non-repeated cell that spans more
        // than one visible row. A null page attribute skips it.
        if (pAttr != null && !pAttr.isRepeat() && style.getRotation() == 0 && style.getVerticalText() == 0 && style.getTextStyle() == 0 && visibleRow != 1) {
            // Nothing reads lastHeight after this assignment.
            long lastHeight = 0l;
            long lineHeight = getSingleLineHeight(ce);
            long spacingBefore = new PT(style.getSpacingBefore()).toFU(); // 段前距
            int lastLine = 1;
            for (int i = start; i <= end; i++) {
                if (getRowHeightList_DEC().get(i).more_than_zero()) {
                    long fix = spacingBefore;
                    // Example with lineHeight 100, spacing before 20 and heights 250 then 300. Row
                    // 1: 230 mod 100 is 30, so the pad is 70 and the row becomes 320. Row 2: fix
                    // is 70, 300-70 is 230, 230 mod 100 is 30, the pad is 70, and the row gets
                    // 370-70 = 300.
                    spacingBefore = mod(getRowHeightList_DEC().get(i).toFU() - spacingBefore, lineHeight);
                    spacingBefore = spacingBefore == 0l ? 0l : lineHeight - spacingBefore;
                    long currentHeight = getRowHeightList_DEC().get(i).toFU() + spacingBefore;
                    // The first visible row keeps its whole pad. Each later row gives back the pad
                    // carried in from the row above, as the previous line's overflow.
                    getRowHeightList_DEC().setToFU(i, currentHeight - (lastLine == 1 ? 0 : fix));
                    lastLine++;
                }
            }
        }

    }

    /**
     * A modulo that never returns a negative result for a positive divisor, unlike Java's %, which
     * keeps the sign of the dividend. For example, mod(-30, 100) is -30 - 100 * floor(-0.3) = 70,
     * while -30 % 100 is -30.
     */
    private long mod(long dividend, long divisor) {
        if (dividend >= 0) {
            return dividend % divisor;
        } else {
            // The double division gives floor rounding toward negative infinity, which makes the
            // result land in 0 to divisor minus 1.
            return (long) (dividend - divisor * Math.floor(dividend * 1.0 / divisor));
        }
    }

    /**
     * 收缩element所在的列,使其最佳显示
     */
    public void shrinkTOFitColumnWidthForCellElement(CellElement ce) {
        // Widens the columns under a cell to its preferred width at the current row height. As
        // with rows, columns are never made narrower.
        if (ce == null) {
            return;
        }
        int row = ce.getRow();
        int rows = ce.getRowSpan();
        // Uses the same exclusive range as the row version, with start plus span.
        long rHeight = getRowHeightList_DEC().getRangeValue(row, row + rows).toFU();
        long allWidth = getColumnWidthList_DEC().getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()).toFU();
        // Zero total width means every spanned column is hidden. This check also means at least
        // one visible column remains for the division below.
        if (allWidth == 0) {
            return;
        }
        // The preferred width depends on the total row height, passed in as points.
        long bestWidth = PaintUtils.getPreferredWidth(ce, PT.valueOfFU(rHeight)).toFU();
        // A single column only grows to the preferred width. Since its width passed the check
        // above, it is visible.
        if (ce.getColumnSpan() == 1) {
            getColumnWidthList_DEC().setToFU(ce.getColumn(), Math.max(bestWidth, getColumnWidthList_DEC().get(ce.getColumn()).toFU()));
            return;
        }
        int start = ce.getColumn();
        int end = start + ce.getColumnSpan() - 1;
        // The end plus one is the exclusive range end, so this total equals allWidth computed
        // above.
        long addSum = bestWidth - getColumnWidthList_DEC().getRangeValue(ce.getColumn(), end + 1).toFU();
        // Zero-width columns are hidden and left out of the divisor.
        int visibleColumn = ce.getColumnSpan();
        for (int i = ce.getColumn(); i <= end; i++) {
            if (getColumnWidthList_DEC().get(i).equal_zero()) {
                visibleColumn--;
            }
        }
        // Same even spread as rows: 7 units over 2 visible columns adds 3 to each.
        if (addSum > 0) {
            for (int i = ce.getColumn(); i <= end; i++) {
                if (getColumnWidthList_DEC().get(i).more_than_zero()) {
                    getColumnWidthList_DEC().setToFU(i, getColumnWidthList_DEC().get(i).toFU() + addSum / (visibleColumn));
                }
            }
        }
        // The remainder loop sits outside the addSum check. When addSum is zero or negative, the
        // remainder is not positive, so the loop body never runs. In the 7-over-2 case, the first
        // visible column gets the 1 left over.
        int lastModNo = 0;
        for (int i = ce.getColumn(); i <= end && lastModNo < addSum % (visibleColumn); i++) {
            if (getColumnWidthList_DEC().get(i).more_than_zero()) {
                getColumnWidthList_DEC().setToFU(i, getColumnWidthList_DEC().get(i).toFU() + 1);
                lastModNo = lastModNo + 1;
            }
        }
    }

    /**
     * 创建一个新的单元格，使用时，子类进行实例化
     */
    protected abstract CellElement createDefaultCellElementCase();

    /**
     * Handles one child tag per call and ignores unknown tags. Each known tag replaces the
     * matching state, except CellElementList, which adds to the current cell case.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Files whose XML version is not after the threshold store sizes in a different scale,
            // which readDynamicValueList converts.
            boolean isCompatible10 = !reader.getXMLVersion().isAfterREPORT_REFECT_FOR65_4_XML_VERSION();
            if (ComparatorUtils.equals(tag, "RowHeight")) { // 行高子节点数据交给他自己读
                // Replaces the whole row-height list, including its default, with the one read
                // from the file.
                setRowHeightList_DEC(readDynamicValueList(reader, isCompatible10));
            } else if (ComparatorUtils.equals(tag, "ColumnWidth")) { // 列宽子节点数据交给他自己读
                setColumnWidthList_DEC(readDynamicValueList(reader, isCompatible10));
            } else if (ComparatorUtils.equals(tag, "ReportPageAttr")) {
                // A fresh page setup object is filled from the XML and installed, replacing the
                // old one instead of merging into it.
                ReportPageAttrProvider att = (ReportPageAttrProvider) StableFactory.createXmlObject("ReportPageAttr");
                reader.readXMLObject((XMLReadable) att);
                this.setReportPageAttr(att);
            } else if (ComparatorUtils.equals(tag, "CellElementList")) {
                // Each child is read into a new default cell and added with mod=false, the flag
                // passed to the cell case by addCellElement.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            CellElement ce = createDefaultCellElementCase();
                            reader.readXMLObject(ce);
                            addCellElement(ce, false);
                            Object v = ce.getValue();
                            // Only data columns with no parameters record their data set name in
                            // cellTableDataSet.
                            if (v instanceof DSColumn && (((DSColumn) v).getParameters()).length == 0) {
                                cellTableDataSet.add(((DSColumn) v).getDSName());
                            }
                        }
                    }

                    private boolean isArrayString(Object v) {
                        return v != null && v.toString().endsWith("]") && v.toString().startsWith("[");
                    }
                });
            } else if (ComparatorUtils.equals(tag, "FloatElementList")) {
                // The existing float elements are dropped before reading, so the file's list
                // replaces the old one.
                floatElementList = new ArrayList<FloatElement>();//先清除数据
                ReportXMLUtils.readFloatElementList(reader, floatElementList, this);
            } else if (ComparatorUtils.equals(tag, "ColumnPrivilegeControl")) {
                // Both privilege tags replace the whole map instead of merging into it.
                columnPrivilegeControl = readPrivilegeControl(reader);
            } else if (ComparatorUtils.equals(tag, "RowPrivilegeControl")) {
                rowPrivilegeControl = readPrivilegeControl(reader);
            }
        }
    }

    /**
     * Builds a new map from the PrivilegeControl children. With duplicate indexes, the last one
     * read wins.
     */
    private HashMap<Integer, ColumnRowPrivilegeControl> readPrivilegeControl(XMLableReader reader) {
        final HashMap<Integer, ColumnRowPrivilegeControl> map = new HashMap<Integer, ColumnRowPrivilegeControl>();
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                // Child tags with other names are ignored.
                if ("PrivilegeControl".equals(reader.getTagName())) {
                    ColumnRowPrivilegeControl prop = new ColumnRowPrivilegeControl();
                    reader.readXMLObject(prop);
                    int index = prop.getIndex();
                    // A control read with index -1 is dropped.
                    if (index != -1) {
                        map.put(index, prop);
                    }
                }
            }
        });
        return map;
    }

    /**
     * Parses a comma-separated list of sizes, one per index, over a default size taken from the
     * defaultValue attribute.
     */
    private static DynamicUnitList readDynamicValueList(XMLableReader reader, boolean isCompatible10) {
        DynamicUnitList list = null;// 解析我自定义的格式.
        FU f;
        // For older files, both the default and each entry are multiplied by 38100. A missing
        // attribute gives FACTOR_FOR_COMPATIBLE times 38100.
        if (isCompatible10) {
            // 旧版本兼容处理
            f = FU.getInstance(reader.getAttrAsInt("defaultValue", FACTOR_FOR_COMPATIBLE) * 38100L);
        } else {
            // Newer files store FU directly. A missing attribute gives 381000.
            f = FU.getInstance(reader.getAttrAsInt("defaultValue", 381000));
        }

        list = new DynamicUnitList(f);

        if (list != null) {
            String s = reader.getElementValue();
            if (s != null) {
                // Position in the text is the index, so the third token sets index 2.
                String[] strs = StableUtils.splitString(s, ',');
                for (int i = 0; i < strs.length; i++) {
                    // Empty tokens still take up an index but keep the default size. For example,
                    // "100,,300" sets indexes 0 and 2 only.
                    if (strs[i] != null && strs[i].length() > 0) {
                        // Tokens may have decimals. The value is truncated toward zero, and a
                        // token that is not a number throws NumberFormatException.
                        long value = (long) Double.parseDouble(strs[i]);
                        if (isCompatible10) {
                            value *= 38100L;
                        }
                        // For older files, a token of 2 becomes 76200 FU after the multiply above.
                        list.setToFU(i, value);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 把元素写到XML文件中保存
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The default form writes cells with ReportXMLUtils.writeCellElement.
        writeXML(writer, OCellWriter.SC);
    }

    /**
     * 把元素写到XML文件中保存
     *
     * @param writer XMLPrintWriter
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        // Differs from writeXML only in writing each cell with its common result attributes.
        writeXML(writer, CommonCellWriter.SC);
    }


    /**
     * Protected so a subclass can change how page setup is written. The caller opens and closes
     * the tag around it.
     */
    protected void writeReportPageAttrXML(XMLPrintWriter writer) {
        reportPageAttr.writeXML(writer);
    }

    /**
     * Writes the child tags that readXML reads: page setup, both privilege maps, the two size
     * lists, float elements and then cells. readXML accepts them in any order.
     */
    private void writeXML(XMLPrintWriter writer, CellWriter cellWriter) {

        // Page setup is written only when present, so readXML keeps the object made in the
        // constructor if the tag is missing.
        if (reportPageAttr != null) {
            writer.startTAG("ReportPageAttr");
            this.writeReportPageAttrXML(writer);
            writer.end();
        }

        // The privilege tags are written even when their maps are empty.
        writer.startTAG("ColumnPrivilegeControl");
        writePrivilegeControl(writer, columnPrivilegeControl);
        writer.end();

        writer.startTAG("RowPrivilegeControl");
        writePrivilegeControl(writer, rowPrivilegeControl);
        writer.end();

        writer.startTAG("RowHeight"); // 行高自己写自己的数据
        writeDynamicUnitList(writer, getRowHeightList_DEC());
        writer.end();

        writer.startTAG("ColumnWidth");// 列宽自己写自己的数据
        writeDynamicUnitList(writer, getColumnWidthList_DEC());
        writer.end();

        // The float tag is written only when the list is non-empty. readXML then leaves the
        // current list in place.
        int size = floatElementList.size();
        if (size > 0) {
            writer.startTAG("FloatElementList");
            for (int i = 0; i < size; ++i) {
                ReportXMLUtils.writeFloatElement(writer, floatElementList.get(i));
            }
            writer.end();
        }

        // Cells are written in the cell case's own iteration order, each through the chosen
        // writer.
        writer.startTAG("CellElementList");
        for (Iterator cen = this.cellcase.cellIterator(); cen.hasNext(); ) {
            CellElement ce = (CellElement) cen.next();
            cellWriter.writeCell(writer, ce);
        }
        writer.end();
    }

    /**
     * Entries are written in HashMap order. Each control writes its own index, which
     * readPrivilegeControl uses as the key.
     */
    private void writePrivilegeControl(XMLPrintWriter writer, HashMap<Integer, ColumnRowPrivilegeControl> privilegeControl) {
        for (Map.Entry<Integer, ColumnRowPrivilegeControl> entry : privilegeControl.entrySet()) {
            ColumnRowPrivilegeControl prop = entry.getValue();
            prop.writeXML(writer);
        }
    }

    /**
     * Writes the default size as an attribute, then the sizes for indexes 0 through size as
     * comma-separated FU values, which readDynamicValueList reads back by position.
     */
    private void writeDynamicUnitList(XMLPrintWriter writer, DynamicUnitList list) {
        writer.attr("defaultValue", list.getDefaultUnit().toFU());
        StringBuffer sb = new StringBuffer();
        int size = list.size();
        // The bound includes size itself, so size + 1 values are written. A list of size 2 writes
        // indexes 0, 1 and 2.
        for (int i = 0; i <= size; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(list.get(i).toFU());
        }
        writer.textNode(sb.toString());
    }

    /**
     * 克隆Object
     *
     * @return the cloned object
     * @throws CloneNotSupportedException if cloning fails
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so everything not replaced below, such as the
        // privilege maps and cellTableDataSet, is shared with the original.
        AbstractElementCase aec = (AbstractElementCase) super.clone();
        if (this.cellcase != null) {
            aec.cellcase = (CellCase) this.cellcase.clone();
        }

        // Page setup, size lists and float elements are copied after the cell case.
        this.cloneWithoutCellCase(aec);
        return aec;
    }

    /**
     * The cell case reference here stays shared with the original; only page setup, sizes and
     * float elements are copied.
     */
    public Object cloneWithoutCellCase() throws CloneNotSupportedException {
        AbstractElementCase aec = (AbstractElementCase) super.clone();
        this.cloneWithoutCellCase(aec);
        return aec;
    }

    /**
     * Copies page setup, both size lists and float elements into the given clone.
     */
    public void cloneWithoutCellCase(AbstractElementCase aec) throws CloneNotSupportedException {
        // If page setup is null, nothing is copied, and the clone keeps the shared size lists and
        // float list from super.clone.
        if (aec == null || reportPageAttr == null) {
            return;
        }

        // page setup information
        aec.reportPageAttr = (ReportPageAttrProvider) this.reportPageAttr.clone();

        // 行高列宽纪录器
        aec.setRowHeightList_DEC((DynamicUnitList) this.getRowHeightList_DEC().clone());
        aec.setColumnWidthList_DEC((DynamicUnitList) this.getColumnWidthList_DEC().clone());

        // Float elements go last. A failure there leaves the clone's float list shared.
        cloneFloatElement(aec);
    }

    /**
     * Builds a list of the same runtime class with its no-argument constructor and fills it with
     * clones of each float element in order.
     */
    private void cloneFloatElement(AbstractElementCase aec) throws CloneNotSupportedException {
        if (aec == null) {
            return;
        }

        List newEM = null;
        try {
            // The list class is looked up by name and created through reflection, so a list type
            // without a public no-argument constructor fails here.
            newEM = (List) GeneralUtils.classForName(floatElementList.getClass().getName()).newInstance();
        } catch (ClassNotFoundException cnfe) {
            FineLoggerFactory.getLogger().error(cnfe.getMessage(), cnfe);
        } catch (InstantiationException ie) {
            FineLoggerFactory.getLogger().error(ie.getMessage(), ie);
        } catch (IllegalAccessException iae) {
            FineLoggerFactory.getLogger().error(iae.getMessage(), iae);
        }

        // When creation failed, the error is logged and the clone keeps the original's list
        // object.
        if (newEM != null) {
            int size = floatElementList.size();
            for (int i = 0; i < size; i++) {
                newEM.add(floatElementList.get(i).clone());
            }

            aec.floatElementList = newEM;
        }
    }

    /**
     * 返回行高纪录器
     *
     * @return 行高纪录器
     */
    public DynamicUnitList getRowHeightList_DEC() {
        return rowHeightList_DEC;
    }

    /**
     * 设置行高纪录器
     *
     * @param list 行高纪录器
     */
    public void setRowHeightList_DEC(DynamicUnitList list) {
        rowHeightList_DEC = list;
    }

    /**
     * 默认不做处理，由子类实现
     */
    public void shrinkToFitPaper(Calculator calculator) {

    }


    /**
     * 返回列宽纪录器
     *
     * @return 列宽纪录器
     */
    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList_DEC;
    }

    /**
     * 设置列宽纪录器
     *
     * @param list 列宽纪录器
     */
    public void setColumnWidthList_DEC(DynamicUnitList list) {
        columnWidthList_DEC = list;
    }

    /**
     * Returns the live set, so callers see names added by later reads.
     */
    public Set<String> getCellTableDataSet() {
        return cellTableDataSet;
    }

    /**
     * 相等判断.
     *
     * @param obj 所要比较的对象
     * @return 相等则返回true，否则false.
     */
    public boolean equals(Object obj) {
        // Compares cells, float elements, page setup and both size lists. The privilege maps and
        // cellTableDataSet play no part in equality.
        return obj instanceof AbstractElementCase && ComparatorUtils.equals(this.cellcase, ((AbstractElementCase) obj).cellcase)
                && ComparatorUtils.equals(this.floatElementList, ((AbstractElementCase) obj).floatElementList)
                && ComparatorUtils.equals(this.reportPageAttr, ((AbstractElementCase) obj).reportPageAttr)
                && ComparatorUtils.equals(this.rowHeightList_DEC, ((AbstractElementCase) obj).rowHeightList_DEC)
                && ComparatorUtils.equals(this.columnWidthList_DEC, ((AbstractElementCase) obj).columnWidthList_DEC);
    }

    /**
     * 为报表块的缩进做最后的准备工作
     *
     * @param cellElement 单元格
     * @param state       1 调整行高, 2 调整列宽
     */
    public void prepare2ShrinkRealWidthOrHeight4Cell(CellElement cellElement, int state) {
        // State 1 grows rows and state 2 grows columns. Any other value does nothing.
        if (state == 1) {
            shrinkTOFitRowHeightForCellElement(cellElement);
        } else if (state == 2) {
            shrinkTOFitColumnWidthForCellElement(cellElement);
        }
    }


    /**
     * Cell writer that writes each cell together with its common result attributes; SC is its
     * single instance.
     */
    private static class CommonCellWriter implements CellWriter {
        private static CommonCellWriter SC = new CommonCellWriter();

        private CommonCellWriter() {
        }

        public void writeCell(XMLPrintWriter writer, CellElement ce) {
            ReportXMLUtils.writeCellElementWithCommonResultAttr(writer, ce);
        }
    }

    /**
     * Cell writer for the default writeXML path, delegating to writeCellElement; SC is its single
     * instance.
     */
    private static class OCellWriter implements CellWriter {
        private static OCellWriter SC = new OCellWriter();

        private OCellWriter() {
        }

        public void writeCell(XMLPrintWriter writer, CellElement ce) {
            ReportXMLUtils.writeCellElement(writer, ce);
        }
    }

    /**
     * Lets writeXML share one method for the two output styles by passing the per-cell write step
     * as a strategy.
     */
    private static interface CellWriter {

        public void writeCell(XMLPrintWriter writer, CellElement ce);
    }
}
