/*
 * Calculates and edits the result sheet of a data-entry report on top of a ReportContext2, whose
 * box case holds the expanded result cells and whose calculator locator most methods move.
 * Built-in verification and database write actions both turn template coordinates into a list of
 * base result cells, then evaluate once per cell with the locator placed there. Appending collects
 * a cell's family region, creates BCE_Insert copies, relinks their boxes and then rebuilds the box
 * case while keeping cross-sheet formula relations. Deleting only flags cells and zeroes their row
 * heights or column widths, and importStashData replays appends, deletes and cell values in that
 * order.
 */
package com.fr.write.cal;

import com.fr.base.BaseFormula;
import com.fr.base.CustomConfigManager;
import com.fr.base.DynamicUnitList;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.data.Verifier;
import com.fr.data.VerifyItem;
import com.fr.data.VerifyJob;
import com.fr.data.VerifyResult;
import com.fr.data.core.db.exception.ColumnMismatchException;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.function.SEQ;
import com.fr.function.SORT;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.io.importer.ExcelImportUncertainRect;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.ReportHelper;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.PresentValueElem;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.UnSupportCellCaseCreator;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.cell.BoxElementBlock;
import com.fr.report.core.cell.CellBehavior;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.cell.FormulaRelation;
import com.fr.report.core.cell.RowAppender;
import com.fr.report.core.cell.CellBounds;
import com.fr.report.core.cell.BoxAppender;
import com.fr.report.core.cell.CellNode;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.RangeBoxElement;
import com.fr.report.core.cell.ReportContextProvider;
import com.fr.report.core.box.BoxElement;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.FamilyMemberEachAction;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.fit.FitUtil;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.script.CalculatorNameSpace;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Expression;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.utils.ESProgressPercent;
import com.fr.write.AppendRowData;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;
import com.fr.write.WBProvider;
import com.fr.write.WriteException;
import com.fr.write.cal.sheet.SheetInterval4CheckNameSpace;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.core.cal.BCE_Insert;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.web.output.DomOptimizer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据录入报表的计算
 */
public final class WB extends CalculatableResWorkSheet implements WriteECReport, ReportContextProvider, WBProvider {
    private static final long serialVersionUID = 8353851335987088512L;
    /**
     * Threshold for batching: when the box a new cell joins already holds more than 100 result
     * cells, the cell is queued in delay_son_map and inserted with the rest of its box in one call
     * by dealDelayMap instead of one by one.
     */
    private static final int MAX_BOXCE_LEN = 100;
    /**
     * Shared calculation state: element case, genealogy, box case, relation map and the calculator
     * whose locator most methods here move and read; every method that reads it needs a context,
     * either from the constructor or from setSE.
     */
    private ReportContext2 context;

    /**
     * Marked transient, so Java serialization does not write it.
     */
    private transient DomOptimizer domOptimizer = new DomOptimizer();

    public WB(ReportContext2 context) {
        super();
        this.context = context;
    }

    /**
     * Leaves context null, so setSE must be called before any method that reads context.
     */
    public WB() {
        super();
    }

    @Override
    public ReportContext2 getSE() {
        return this.context;
    }

    @Override
    public void setSE(ReportContext2 context) {
        this.context = context;
    }

    public DomOptimizer getDomOptimizer() {
        return domOptimizer;
    }

    public void setDomOptimizer(DomOptimizer domOptimizer) {
        this.domOptimizer = domOptimizer;
    }

    /**
     * Resolves each non-null coordinate in crs against the anchor cell at cr and keeps the largest
     * resulting list, so the coordinate that expanded into the most cells decides how many
     * iterations callers run; e.g. coordinates resolving to 3, 5 and 2 cells yield the 5-cell
     * list. Ties keep the earlier list because only a strictly larger size replaces it. An empty
     * crs returns a new empty list that callers may add to.
     */
    private List<ResultCellElement2> findBaseBoxCEArray(ColumnRow cr, ColumnRow[] crs) {

        if (ArrayUtils.isEmpty(crs)) {
            return new java.util.ArrayList<>();
        }

        ResultCellElement2 ce = null;
        // Without a valid cr, ce stays null and null is what resolveBoxColumnRow receives as the
        // anchor.
        if (ColumnRow.validate(cr)) {
            ce = (ResultCellElement2) this.getCellElement(cr.column, cr.row);
        }
        // 取各坐标解析出的格子中最多的一组
        List<ResultCellElement2> base_be_ce_array = new ArrayList<ResultCellElement2>();
        List<ResultCellElement2> temp_ce_array = null;
        for (int i = 0; i < crs.length; i++) {
            if (crs[i] == null) {
                continue;
            }
            temp_ce_array = context.resolveBoxColumnRow(crs[i], ce);
            if (temp_ce_array.size() > base_be_ce_array.size()) {
                base_be_ce_array = temp_ce_array;
            }
        }
        return base_be_ce_array;
    }

    /**
     * 获取待录模板可导入的不确定性格子左侧和上方扩展区域.
     *
     * @return 返回左侧和上方扩展区域格子
     */
    @Override
    public ExcelImportUncertainRect findUnCertainWriteExpandRect() {

        // 获取左上角的单元格迭代器
        Iterator it_top_le = context.getElementCase().cellIterator();

        // Picks one top genealogy node among the expandable template cells, gathers it and all its
        // descendants as the primary import cells, and gathers every other candidate node with its
        // descendants as secondary cells; the two arrays form the returned
        // ExcelImportUncertainRect.
        CellNode top_node = null;
        List<CellNode> father_top_list = new ArrayList<CellNode>();     // 数据集字段
        List<CellNode> null_top_list = new ArrayList<CellNode>();       // 空字段

        // 1. 收集顶端节点
        createTopList(it_top_le, father_top_list, null_top_list);

        // 2. 查找顶端节点,其余候选节点放入temp_top_node_list
        List<CellNode> temp_top_node_list = new ArrayList<CellNode>();
        // findTopFamilyMember drains father_top_list while searching and appends displaced
        // candidates to temp_top_node_list.
        top_node = findTopFamilyMember(father_top_list, null_top_list, temp_top_node_list);
        // No candidate at all, or a winner rejected by the widget check, gives an empty rect.
        if (top_node == null) {
            return new ExcelImportUncertainRect();
        }

        // 顶端节点及其子孙对应的格子
        List<CellElement> le_list = new ArrayList<CellElement>();
        iteratorSon(context.getElementCase(), top_node, le_list);
        CellElement[] le_ce = le_list.toArray(new CellElement[le_list.size()]);
        // Cleared so the same list can collect the secondary cells; le_ce already holds the
        // primary cells as an array.
        le_list.clear();

        // 其他候选节点及其子孙对应的格子
        int oth_node_size = temp_top_node_list.size();
        for (int i = 0; i < oth_node_size; i++) {
            // The list can hold null, because findTopFamilyMember adds whatever findFromNullTop
            // returns in double-direction mode.
            if (temp_top_node_list.get(i) != null) {
                iteratorSon(context.getElementCase(), temp_top_node_list.get(i), le_list);
            }
        }
        CellElement[] oth_ce = le_list.toArray(new CellElement[le_list.size()]);

        return new ExcelImportUncertainRect(le_ce, oth_ce);
    }

    // 数据集字段和空字段分别选出顶端节点
    private CellNode findTopFamilyMember(List<CellNode> father_top_list, List<CellNode> null_top_list, List<CellNode> temp_top_node_list) {
        // Data-column candidates win: the other-value candidates are searched for the top node
        // only when no data-column top exists. With isImportDoubleDir on and a data-column top
        // found, the other-value search still runs and its winner is added to the secondary list.
        // father_top_list_com is a snapshot copy because the finders remove entries from the start
        // list while still testing membership of nodes already removed.
        CellNode temp_node;
        CellNode top_node = null;

        List<CellNode> father_top_list_com = new ArrayList<CellNode>();
        father_top_list_com.addAll(father_top_list);
        top_node = findFromDSTop(father_top_list, father_top_list_com, temp_top_node_list);

        // The snapshot is reused to hold a copy of null_top_list for the second search.
        father_top_list_com.clear();
        father_top_list_com.addAll(null_top_list);
        if (null == top_node) {
            top_node = findFromNullTop(null_top_list, father_top_list_com, temp_top_node_list);
        } else if (CustomConfigManager.getInstance().isImportDoubleDir()) {
            temp_node = findFromNullTop(null_top_list, father_top_list_com, temp_top_node_list);
            temp_top_node_list.add(temp_node);
        }

        return top_node;
    }

    /**
     * Splits every non-null template cell into data-column candidates and other-value candidates;
     * each cell is added only if it passes the value filter below and its expand direction is not
     * 2.
     */
    private void createTopList(Iterator<CellElement> top_le_it, List<CellNode> father_top_list, List<CellNode> null_top_list) {
        while (top_le_it.hasNext()) {
            TemplateCellElement te = (TemplateCellElement) top_le_it.next();

            if (te == null) {
                continue;
            }

            Object obj = te.getValue();
            if (obj instanceof DSColumn) {
                createDSTopList((DSColumn) obj, te, father_top_list);
            } else {
                createNullTopList(obj, te, null_top_list);
            }
        }
    }

    /**
     * Adds the cell's genealogy node, indexed [row][column], when the grouper's divide mode
     * qualifies and the cell has an expand attribute whose direction is not 2.
     */
    private void createDSTopList(DSColumn ds_column, CellElement ce, List<CellNode> father_top_list) {
        if (!validDivideMode(ds_column)) {
            return;
        }
        CellExpandAttr ea = ce.getCellExpandAttr();
        if (ea == null) {
            return;
        }
        if (ea.getDirection() != 2) {
            father_top_list.add(context.getGenealogy()[ce.getRow()][ce.getColumn()]);
        }
    }

    /**
     * Mode 1 qualifies in every case, mode 0 only when the import-double-direction setting is on,
     * and -1 or any other mode never; e.g. mode 0 with the setting off returns false.
     */
    private boolean validDivideMode(DSColumn ds_column) {
        int divideMode = ds_column.getGrouper().getDivideMode();
        if (divideMode == -1) {
            return false;
        }
        return (CustomConfigManager.getInstance().isImportDoubleDir() && divideMode == 0) || divideMode == 1;
    }

    /**
     * Same filter as createDSTopList, but keyed on the value type instead of the divide mode.
     */
    private void createNullTopList(Object obj, CellElement ce, List<CellNode> null_top_list) {
        if (!validImportableValue(obj)) {
            return;
        }
        CellExpandAttr ea = ce.getCellExpandAttr();
        if (ea == null) {
            return;
        }
        if (ea.getDirection() != 2) {
            null_top_list.add(context.getGenealogy()[ce.getRow()][ce.getColumn()]);
        }
    }

    /**
     * Accepts null, strings, numbers, images and formulas; any other value type keeps the cell out
     * of the candidates.
     */
    private boolean validImportableValue(Object obj) {
        return obj == null || obj instanceof String || obj instanceof Number || obj instanceof BufferedImage
                || obj instanceof BaseFormula;
    }

    //带数据字段的顶端项
    private CellNode findFromDSTop(List<CellNode> start_top_list, List<CellNode> father_top_list_com, List<CellNode> temp_top_node_list) {
        // Repeatedly takes the first candidate and climbs to its highest same-dataset ancestor: a
        // node with only a left parent walks the left chain, one with only an up parent walks the
        // up chain. Along the chain each ancestor that is or was a candidate and reads the same
        // dataset name becomes the current best and is removed from the list, so it is not
        // processed again. Each chain's result is then compared with the running winner.
        CellNode temp_node = null;
        CellNode top_node = null;

        while (!start_top_list.isEmpty()) {
            CellNode cn = start_top_list.get(0);
            start_top_list.remove(0);

            String ds_name_1 = getDSName4FUCWR(cn);
            if (cn.left != null) {
                if (cn.up != null) {
                    // Nodes with both a left and an up parent are dropped without being compared.
                    continue;
                }

                temp_node = cn;
                // The walk runs to the end of the chain, so the furthest matching ancestor wins
                // even if non-matching nodes lie between.
                while ((cn = cn.left) != null) {
                    if (isSameFamily(cn, ds_name_1, start_top_list, father_top_list_com)) {
                        start_top_list.remove(cn);
                        temp_node = cn;
                    }
                }
            } else if (cn.up != null) {
                temp_node = cn;
                while ((cn = cn.up) != null) {
                    if (isSameFamily(cn, ds_name_1, start_top_list, father_top_list_com)) {
                        start_top_list.remove(cn);
                        temp_node = cn;
                    }
                }
            } else {
                temp_node = cn;
            }

            // Nodes that lose this comparison are collected in temp_top_node_list as secondary
            // candidates.
            top_node = checkFM4FindUnCertainWriteExpandRect(top_node, temp_node, temp_top_node_list);
        }
        // With the widget check on, a winner whose template cell has no widget yields null, which
        // sends findTopFamilyMember to the other-value candidates.
        return checkTopFamilyWidget(top_node);
    }

    /**
     * Only active when isCheckWidget is true; a null top node passes through unchanged.
     */
    private CellNode checkTopFamilyWidget(CellNode top_node) {
        if (CustomConfigManager.getInstance().isCheckWidget()) {
            if (top_node != null) {
                int column = top_node.element.getColumn();
                int row = top_node.element.getRow();

                if (context.getElementCase().getTemplateCellElement(column, row).getWidget() == null) {
                    return null;
                }
            }
        }
        return top_node;
    }

    //非是数据字段的顶端
    private CellNode findFromNullTop(List<CellNode> start_top_list, List<CellNode> father_top_list_com, List<CellNode> temp_top_node_list) {
        // Same climb as findFromDSTop without the dataset-name test: any ancestor that is or was
        // in this candidate set counts, and the winner gets no widget check.
        CellNode temp_node;
        CellNode top_node = null;
        while (!start_top_list.isEmpty()) {
            CellNode cn = start_top_list.get(0);
            start_top_list.remove(0);

            if (cn.left != null) {
                if (cn.up != null) {
                    continue;
                }

                temp_node = cn;
                while ((cn = cn.left) != null) {
                    if (start_top_list.contains(cn) || father_top_list_com.contains(cn)) {
                        start_top_list.remove(cn);
                        temp_node = cn;
                    }
                }
            } else if (cn.up != null) {
                temp_node = cn;
                while ((cn = cn.up) != null) {
                    if (start_top_list.contains(cn) || father_top_list_com.contains(cn)) {
                        start_top_list.remove(cn);
                        temp_node = cn;
                    }
                }
            } else {
                temp_node = cn;
            }
            top_node = checkFM4FindUnCertainWriteExpandRect(top_node, temp_node, temp_top_node_list);
        }
        return top_node;
    }

    /**
     * Membership is tested first, so getDSName4FUCWR, which casts to DSColumn, only runs on nodes
     * that were data-column candidates.
     */
    private boolean isSameFamily(CellNode cn_2, String ds_name_1, List<CellNode> start_top_list, List<CellNode> father_top_list_com) {
        return ((start_top_list.contains(cn_2) || father_top_list_com.contains(cn_2)) && ComparatorUtils.equals(getDSName4FUCWR(cn_2), ds_name_1));
    }


    // 比较两个顶端节点的位置, 返回靠下(同行时靠右)的节点, 被替换的节点加入endure_node_list
    private CellNode checkFM4FindUnCertainWriteExpandRect(CellNode first_node, CellNode second_node, List<CellNode> endure_node_list) {
        // A null running winner is replaced outright and nothing is added to endure_node_list.
        // Example: winner at row 3 column 5 against a new node at row 3 column 7 returns the new
        // node and lists the old one; against a new node at row 2 the old node stays and the new
        // node is neither returned nor listed.
        if (first_node == null) {
            return second_node;
        }

        // A lower row wins regardless of column; equal rows fall through to the column test.
        if (first_node.element.getRow() < second_node.element.getRow()) {
            endure_node_list.add(first_node);
            return second_node;

        } else if (first_node.element.getRow() == second_node.element.getRow()) {
            if (first_node.element.getColumn() < second_node.element.getColumn()) {
                endure_node_list.add(first_node);
                return second_node;
            }
        }

        return first_node;
    }

    /**
     * 获取扩展出的结果格子总数
     *
     * @param column 列
     * @param row    行
     * @return 结果格子数
     */
    @Override
    public int getBoxExpandSize(int column, int row) {

        // Sums the result cells of every son box of the block at [row][column]; a missing son
        // array gives 0 and a son box with a null result list adds nothing. Example: two son boxes
        // holding 4 and 3 result cells return 7.
        BoxElementBlock m_beb_2d = this.context.getBe_beb_2D()[row][column];
        BoxElement[] be_array = m_beb_2d.getSonBoxElement();

        int size = 0;
        if (be_array != null) {
            for (int i = 0; i < be_array.length; i++) {
                CellBoxElement ce = (CellBoxElement) be_array[i];
                List<?> bce_array = ce.getResultBoxCE();
                if (bce_array != null) {
                    size += bce_array.size();
                }
            }
        }

        return size;
    }


    /**
     * 获取扩展大小
     *
     * @param column    列
     * @param row       行
     * @param leftorign 列还是行
     * @return 扩展大小, 出错时返回-1
     */
    @Override
    public int getBoxExpandSize(int column, int row, boolean leftorign) {
        // Counts hidden result cells too.
        return getBoxExpandSize(column, row, leftorign, true);
    }

    /**
     * When leftorign matches the block's direction 0 (or is false for a non-0 direction), returns
     * the cell count of the first son box whose result list is non-null, minus cells whose isExist
     * is false when includeHideBce is false; otherwise returns the number of son boxes. Example:
     * direction 0, leftorign true, first son box with 5 cells of which 2 do not exist gives 5, or
     * 3 when hidden cells are excluded. Any exception, such as an index outside the grid, returns
     * -1.
     */
    private int getBoxExpandSize(int column, int row, boolean leftorign, boolean includeHideBce) {
        BoxElementBlock m_beb = null;
        try {
            m_beb = context.getBe_beb_2D()[row][column];
            BoxElement[] be_array = m_beb.getSonBoxElement();
            boolean dir = m_beb.getCellExpandAttr().getDirection() == 0;

            // isLeft is true exactly when leftorign equals dir.
            boolean isLeft = (leftorign && dir) || (!leftorign && !dir);

            if (be_array == null) {
                return 0;
            }
            if (isLeft) {
                for (int i = 0; i < be_array.length; i++) {
                    int num = 0;
                    CellBoxElement ce = (CellBoxElement) be_array[i];
                    List<ResultCellElement2> bce_array = ce.getResultBoxCE();
                    if (bce_array != null) {
                        if (!includeHideBce) {
                            for (ResultCellElement2 bce : bce_array) {
                                if (!bce.isExist()) {
                                    num++;
                                }
                            }
                        }
                        // Returns at the first son box with a non-null list; later boxes are not
                        // examined.
                        return bce_array.size() - num;
                    }
                }

                return 0;

            }
            // Equals be_array.length in every case.
            return be_array.length <= 0 ? 0 : be_array.length;
        } catch (Exception e) {
            // 取不到时返回-1
            return -1;
        }
    }

    @Override
    public int getExistedBoxExpandSize(int column, int row, boolean leftorign) {
        // Same as the public three-argument overload, but cells whose isExist is false are left
        // out of the first son box's count.
        return getBoxExpandSize(column, row, leftorign, false);
    }

    @Override
    public ColumnRow getResultColumnRow(ColumnRow col_row) {
        // Maps a template coordinate to the result grid: the result row is one past the last
        // result row whose original row is the template row above, and the column is found the
        // same way. Example: template row 5 whose row 4 last appears at result index 9 gives
        // result row 10. A null argument returns (-1, -1).
        if (col_row == null) {
            return ColumnRow.valueOf(-1, -1);
        }

        ReportContext2.ReportData reportData = context.getBoxCase();

        int index_row = ArrayUtils.lastIndexOf(reportData.getRowIndexArray(), col_row.row - 1);
        int index_col = ArrayUtils.lastIndexOf(reportData.getColumnIndexArray(), col_row.column - 1) + 1;

        return ColumnRow.valueOf(index_col, index_row + 1);
    }

    /**
     * Reads the original template column recorded for a result column index in the box case.
     */
    public int get_oi_column(int index) {
        return context.getBoxCase().getOriginalColumn(index);
    }

    public int get_oi_row(int index) {
        return context.getBoxCase().getOriginalRow(index);
    }

    public TemplateElementCase getElementCase() {
        return context.getElementCase();
    }

    /**
     * Casts the node's template value to DSColumn without a check, so it must only be called for
     * nodes from data-column candidates; any other value type throws ClassCastException.
     */
    private String getDSName4FUCWR(CellNode cn) {

        TemplateCellElement te = getElementCase().getTemplateCellElement(cn.element.getColumn(), cn.element.getRow());

        DSColumn ds_column = (DSColumn) te.getValue();

        return ds_column.getDSName();
    }

    //遍历节点及其子节点,收集对应格子
    private void iteratorSon(TemplateElementCase tec, CellNode cn, List<CellElement> cell_list) {
        // Depth-first pre-order: adds the node's template cell, then recurses into each non-null
        // child, so the list grows with the given node first and recursion depth equals the
        // genealogy depth.
        CellElement ce = (CellElement) tec.getTemplateCellElement(cn.element.getColumn(), cn.element.getRow());
        cell_list.add(ce);
        List<?> cn_list = cn.children;
        if (cn_list == null || cn_list.isEmpty()) {
            return;
        }

        int son_size = cn_list.size();
        for (int i = 0; i < son_size; i++) {
            CellNode cn_son = (CellNode) cn_list.get(i);
            if (cn_son != null) {
                iteratorSon(tec, cn_son, cell_list);
            }
        }
    }


    /**
     * Runs a database write action once per base result cell found from crs and ccr: it pushes a
     * fresh namespace, drops rows flagged deleted when filtering applies, reports progress at
     * level 3, stores the run count in the DMLConfig, and for each cell moves both locators there
     * before the action. Returns the number of cells actually run.
     */
    @Override
    public int setCurrentColumnRow(ColumnRow[] crs, ColumnRow ccr, Calculator calculator, DBWriteAction action, int tableIndex) throws Exception {
        List<ResultCellElement2> bbce_list = findBaseBoxCEArray(ccr, crs);
        CalculatorNameSpace rowNum = new CalculatorNameSpace(context.calculator);
        calculator.pushNameSpace(rowNum);
        //校验或插入时需要过滤掉被删除的行
        DMLConfig dmlConfig = (DMLConfig) calculator.getAttribute(DMLConfig.KEY);
        // filterDel is true when a Verifier is attached or the DML config is an InsertConfig;
        // otherwise deleted rows stay in the list and their actions still run.
        boolean filterDel = !((calculator.getAttribute(Verifier.KEY) == null) && !(dmlConfig instanceof InsertConfig));
        ESProgressPercent esProgressPercent = (ESProgressPercent) calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        // Progress is initialised with the unfiltered count; each runEachAction then reports its
        // own index.
        ESProgressPercent.set(esProgressPercent, (short) 3, true, bbce_list.size());
        Iterator<ResultCellElement2> iterator = bbce_list.iterator();
        while (iterator.hasNext()) {
            ResultCellElement2 bbce = iterator.next();
            // Only WriteCellElement instances carry a delete flag, so other cell types are kept.
            if (bbce instanceof WriteCellElement && filterDel && ((WriteCellElement) bbce).isDel()) {
                iterator.remove();
            }
        }
        int bbce_size = bbce_list.size();
        //当前sql下总执行次数
        if (dmlConfig != null) {
            // Set after filtering so the total matches the number of runs.
            dmlConfig.setTotalTimes(bbce_size);
        }
        for (int i = 0; i < bbce_size; i++) {
            runEachAction(crs, ccr, calculator, action, tableIndex, bbce_list, esProgressPercent, i);
        }
        calculator.removeNameSpace(rowNum);
        return bbce_list.size();
    }

    /**
     * Points the given calculator's and the context calculator's locators at the i-th cell and its
     * template origin, runs the action, and resets both locators in finally, even when the action
     * throws. Dynamic actions receive per-row state variables through classJobRun; other actions
     * run with only the index.
     */
    private void runEachAction(ColumnRow[] crs, ColumnRow ccr, Calculator calculator, DBWriteAction action, int tableIndex, List<ResultCellElement2> bbce_list, ESProgressPercent esProgressPercent, int i) throws Exception {
        ESProgressPercent.set(esProgressPercent, (short) 3, false, i);
        ResultCellElement2 bbce = bbce_list.get(i);
        updateLocalizer(calculator, bbce);
        try {
            if (action.isDynamic()) {
                //注入当前行的参数命名空间后执行
                classJobRun(crs, ccr, calculator, bbce, i, action, tableIndex);
            } else {
                action.run(i, calculator, tableIndex);
            }
        } finally {
            resetLocalizer(calculator);
        }
    }

    //获取crs中某个子集的坐标在所在的盒子内对应的另一个坐标
    @Override
    public ColumnRow getRelativeColumnRow(ColumnRow src_cr, ColumnRow target_cr) {
        // Temporarily moves the context locator to src_cr, resolves target_cr by the default
        // location and restores the previous position in finally. Only an unambiguous single match
        // is translated; zero or several matches return target_cr unchanged.
        List<ResultCellElement2> bce_list;
        ColumnRow original = context.calculator.getLocator().getCurrent();
        try {
            context.calculator.getLocator().update(src_cr);
            bce_list = context.resolveColumnRowByDefaultLocation(target_cr);
            if (bce_list.size() != 1) {
                return target_cr;
            }
            return ColumnRow.valueOf(bce_list.get(0).getColumn(), bce_list.get(0).getRow());
        } finally {
            context.calculator.getLocator().update(original);
        }
    }

    /**
     * 列类型不兼容
     *
     * @throws SQLException type不兼容引起的异常
     */
    @Override
    public void resolveColumnMismatchException(Calculator c, ColumnMismatchException e)
            throws SQLException {
        // Strips the mismatch marker from the message to recover the template coordinate, maps it
        // relative to the calculator's current position and throws a new exception naming that
        // result coordinate; the method never returns normally.
        String cr_str = e.getMessage();
        cr_str = cr_str.replace("Fine-Engine_Write_Column_Type_Mismatch", "");
        ColumnRow cr = ColumnRow.valueOf(cr_str);
        ColumnRow dsn_cr = getRelativeColumnRow(c.getLocator().getCurrent(), cr);
        if (dsn_cr instanceof ColumnRow) {
            throw new ColumnMismatchException("Fine-Engine_Write_Column_Type_Mismatch" + dsn_cr);
        } else {
            throw e;
        }
    }

    /**
     * Counterpart of updateLocalizer: both calculators are cleared because updateLocalizer set
     * both.
     */
    private void resetLocalizer(Calculator calculator) {

        calculator.getLocator().reset();
        calculator.getLocator().resetOriginal();

        this.context.calculator.getLocator().reset();
        this.context.calculator.getLocator().resetOriginal();
    }

    /**
     * Both calculators get the same result coordinate and template origin, so formulas evaluated
     * by either resolve against the same row.
     */
    private void updateLocalizer(Calculator calculator, ResultCellElement2 bbce) {

        ColumnRow cur_cr = ColumnRow.valueOf(bbce.getColumn(), bbce.getRow());
        ColumnRow ori_cr = bbce.getColumnRowFrom();
        //设置当前bbce的坐标

        this.context.calculator.getLocator().update(cur_cr);
        calculator.getLocator().update(cur_cr);

        //设置当前bbce模板格子坐标,用于表格间关联时解析当前location()时使用.
        this.context.calculator.getLocator().updateOriginal(ori_cr);
        calculator.getLocator().updateOriginal(ori_cr);
    }

    /**
     * Builds the per-row parameters for dynamic actions: RECORD_ISDELETED for write cells, plus,
     * for each coordinate of crs whose resolved list reaches position index, an entry keyed by its
     * state description holding a flag (0 unchanged or not BCE_WRITE, 1 BCE_Insert, 2 value
     * changed, 3 deleted). The matching result coordinate names go into VerifyJob.CR_NAME_TAG, and
     * the namespace is pushed only around action.run.
     */
    private void classJobRun(ColumnRow[] crs, ColumnRow ccr, Calculator calculator, ResultCellElement2 bbce, int index, DBWriteAction action, int tableIndex) throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        ResultCellElement2 cur_bbce = null;
        if (ColumnRow.validate(ccr)) {
            cur_bbce = (ResultCellElement2) getCellElement(ccr.column, ccr.row);
        }
        boolean isDeleted = false;
        if (bbce instanceof WriteCellElement) {
            isDeleted = ((WriteCellElement) bbce).isDel();
            param.put("RECORD_ISDELETED", isDeleted);
        }
        List<ResultCellElement2> bce_list;
        int flag;
        List<String> crNameList = new ArrayList<String>();
        for (int i = 0; i < crs.length; i++) {
            bce_list = null;
            flag = 0; //0表示不做任何处理
            if (crs[i] == null) {
                continue;
            }
            bce_list = context.resolveBoxColumnRow(crs[i], cur_bbce);
            // Coordinates that expanded into fewer than index + 1 cells get neither a name nor a
            // flag; e.g. index 4 with 3 resolved cells is skipped.
            if (bce_list.size() > index) {
                // 1. 设置DSName.FiledName对应的单元格坐标
                crNameList.add(ColumnRow.valueOf(bce_list.get(index).getColumn(), bce_list.get(index).getRow()).toString());

                // 2. 计算值的状态
                ResultCellElement2 bceT = bce_list.get(index);
                if (bceT instanceof BCE_WRITE) {
                    flag = getValueState(index, bce_list, isDeleted, flag);
                }
                // 3. 放入Map中
                param.put(crs[i].stateDescription(), flag);
            }
        }

        // The map is wrapped as a namespace so formulas in the action can read these names like
        // parameters.
        ParameterMapNameSpace extraNameSpace = ParameterMapNameSpace.create(param);
        calculator.pushNameSpace(extraNameSpace);
        //校验条件中的DSName.Filelname对应的单元格坐标数组
        calculator.setAttribute(VerifyJob.CR_NAME_TAG, crNameList.toArray(new String[crNameList.size()]));
        action.run(index, calculator, tableIndex);
        calculator.removeNameSpace(extraNameSpace);
    }

    /**
     * Deleted beats inserted, which beats changed; when none applies the incoming flag, 0 from the
     * caller, is returned. Example: a deleted BCE_Insert row yields 3, not 1.
     */
    private int getValueState(int index, List<ResultCellElement2> bce_list, boolean isDeleted, int flag) {

        BCE_WRITE bce_write = (BCE_WRITE) bce_list.get(index);

        if (isDeleted) {
            flag = 3;
        } else if (bce_list.get(index) instanceof BCE_Insert) {
            flag = 1;
        } else if (valueChanged(bce_write)) {
            flag = 2;
        }

        return flag;
    }

    /**
     * A null original counts as changed only when the current value is non-null. An original whose
     * class is exactly java.lang.Object is never treated as changed; otherwise the values are
     * compared with ComparatorUtils.equals.
     */
    private boolean valueChanged(BCE_WRITE bce_write) {

        if (bce_write.getOriValue() == null) {
            return bce_write.getValue() != null;
        }

        return !ComparatorUtils.equals("java.lang.Object", bce_write.getOriValue().getClass().getName()) &&
                !ComparatorUtils.equals(bce_write.getValue(), bce_write.getOriValue());
    }

    /**
     * * 获取大sql中某个子集坐标的数组中,每个坐标对应的盒子大小在索引上的其余坐标数组.
     *
     * @param crs, 子集坐标数组
     * @param ccr, 子集坐标(标志某一条表记录)
     * @return 返回所有的坐标数组
     */
    @Override
    public List getExtendedColumnRowList(ColumnRow[] crs, ColumnRow ccr) {
        // For each base cell, moves the context locator to it (or resets it for a null entry) and
        // resolves every coordinate of crs relative to that cell; a coordinate maps to a result
        // position only when it resolves to exactly one cell, otherwise its slot is null. The
        // result has one array of crs.length entries per base cell, and the locator is left on the
        // last base cell.
        List<ResultCellElement2> bbce_list = findBaseBoxCEArray(ccr, crs);
        List<ColumnRow[]> results = new ArrayList<ColumnRow[]>();

        for (int i = 0; i < bbce_list.size(); i++) {
            List<ResultCellElement2> bce_list;
            ResultCellElement2 temp = bbce_list.get(i);
            if (temp == null) {
                context.calculator.getLocator().reset();
            } else {
                context.calculator.getLocator().update(ColumnRow.valueOf(temp.getColumn(), temp.getRow()));
            }
            ColumnRow[] cr_results = new ColumnRow[crs.length];
            for (int j = 0; j < crs.length; j++) {
                if (crs[j] == null) {
                    cr_results[j] = null;
                    continue;
                }
                bce_list = context.resolveBoxColumnRow(crs[j], temp);
                if (bce_list.size() != 1) {
                    cr_results[j] = null;
                    continue;
                }
                cr_results[j] = ColumnRow.valueOf(bce_list.get(0).getColumn(), bce_list.get(0).getRow());
            }

            results.add(cr_results);
        }
        return results;
    }

    /**
     * 获取模板报表上的属性
     */
    @Override
    public <T> T getAttributeTarget(String targetName) {
        // Requires the template report to be a WorkSheet; any other type throws
        // ClassCastException.
        return ((WorkSheet) context.getTplReport()).getAttributeTarget(targetName);
    }

    @Override
    public VerifyResult[] checkVerifiers() {
        // Returns an empty array when the template is not a WorkSheet, has no ReportWriteAttr or
        // has zero verifiers; otherwise the cross-sheet namespace is pushed only while the
        // verifiers run and results come back in the order added.
        if (!(context.getTplReport() instanceof WorkSheet)) {
            return new VerifyResult[0];
        }
        ReportWriteAttr attribute = (ReportWriteAttr) ((WorkSheet) context.getTplReport()).getAttributeTarget("ReportWriteAttr");
        if (attribute == null || attribute.getVerifierCount() == 0) {
            return new VerifyResult[0];
        }
        List<VerifyResult> verifyResults = new ArrayList<VerifyResult>();
        //push命名空间,使得跨sheet的坐标能正确解析
        SheetInterval4CheckNameSpace nameSpace = SheetInterval4CheckNameSpace.getInstance();
        context.calculator.pushNameSpace(nameSpace);
        checkAllVerifiers(attribute, verifyResults);
        context.calculator.removeNameSpace(nameSpace);
        return verifyResults.toArray(new VerifyResult[verifyResults.size()]);
    }


    //遍历校验项和校验公式
    private void checkAllVerifiers(ReportWriteAttr attribute, List<VerifyResult> verifyResults) {
        // Built-in verifiers are evaluated item by item through checkBuildInValueVerifier; other
        // verifiers get a fresh Calculator carrying this report and the shared result list, to
        // which they add their own results. An exception from one of those is logged and the
        // remaining verifiers still run. Progress is reported at level 2 per verifier.
        ESProgressPercent esProgressPercent = (ESProgressPercent) context.calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        ESProgressPercent.set(esProgressPercent, (short) 2, true, attribute.getVerifierCount());
        int verifiercount = attribute.getVerifierCount();
        for (int i = 0; i < verifiercount; i++) {
            ESProgressPercent.set(esProgressPercent, (short) 2, false, i);
            Verifier verify = attribute.getVerifier(i);
            if (verify.isBuiltInVerify()) {
                for (int j = 0, k = verify.getVerifyItemsCount(); j < k; j++) {
                    VerifyItem item = verify.getVerifyItem(j);
                    checkBuildInValueVerifier(item, verifyResults);
                }
            } else {
                try {
                    Calculator c = Calculator.createCalculator();
                    c.setAttribute(DMLReport.KEY, this);
                    c.setAttribute(Verifier.KEY, verifyResults);
                    verify.execute(c);
                } catch (Exception e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    //对公式中所关联的格子所在的每个盒子执行公式,得到校验结果并追加
    private void checkBuildInValueVerifier(VerifyItem item, List<VerifyResult> verifyResults) {
        // Evaluates an item once per base cell derived from the formula's related coordinates,
        // reporting level 3 progress per cell. Cells flagged deleted are skipped, and every
        // non-null base cell is cast to WriteCellElement for that test. A null formula does
        // nothing.
        FormulaProvider f = item.getFormula();
        if (f == null) {
            return;
        }
        List<ResultCellElement2> base_ce_array = findBaseBoxCEArray(null, f.getRelatedColumnRows());
        if (base_ce_array.isEmpty()) {
            // With no related cells the formula still runs once, with the locator reset by the
            // null entry below.
            base_ce_array.add(null);
        }

        ESProgressPercent esProgressPercent = (ESProgressPercent) context.calculator.getAttribute(ESProgressPercent.ES_PROCESS_TAG);
        ESProgressPercent.set(esProgressPercent, (short) 3, true, base_ce_array.size());
        for (int i = 0; i < base_ce_array.size(); i++) {
            ESProgressPercent.set(esProgressPercent, (short) 3, false, i);
            ResultCellElement2 bbce = base_ce_array.get(i); //base box elem
            //公式类型的校验属性，某个格子值被删除了，并不去检测它
            if (bbce != null && ((WriteCellElement) bbce).isDel()) {
                continue;
            }
            //设置计算器位置
            if (bbce == null) {
                context.calculator.getLocator().reset();
            } else {
                context.calculator.getLocator().update(ColumnRow.valueOf(bbce.getColumn(), bbce.getRow()));
            }
            //校验并询问跳过
            VerifyResult res = item.createVerifyResult();
            doVerify(item, res);
            if (!need2Skip(verifyResults, res, bbce)) {
                verifyResults.add(res);
            }
        }
    }

    /**
     * A result tied to a real base cell but naming no related coordinates is discarded, and a
     * result whose message and coordinate array equal an earlier one is a duplicate; e.g. the same
     * failing check reached from three rows but pointing at the same cells is reported once. A
     * null bbce bypasses only the first rule.
     */
    private boolean need2Skip(List<VerifyResult> verifyResults, VerifyResult res, ResultCellElement2 bbce) {
        // bbce不为null且校验结果没有关联格子时跳过
        if (bbce != null && (res.getColumnRows() == null || res.getColumnRows().length == 0)) {
            return true;
        }
        // 与已有结果的信息、位置都相同时跳过
        boolean need2Skip = false;
        for (VerifyResult vr : verifyResults) {
            if (ComparatorUtils.equals(res.getMessage(), vr.getMessage())
                    && ComparatorUtils.equals(res.getColumnRows(), vr.getColumnRows())
                    ) {
                need2Skip = true;
                break;
            }
        }
        return need2Skip;
    }

    /**
     * Sets the related coordinates first, then evaluates the formula text at the current location:
     * FALSE gives ERROR with an evaluated message and per-sheet coordinates, TRUE gives SUCCESS,
     * an FArray is judged element by element and any other value gives WARNING. A parse failure
     * gives WARNING with the message plus the parse error; other exceptions are only logged and
     * leave the result as created.
     */
    private void doVerify(VerifyItem item, VerifyResult res) {
        String pureContent;
        Object value;
        try {
            pureContent = res.getFormula().getPureContent();
            res.setColumnRows(getRelatedColumnRowNames(pureContent));
            value = context.calculator.evalValue(pureContent);
            if (ComparatorUtils.equals(Boolean.FALSE, value)) {
                res.setType(Verifier.Status.ERROR);
                res.setMessage(this.evalMsg(item.getMessage()));
                res.setSheetColumnRowMap(this.getRelatedSheetColumnRowNames(pureContent));
            } else if (ComparatorUtils.equals(Boolean.TRUE, value)) {
                res.setType(Verifier.Status.SUCCESS);
            } else if (value instanceof FArray) {//数组值循环处理
                dealWithFArray(res, pureContent, (FArray) value);
            } else {
                res.setType(Verifier.Status.WARNING);
            }
        } catch (UtilEvalError e) {
            res.setType(Verifier.Status.WARNING);
            String message = this.evalMsg(item.getMessage());
            res.setMessage(message + "  Parse Error: " + e.getMessage());
            FineLoggerFactory.getLogger().error(message + "  Parse Error: " + e.getMessage(), e);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Starts from SUCCESS and switches to ERROR at the first element that is not TRUE. Example:
     * [TRUE, FALSE, TRUE] stops at index 1 with ERROR; an empty array stays SUCCESS.
     */
    private void dealWithFArray(VerifyResult res, String pureContent, FArray value) throws Exception {
        FArray fArray = value;
        res.setType(Verifier.Status.SUCCESS);
        for (int i = 0; i < fArray.length(); i++) {
            if (!ComparatorUtils.equals(Boolean.TRUE, fArray.elementAt(i))) {
                res.setType(Verifier.Status.ERROR);
                res.setSheetColumnRowMap(this.getRelatedSheetColumnRowNames(pureContent));
                break;
            }
        }
    }


    //计算提示信息
    private String evalMsg(String msg) {
        // Null gives an empty string. Text that cannot be a formula is wrapped in double quotes so
        // it evaluates as a string literal, e.g. abc becomes "abc". On an evaluation error the
        // possibly wrapped text is returned, quotes included.
        if (msg == null) {
            return "";
        }
        if (!StableUtils.canBeFormula(msg)) {
            // 不是公式时作为字符串包一下
            msg = "\"" + msg + "\"";
        }
        try {
            return GeneralUtils.objectToString(context.calculator.evalValue(msg));
        } catch (UtilEvalError ee) {
            FineLoggerFactory.getLogger().error(ee.getMessage(), ee);
            // 计算出错时返回原信息
            return msg;
        }
    }

    /**
     * 返回公式关联的结果格子坐标名
     */
    public String[] getRelatedColumnRowNames(String content) throws Exception {
        // Resolves each coordinate range of the formula at the current context location and
        // returns the distinct result coordinate names; the HashSet drops duplicates from
        // overlapping ranges and gives no defined order.
        Set set = new HashSet<String>();
        ColumnRowRange[] ranges = Calculator.relatedColumnRowRangeArray(content);
        for (int i = 0, len = ranges.length; i < len; i++) {
            List<?> cells = context.resolveColumnRowRange(ranges[i]);
            for (int j = 0, c = cells.size(); j < c; j++) {
                set.add(
                        ColumnRow.valueOf(((ResultCellElement2) cells.get(j)).getColumn(),
                                ((ResultCellElement2) cells.get(j)).getRow()).toString());
            }
        }

        return (String[]) set.toArray(new String[set.size()]);
    }


    /**
     * Returns the related sheet column rows.
     *
     * @param content fomula content.
     * @return the column rows of each sheet index.
     * @throws Exception if parsed error.
     */
    private java.util.Map getRelatedSheetColumnRowNames(String content) throws Exception {
        // Returns null for blank content or when parsing yields null; otherwise collects every
        // sheet-interval literal in the expression, resolves each through the sheet sequence
        // executor, and groups the result coordinates by target report index. Literals resolving
        // to null are skipped, and two references to the same sheet merge into one set under that
        // index.
        if (StringUtils.isBlank(content)) {
            return null;
        }
        Set<ColumnRow> set = new HashSet<ColumnRow>();
        List<SheetIntervalLiteral> list
                = new ArrayList<SheetIntervalLiteral>(4);

        Expression ex = context.getCalculator().parse(content);
        if (ex == null) {
            return null;
        }
        ex.trav4HuntSIL(list);
        java.util.Map<Integer, Set<ColumnRow>> target_column_row = new HashMap<Integer, Set<ColumnRow>>();
        int target_index;
        for (int i = 0, l = list.size(); i < l; i++) {
            SheetIntervalLiteral intervalLiteral = list.get(i);

            List<ResultCellElement2> cells = context.resolveIntervalLiteral(context.getSheetSequenceExecutor(),
                    intervalLiteral.getSheetAtom(), intervalLiteral.getSheetName());
            if (cells == null) {
                continue;
            }
            // Index 0 when there is no sheet sequence executor.
            target_index = getReportIndexBySheetName(intervalLiteral.getSheetName());
            Set<ColumnRow> tcrs = target_column_row.get(target_index);
            if (tcrs == null) {
                tcrs = new HashSet<ColumnRow>();
                target_column_row.put(target_index, tcrs);
            }
            for (int j = 0, c = cells.size(); j < c; j++) {
                ResultCellElement2 cr = cells.get(j);

                tcrs.add(ColumnRow.valueOf(cr.getColumn(), cr.getRow()));
            }
        }
        return target_column_row;
    }

    /**
     * 根据追加/删除按钮的固定格子, 找到当前格子所在盒子内对应的格子坐标
     */
    @Override
    public ColumnRow getRelativeColumnRow(ColumnRow cr) {
        // Starting from the result cell at cr, takes the widget of its template cell or, if none,
        // of the result cell; only append and delete row buttons carry a fix cell. The fix cell is
        // resolved relative to the button cell and scanned from the end for a cell not flagged
        // deleted. For an append button the first cell is returned even when deleted; for a delete
        // button with every cell deleted the result is null. The locator is left at the button
        // cell.
        ResultCellElement2 bbce = context.getBoxCase().getBoxCE(cr.getRow(), cr.getColumn());
        if (bbce == null) {
            return null;
        }
        // Both current and original positions are set so the fix cell resolves inside the button's
        // own box.
        context.calculator.getLocator().update(ColumnRow.valueOf(bbce.getColumn(), bbce.getRow()));
        context.calculator.getLocator().updateOriginal(bbce.getColumnRowFrom());
        Widget widget = bbce.getBeFrom().get_ce_from().getWidget();
        if (widget == null && bbce instanceof AbstractWriteCellElement) {
            widget = ((AbstractWriteCellElement) bbce).getWidget();
        }
        ColumnRow fix_cr = null;
        boolean isAppend = false;
        if (widget instanceof AppendRowButton) {
            fix_cr = ((AppendRowButton) widget).getFixCell();
            isAppend = true;
        } else if (widget instanceof DeleteRowButton) {
            fix_cr = ((DeleteRowButton) widget).getFixCell();
        }
        if (fix_cr == null) {
            return null;
        }
        List<ResultCellElement2> bce_list = context.resolveBoxColumnRow(fix_cr, bbce);
        if (bce_list.size() >= 1 && bce_list.get(0) != null) {
            // 从后往前找未删除的格子, 追加时可退回到第一个格子
            for (int i = bce_list.size() - 1; i >= 0; i--) {
                // && binds tighter, so this reads: not deleted, or (append button and first cell).
                if (!((WriteCellElement) bce_list.get(i)).isDel() || isAppend && i == 0) {
                    return ColumnRow.valueOf(bce_list.get(i).getColumn(), bce_list.get(i).getRow());
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Chooses the parent chain from the template cell's direction: left parents unless direction
     * is 1, otherwise up parents unless direction is 0; with neither parent usable, cr is
     * returned. A missing result cell throws WriteException, which simpleAppendData turns into a
     * logged skip.
     */
    private ColumnRow getAncestorsColumnRow(ColumnRow cr) throws Exception {
        ResultCellElement2 bbce = context.getBoxCase().getBoxCE(cr.row, cr.column);
        if (bbce == null) {
            throw new WriteException(cr + Inter.getLocText("Fine-Core_Base_Not_exist"));
        }
        CellBoxElement be = bbce.getBeFrom();
        if (be.getLeftPE() != null && be.get_ce_from().getCellExpandAttr().getDirection() != 1) {
            cr = getColumnRowLeft(cr, be);
        } else if (be.getUpPE() != null && be.get_ce_from().getCellExpandAttr().getDirection() != 0) {
            cr = getColumnRowUp(cr, be);
        }
        return cr;
    }

    // 沿上父格一直找到最顶端的结果格子
    private ColumnRow getColumnRowUp(ColumnRow cr, CellBoxElement be) {
        // Remembers the last ResultCellElement2 met while climbing; box elements are passed
        // through without changing the coordinate, so with no result-cell ancestor the original cr
        // is returned.
        CellBehavior upPE = be.getUpPE();
        int column = cr.getColumn();
        int row = cr.getRow();
        while (upPE != null) {
            if (upPE instanceof ResultCellElement2) {
                column = ((ResultCellElement2) upPE).getColumn();
                row = ((ResultCellElement2) upPE).getRow();
                upPE = ((ResultCellElement2) upPE).getBeFrom().getUpPE();
                continue;
            }
            if (upPE instanceof CellBoxElement) {
                upPE = upPE.getUpPE();
            }
        }
        return ColumnRow.valueOf(column, row);
    }

    // 沿左父格一直找, 遇到分组方式为0的数据列时停止
    private ColumnRow getColumnRowLeft(ColumnRow cr, CellBoxElement be) {
        // Same walk along left parents, but it stops before a parent whose template data column
        // uses a FunctionGrouper in divide mode 0, so that group cell is not crossed.
        CellBehavior leftPE = be.getLeftPE();
        int column = cr.getColumn();
        int row = cr.getRow();
        while (leftPE != null && !isCurrentCEGroupMode(leftPE)) {
            if (leftPE instanceof ResultCellElement2) {
                column = ((ResultCellElement2) leftPE).getColumn();
                row = ((ResultCellElement2) leftPE).getRow();
                leftPE = ((ResultCellElement2) leftPE).getBeFrom().getLeftPE();
                continue;
            }
            if (leftPE instanceof CellBoxElement) {
                leftPE = leftPE.getLeftPE();
            }
        }
        return ColumnRow.valueOf(column, row);
    }

    /**
     * Casts the parent to ResultCellElement2; true only for a data column whose grouper is a
     * FunctionGrouper with divide mode 0.
     */
    private boolean isCurrentCEGroupMode(CellBehavior pe) {
        TemplateCellElement ce = ((ResultCellElement2) pe).getBeFrom().get_ce_from();
        if (ce == null) {
            return false;
        }
        Object value = ce.getValue();
        if (value instanceof DSColumn) {
            RecordGrouper grouper = ((DSColumn) value).getGrouper();
            if (grouper instanceof FunctionGrouper) {
                return grouper.getDivideMode() == 0;
            }
        }
        return false;
    }

    /**
     * 从祖先格子开始插入数据
     *
     * @param src_cr
     * @param down
     * @param num
     * @param filter  是否补充收集同行格子, 并作为重算时的过滤标志
     * @param isStash 是否是暂存的插入
     * @return
     * @throws WriteException
     */
    @Override
    public AppendRowData simpleAppendData(ColumnRow src_cr, boolean down, int num, boolean filter, boolean isStash) throws WriteException {
        // Appends num copies of the family region rooted at the ancestor of src_cr; down becomes
        // the appender's self-filter and filter enables the extra same-row collection. The context
        // locator is moved to the ancestor for manageAddData and then restored. A non-positive
        // num, a missing source cell or an append producing nothing returns null, and isStash true
        // skips the relation rebuild.
        if (num <= 0) {
            return null;
        }
        AppendRowData data;
        ColumnRow dsn_cr = null;
        try {
            dsn_cr = getAncestorsColumnRow(src_cr);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().info("skip appending " + src_cr);
            return null;
        }
        ColumnRow cur_cr = context.calculator.getLocator().getCurrent();
        context.calculator.getLocator().update(dsn_cr);
        data = manageAddData(dsn_cr, down, num, filter, isStash);
        context.calculator.getLocator().update(cur_cr);
        if (data == null) {
            return null;
        }
        data.setAppendCell(dsn_cr);
        return data;
    }

    /*
     *  根据按钮所在格子追加数据
     */
    @Override
    public AppendRowData appendData(ColumnRow old_cr, boolean filter_del, int num, boolean need_finicky) throws WriteException {
        // Resolves the button cell to its target row and appends without self-filter or extra
        // same-row cells; need_finicky true skips the relation rebuild, which stashAppend then
        // does itself. An unresolvable button makes manageAddData return null.
        if (num <= 0) {
            return null;
        }
        AppendRowData data;
        ColumnRow dsn_cr = getRelativeColumnRow(old_cr);
        data = manageAddData(dsn_cr, false, num, false, need_finicky);
        if (data == null) {
            return null;
        }

        data.setAppendCell(dsn_cr);
        return data;
    }

    /*
     *  data管理器，用来控制所有的添加数据操作
     */
    private AppendRowData manageAddData(ColumnRow origin_cr, boolean filter_self, int num, boolean filter_del, boolean need_finicky) throws WriteException {

        // Validates the origin result cell and gathers its family region as three index-aligned
        // lists: base cells, their template bounds and their result bounds. With filter_del the
        // region is widened by modifyBaseBoxList, and an empty region throws WriteException.
        if (origin_cr == null) return null;

        int column = origin_cr.column;
        int row = origin_cr.row;

        ResultCellElement2 bbce = context.getBoxCase().getBoxCE(row, column);

        if (bbce == null) {
            throw new WriteException(origin_cr + Inter.getLocText("Fine-Core_Base_Not_exist"));
        }

        CellExpandAttr ea = bbce.getBeFrom().get_ce_from().getCellExpandAttr();

        // Cells without an expand attribute or with direction 2 cannot be appended.
        if (ea == null || ea.getDirection() == 2) {
            throw new WriteException(origin_cr + Inter.getLocText("Fine-Core_Base_Not_Appendable"));
        }

        //append
        List fBase_box_list = new ArrayList();
        List<CellBounds> fBe_rect_list = new ArrayList<CellBounds>();
        List<CellBounds> fAf_rect_list = new ArrayList<CellBounds>();

        // Collected in pre-order, so the origin cell is the first entry.
        coSonBoxRegion(bbce, fBase_box_list, fBe_rect_list, fAf_rect_list, true);

        if (filter_del) {
            modifyBaseBoxList(fBase_box_list, fBe_rect_list, fAf_rect_list, origin_cr);
        }

        if (fBase_box_list.isEmpty()) {
            throw new WriteException(Inter.getLocText("Fine-Engine_No_Element_Need_Append") + origin_cr);
        }
        AppendRowData data = manageAddDataByBoxes(ea, fBase_box_list, fBe_rect_list, fAf_rect_list, filter_self, num, filter_del, bbce, need_finicky);

        return data;
    }

    // 把同一行右侧未收集到的格子也作为独立的格子加入集合
    private void modifyBaseBoxList(List fBase_box_list, List<CellBounds> fBe_rect_list, List<CellBounds> fAf_rect_list, ColumnRow origin_cr) {
        // Scans result columns right of the last collected cell on its row and adds each cell that
        // does not expand against the origin's direction, as a one-cell region whose template and
        // result bounds are the same rectangle. Example: origin direction 0, last cell in column
        // 3, columns 4 to 6 holding directions 0, 2 and 1: columns 4 and 5 are added, column 6 is
        // skipped.
        if (fBase_box_list.isEmpty()) {
            return;
        }
        // The last collected cell fixes the row and the starting column of the scan.
        CellElement ce = (CellElement) fBase_box_list.get(fBase_box_list.size() - 1);

        boolean isRight = (getCellElement(origin_cr.column,origin_cr.row)).getCellExpandAttr().getDirection() == 1;
        int col = ce.getColumn() + 1;
        int columnCount = context.getBoxCase().getColumnCount();
        while (col < columnCount) {
            CellElement ce2 = getCellElement(col, ce.getRow());
            if (!needSkipCellCollect(ce2, isRight) && !fBase_box_list.contains(ce2)) {
                fBase_box_list.add(ce2);
                CellBounds rect = new CellBounds(ce2.getColumn(), ce2.getRow(), ce2.getColumn(), ce2.getRow());
                fBe_rect_list.add(rect);
                fAf_rect_list.add(rect);
            }
            col++;
        }
    }

    /**
     * Empty positions are skipped; otherwise a cell is skipped when it expands in the other of the
     * two directions, where isRight means the origin's direction is 1.
     */
    private boolean needSkipCellCollect(CellElement ce2, boolean isRight) {
        if (ce2 == null) {
            return true;
        }
        byte direction = ce2.getCellExpandAttr().getDirection();
        return (isRight && direction == 0)
                || (!isRight && direction == 1);
    }

    /*
     *  根据扩展方向执行相关的追加操作
      */
    private AppendRowData manageAddDataByBoxes(CellExpandAttr ea,
                                               List fBase_box_list,
                                               List<CellBounds> fBe_rect_list,
                                               List<CellBounds> fAf_rect_list,
                                               boolean filter_self, int num, boolean filter_del, ResultCellElement2 bbce, boolean need_finicky) {
        // Direction 0 appends with a RowAppender, direction 1 with a RangeBoxElement; any other
        // direction leaves data null and returns null. Unless need_finicky is set, cross-sheet
        // relations are snapshotted, the box case is rebuilt and the relations restored. The
        // source template's present is then applied to the recorded FeCell, and the direction is
        // stored on the result.
        AppendRowData data = null;
        ColumnRow feCell = null;
        switch (ea.getDirection()) {
            case 0:

                RowAppender sr = new RowAppender(filter_self, num, this.context);
                data = app(fBase_box_list, fBe_rect_list, fAf_rect_list, sr);
                feCell = data.getFeCell();
                break;
            case 1:

                BoxAppender sc = new RangeBoxElement(filter_self, num, this.context);

                data = app(fBase_box_list, fBe_rect_list, fAf_rect_list, sc);
                feCell = data.getFeCell();
                break;
        }
        if (data == null) {
            return null;
        }

        if (!need_finicky) {
            // The snapshot must come before afterAppend, which clears the relation map before
            // rebuilding.
            Map<ResultCellElement2, ArrayList<RelationElem>> map = storeRelativeSheet();
            afterAppend(map, filter_del);
        }

        dealWithPresent(feCell, bbce);
        data.setDirector(ea.getDirection());

        return data;
    }

    /**
     * Snapshots, for each relation with a source, the dependents on sheets other than the current
     * one, keyed by the result cell at the relation's packed coordinate key. Relations with only
     * same-sheet dependents, or whose key has no cell, are dropped. Example: on sheet 0 a source
     * with dependents on sheets 0 and 2 keeps only the sheet-2 dependent.
     */
    private Map<ResultCellElement2, ArrayList<RelationElem>> storeRelativeSheet() {
        Map<ResultCellElement2, ArrayList<RelationElem>> map = new HashMap<ResultCellElement2, ArrayList<RelationElem>>();
        Iterator it = context.getWrite_relation_map().iterator();
        ArrayList<RelationElem> element_list;
        int current_sheet_index = context.getSheetSequenceExecutor() == null ? 0 : context.getSheetSequenceExecutor().getCurrentExecutorIndex(context);
        while (it.hasNext()) {
            element_list = null;
            LongMap.Entry entry = (LongMap.Entry) it.next();
            FormulaRelation rde = (FormulaRelation) entry.value;
            if (rde.getSource() == null) {
                continue;
            }

            List<RelationElem> relation_elem_list = rde.getDependents();
            int rse_size = relation_elem_list.size();
            for (int i = 0; i < rse_size; i++) {
                RelationElem rse_i = relation_elem_list.get(i);
                if (rse_i.getSheetIndex() != current_sheet_index) {
                    if (element_list == null) {
                        element_list = new ArrayList<RelationElem>(8);
                    }
                    element_list.add(rse_i);
                }
            }

            if (element_list == null) {
                continue;
            }

            long key = entry.key;

            ResultCellElement2 bbce = context.getBoxCase().getBoxCE(ColumnRow.getRow(key), ColumnRow.getColumn(key));

            if (bbce == null) {
                continue;
            }
            map.put(bbce, element_list);
        }
        return map;
    }

    /**
     * Clears the relation map, rebuilds the box case with the write actor, then re-adds each
     * snapshotted cross-sheet dependent to its source's relation, creating the relation if needed,
     * but only when the source object is still the one at its coordinate after the rebuild.
     */
    private void afterAppend(Map<ResultCellElement2, ArrayList<RelationElem>> map, boolean filter_del) {
        context.getWrite_relation_map().clear();
        context.getBoxCase().rebuild(this, (WorkSheet) context.getElementCase(), ActorFactory.getActor("write"), filter_del);
        if (!map.isEmpty()) {
            Set<Map.Entry<ResultCellElement2, ArrayList<RelationElem>>> entry_set = map.entrySet();
            for (Iterator<Map.Entry<ResultCellElement2, ArrayList<RelationElem>>> it = entry_set.iterator(); it.hasNext(); ) {
                Map.Entry<ResultCellElement2, ArrayList<RelationElem>> entry = it.next();
                ResultCellElement2 bbce_key = entry.getKey();
                if (bbce_key != context.getBoxCase().getBoxCE(bbce_key.getRow(), bbce_key.getColumn())) {
                    continue;
                }

                Object obj = context.getWrite_relation_map().get(ColumnRow.toLongValue(bbce_key.getColumn(), bbce_key.getRow()));
                FormulaRelation rde;
                if (obj == null) {
                    rde = new FormulaRelation();
                    context.getWrite_relation_map().put(ColumnRow.toLongValue(bbce_key.getColumn(), bbce_key.getRow()), rde);
                } else {
                    rde = (FormulaRelation) obj;
                }

                ArrayList<RelationElem> relation_elem_list = entry.getValue();
                if (relation_elem_list == null) {
                    continue;
                }
                for (int i = 0; i < relation_elem_list.size(); i++) {
                    RelationElem rse_i = relation_elem_list.get(i);
                    rde.addDependent(rse_i.getCell(), rse_i.getSheetIndex());
                    ResultFormula brfc2 = (ResultFormula) rse_i.getCell().getValue();
                    // The dependent's transfer content is regenerated on its own sheet's
                    // calculator, from its content without the first character.
                    brfc2.setTransferContent(context.getSheetSequenceExecutor().getExecutor(rse_i.getSheetIndex()).calculator.exStatement(ColumnRow.valueOf(rse_i.getCell().getColumn(), rse_i.getCell().getRow()),
                            brfc2.getContent().substring(1)));
                }
            }
        }
    }

    //依赖于前后两个ResultCellElement2的类型
    private void dealWithPresent(ColumnRow cr, ResultCellElement2 src_bbce) {
        // Only a BCE_Insert target whose source template has a present gets one: a formula value
        // is executed first, the present is computed at the target coordinate, and both the
        // present and its value are stored on the new cell. A null cr, meaning no FeCell was
        // recorded, does nothing.
        if (cr == null) {
            return;
        }

        ResultCellElement2 dest_bbce = context.getBoxCase().getBoxCE(cr.getRow(), cr.getColumn());

        Present pc = src_bbce.getBeFrom().get_ce_from().getPresent();

        if (!(dest_bbce instanceof BCE_Insert) || pc == null) {
            return;
        }

        ColumnRow ccr = ColumnRow.valueOf(cr.getColumn(), cr.getRow());
        Object obj = dest_bbce.getValue();
        if (obj instanceof BaseFormula) {
            obj = ScriptUtils.executeNormalFormula(context.calculator, (BaseFormula) obj);
        }
        Object value = pc.present(obj, context.calculator, ccr);

        ((DynamicAttrElem) dest_bbce).setPresent(pc);
        ((PresentValueElem) dest_bbce).setPresentValue(value);
    }

    /**
     * Records the given cell with its template span bounds and result span bounds, then recurses
     * through iterateFamilyMembers, so the lists grow in pre-order. Example: a template cell at
     * column 2, row 4 spanning two columns gives template bounds (2,4) to (3,4). Every caller
     * passes mark_father as true.
     */
    private void coSonBoxRegion(BoxCEProvider bbce,
                                final List fBase_box_list, final List<CellBounds> fBe_rect_list,
                                final List<CellBounds> fAf_rect_list, boolean mark_father) {
        if (bbce == null) {
            return;
        }

        CellElement ce = (CellElement) bbce.getBeFrom().get_ce_from();
        if (mark_father) {
            fBase_box_list.add(bbce);
            fBe_rect_list.add(new CellBounds(ce.getColumn(), ce.getRow(), ce.getColumn() + ce.getColumnSpan() - 1, ce.getRow() + ce.getRowSpan() - 1));
            fAf_rect_list.add(new CellBounds(bbce.getColumn(), bbce.getRow(), bbce.getColumn() + bbce.getColumnSpan() - 1, bbce.getRow() + bbce.getRowSpan() - 1));
        }

        context.iterateFamilyMembers(bbce, new FamilyMemberAction() {

            @Override
            public void runArray(final List<? extends BoxCEProvider> array) {
                // Only the last element of each family group is descended into.
                coSonBoxRegion(array.get(array.size() - 1), fBase_box_list, fBe_rect_list, fAf_rect_list, true);
            }
        });
    }

    /*
     *  追加数据
     */
    private AppendRowData app(List fBase_box_list,
                              List<CellBounds> fBe_rect_list, List<CellBounds> fAf_rect_list, BoxAppender sc) {

        // 模板区域与结果区域
        CellBounds fBase_rect = CellBounds.empty().unionAll(fBe_rect_list);
        // Builds the appended cells in three phases: collectList creates a BCE_Insert for every
        // base cell and insert position, grouped per position; modParentSonRelation links each
        // copy to a box, queuing large insertions and new boxes; dealDelayMap then applies the
        // queued work. The insert count comes from the appender comparing the result area with the
        // template area.
        CellBounds fAf_rect = CellBounds.empty().unionAll(fAf_rect_list);

        // 得到增殖个数
        int number = sc.getInsertCount(fAf_rect, fBase_rect);

        // 存放需要重新编译的公式
        HashMap<ColumnRow, CellElement> mod_cell_formula_map = new HashMap<ColumnRow, CellElement>();

        AppendRowData data = new AppendRowData();
        // 得到增殖后的新box
        List<List[]> new_box_list = new ArrayList<List[]>();
        // 得到增殖后新的box区域
        collectList(fBase_box_list, fBe_rect_list, fAf_rect_list, new_box_list, mod_cell_formula_map, data, sc, fBase_rect, fAf_rect);

        // 存放需要延迟插入子格子的boxelement
        Map<CellBoxElement, List<ResultCellElement2>> delay_son_map = new HashMap<CellBoxElement, List<ResultCellElement2>>();

        // 新建的boxelement, 放入list中,然后统一加入父亲的son_box
        Map<BoxElementBlock, List<CellBoxElement>> delay_father_map = new HashMap<BoxElementBlock, List<CellBoxElement>>();

        // 连接上层的父亲
        int box_size = new_box_list.size();
        for (int i = 0; i < box_size; i++) {
            List[] two_list = new_box_list.get(i);
            // two_list[0] holds the source cells and two_list[1] their new copies, index-aligned.
            modParentSonRelation(two_list[0], two_list[1], delay_son_map, delay_father_map);
        }

        // 统一执行延迟修改父子
        dealDelayMap(delay_son_map, delay_father_map);

        //父子关系建立后再处理公式
        dealModFormula(mod_cell_formula_map);
        data.setInsertRowCount(number);
        return data;
    }


    // 处理修改老公式的工作
    private void dealModFormula(HashMap<ColumnRow, CellElement> mod_cell_formula_map) {
        // Wraps each new cell's formula in a ResultFormula whose transfer content is the formula
        // rewritten by exStatement for the new coordinate, then replaces the cell value; the map
        // holds only cells created with a formula value.
        Set<Map.Entry<ColumnRow, CellElement>> ce_entry_set = mod_cell_formula_map.entrySet();
        for (Iterator<Map.Entry<ColumnRow, CellElement>> it = ce_entry_set.iterator(); it.hasNext(); ) {
            Map.Entry<ColumnRow, CellElement> entry = it.next();
            ColumnRow new_cr = entry.getKey();
            CellElement ce = entry.getValue();

            BaseFormula old_formula = (BaseFormula) (ce.getValue());

            ResultFormula new_formula = new ResultFormula(old_formula);
            String exe_con = old_formula.exStatement(context.calculator, new_cr);

            new_formula.setTransferContent(exe_con);
            ce.setValue(new_formula);
        }
    }

    // 延迟修改父子亲关系
    private void dealDelayMap(Map<CellBoxElement, List<ResultCellElement2>> delay_son_map, Map<BoxElementBlock, List<CellBoxElement>> delay_father_map) {

        // Son lists are inserted into their boxes before new boxes are attached to their blocks,
        // each list in one insert_more_ce call.
        Iterator<CellBoxElement> it_cbe = delay_son_map.keySet().iterator();
        while (it_cbe.hasNext()) {
            CellBoxElement cbe = it_cbe.next();
            List<ResultCellElement2> son_list = delay_son_map.get(cbe);
            cbe.insert_more_ce(son_list);
        }

        Iterator<BoxElementBlock> it_beb = delay_father_map.keySet().iterator();
        while (it_beb.hasNext()) {
            BoxElementBlock fe = it_beb.next();
            List<CellBoxElement> father_list = delay_father_map.get(fe);
            fe.addSonBoxElements(father_list);
        }
    }


    /*
     * 按插入策略得到新格子的值, 然后生成新格子
     */
    private void collectList(List fBase_box_list, List<CellBounds> fBe_rect_list, List<CellBounds> fAf_rect_list,
                             List<List[]> new_box_list, HashMap m, AppendRowData data,
                             BoxAppender sc, CellBounds fBase_rect, CellBounds fAf_rect) {
        // Derives each base cell's new value from its template insert policy: copy clones the
        // current value, default uses the configured default, and no policy or another policy
        // leaves null. Null base entries are skipped, but k still counts them, so the bounds lists
        // stay aligned.
        ResultCellElement2 bbce = null;
        int size = fBase_box_list.size();
        for (int k = 0; k < size; k++) {
            bbce = (ResultCellElement2) fBase_box_list.get(k);
            if (bbce == null) {
                continue;
            }

            Object new_value = null;
            //预获取
            TemplateCellElement ce_from = bbce.getBeFrom().get_ce_from();
            if (ce_from.getCellInsertPolicyAttr() != null) {
                if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_COPY, ce_from.getCellInsertPolicyAttr().getInsertPolicy())) {
                    new_value = getInsertValueCopy(bbce, new_value);
                } else if (ComparatorUtils.equals(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT, ce_from.getCellInsertPolicyAttr().getInsertPolicy())) {
                    new_value = getDefaultInsertValue(ce_from);
                }

            }

            collectList(fBe_rect_list, fAf_rect_list, new_box_list, data, new_value, k, sc, fBase_rect, fAf_rect, m, bbce, ce_from);
        }
    }

    /**
     * Only cloneable defaults are cloned, and a cloned formula is replaced by what
     * ScriptUtils.executeNormalFormula returns; a non-cloneable default is returned as the same
     * instance. A clone failure is logged and the uncloned value returned.
     */
    private Object getDefaultInsertValue(TemplateCellElement ce_from) {
        Object new_value = ce_from.getCellInsertPolicyAttr().getDefaultInsertValue();
        if (new_value instanceof FCloneable) {
            try {
                new_value = ((FCloneable) new_value).clone();
                if (new_value instanceof BaseFormula) {
                    new_value = ScriptUtils.executeNormalFormula(context.calculator, (BaseFormula) new_value);
                }
            } catch (CloneNotSupportedException e2) {
                FineLoggerFactory.getLogger().error(e2.getMessage(), e2);
            }
        }
        return new_value;
    }

    /**
     * A formula not kept on write returns new_value, which is null from the caller, so the new
     * cell starts empty; any other value is copied with StableUtils.cloneObject, staying null when
     * cloning fails.
     */
    private Object getInsertValueCopy(ResultCellElement2 bbce, Object new_value) {
        Object value = bbce.getValue();
        if (value instanceof BaseFormula && !((BaseFormula) value).isReserveOnWriteOrAnaly()) {
            return new_value;
        }
        // 复制值只针对直接复制的类型， 而公式需要clone保存到新的格子中
        try {
            new_value = StableUtils.cloneObject(value);
        } catch (CloneNotSupportedException e1) {
            FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
        }
        return new_value;
    }

    /**
     * Asks the appender for this base cell's new positions; if no FeCell is set yet and the
     * template widget is a FieldEditor, the first position becomes it. For the i-th position a
     * BCE_Insert with the source style is placed in the box case and the source and copy join the
     * i-th pair of lists, created lazily, so position i of every base cell lands in one group.
     * Formula-valued copies are queued for recompilation.
     */
    private void collectList(List<CellBounds> fBe_rect_list, List<CellBounds> fAf_rect_list, List<List[]> new_box_list, AppendRowData data, Object new_value, int k, BoxAppender sc, CellBounds fBase_rect, CellBounds fAf_rect, HashMap m, ResultCellElement2 bbce, TemplateCellElement ce) {


        CellBounds fbe_rect = fBe_rect_list.get(k);
        CellBounds faf_rect = fAf_rect_list.get(k);

        ColumnRow[] modi_crs = sc.getInsertColumnRows(faf_rect, fbe_rect, fAf_rect, fBase_rect);

        if (data.getFeCell() == null) {
            Widget widget = ce.getWidget();
            if (widget instanceof FieldEditor && modi_crs.length > 0) {
                data.setFeCell(modi_crs[0]);
            }
        }

        for (int i = 0; i < modi_crs.length; i++) {

            List<ResultCellElement2> son_list;
            List<ResultCellElement2> father_list;

            if (new_box_list.size() > i) {
                List[] two_list = new_box_list.get(i);
                son_list = two_list[0];
                father_list = two_list[1];
            } else {
                son_list = new ArrayList<ResultCellElement2>();
                father_list = new ArrayList<ResultCellElement2>();
                new_box_list.add(new List[]{son_list, father_list});
            }

            ColumnRow cr = modi_crs[i];
            ResultCellElement2 bbce_i = new BCE_Insert(new_value);
            bbce_i.setStyle(bbce.getStyle());
            // Placed in the box case right away, so later lookups by coordinate during this append
            // already see the new cell.
            context.getBoxCase().setBoxCE(bbce_i, cr.row, cr.column);

            son_list.add(bbce);
            father_list.add(bbce_i);

            if (new_value instanceof BaseFormula) {
                m.put(cr, bbce_i);
            }
        }
    }


    @Override
    public Object resolveColumnRowRange(ColumnRowRange cr_range, ColumnRow ccr) {

        // Moves the context locator to ccr and leaves it there; the range resolves relative to
        // that position.
        context.calculator.getLocator().update(ccr);
        return context.calculator.resolveVariable(cr_range);
    }

    /**
     * @param fe_set,  需要修改父子亲关系的原始格子
     * @param bbce_set 由fe_set生成的新格子
     */
    private void modParentSonRelation(List<ResultCellElement2> fe_set, List<ResultCellElement2> bbce_set, Map<CellBoxElement, List<ResultCellElement2>> delay_son_map, Map<BoxElementBlock, List<CellBoxElement>> delay_father_map) {

        // For each source and copy pair: if neither the source's left nor up parent was copied in
        // this append, the copy joins the source's own box. Otherwise a new box in the same block
        // is queued for attachment, with parents taken from the copies of copied parents and the
        // originals of the rest. Example: left copied at index 2, up not copied: left parent is
        // bbce_set.get(2), up parent the original.
        int size = fe_set.size();
        for (int i = 0; i < size; i++) {
            ResultCellElement2 fe = fe_set.get(i);
            ResultCellElement2 rce = bbce_set.get(i);

            // 查找left,up在本次追加过程中的位置, 找不到为-1
            ResultCellElement2 left = (ResultCellElement2) fe.getBeFrom().getLeftPE();
            ResultCellElement2 up = (ResultCellElement2) fe.getBeFrom().getUpPE();
            int lf_index, up_index;
            lf_index = left == null ? -1 : fe_set.indexOf(left);
            up_index = up == null ? -1 : fe_set.indexOf(up);

            CellBoxElement new_cbe;

            if (lf_index == -1 && up_index == -1) {
                //left,up都不在本次追加中
                new_cbe = fe.getBeFrom();
            } else {
                // 新建box, 延迟加入父亲
                new_cbe = context.getBoxFactory().createBE(null, null);
                // New boxes are attached to this block later by dealDelayMap rather than during
                // the loop.
                BoxElementBlock beb_temp = fe.getBeFrom().getBEB();

                List<CellBoxElement> cbe_list = delay_father_map.get(beb_temp);
                if (cbe_list == null) {
                    cbe_list = new ArrayList<CellBoxElement>();
                    delay_father_map.put(beb_temp, cbe_list);

                }
                cbe_list.add(new_cbe);

                new_cbe.setBEB(fe.getBeFrom().getBEB());
                if (lf_index == -1) {
                    new_cbe.setLeftPE(left);
                } else {
                    new_cbe.setLeftPE(bbce_set.get(lf_index));
                }

                if (up_index == -1) {
                    new_cbe.setUpPE(up);
                } else {
                    new_cbe.setUpPE(bbce_set.get(up_index));
                }
            }

            rce.setBeFrom(new_cbe);


            // 如果box的内容比较多, 延迟处理, 一次性插入
            if (new_cbe.getResultBoxCE() != null && new_cbe.getResultBoxCE().size() > MAX_BOXCE_LEN) {
                List<ResultCellElement2> bce_list = delay_son_map.get(new_cbe);
                if (bce_list == null) {
                    bce_list = new ArrayList<ResultCellElement2>();
                    delay_son_map.put(new_cbe, bce_list);

                }
                bce_list.add(rce);

            } else {
                new_cbe.insert_more_ce(rce);
            }
        }
    }

    /**
     * 删除数据
     *
     * @param cr
     */
    @Override
    public Rectangle deleteData(ColumnRow cr) throws WriteException {
        // Resolves the button cell to its target, flags that row or column deleted, and returns
        // the rectangle covering the family region of the last cell found in that result row. A
        // target that cannot be resolved returns an empty rectangle.
        cr = getRelativeColumnRow(cr);
        if (cr == null) {
            return new Rectangle();
        }

        int column = cr.column;
        int row = cr.row;

        ResultCellElement2 bbce = context.getBoxCase().getBoxCE(row, column);
        changeBoxColumnRowStatus(bbce);
        ResultCellElement2 last_bbce = getLastColumnCE(context.getBoxCase(), row);
        ArrayList<CellBounds> result = new ArrayList<CellBounds>();
        coSonBoxRegion(last_bbce, new ArrayList<Object>(), new ArrayList<CellBounds>(), result, true);
        CellBounds rect = CellBounds.empty().unionAll(result);

        return new Rectangle(rect.minX, rect.minY, rect.maxX - rect.minX + 1, rect.maxY - rect.minY + 1);
    }

    /**
     * 获得所在行最后一列的单元格
     *
     * @param reportData
     * @param index
     * @return
     */
    private ResultCellElement2 getLastColumnCE(ReportContext2.ReportData reportData, int index) {
        // Scans columns from the last down to 1 and returns the first non-null cell; null when
        // none is found.
        for (int i = reportData.getColumnCount() - 1; i > 0; i--) {
            ResultCellElement2 bbce = reportData.getBoxCE(index, i);
            if (bbce != null) {
                return bbce;
            }
        }

        return null;
    }


    /**
     * Direction 0 flags every cell in the same result row whose row span does not exceed the
     * target's, together with its family; direction 1 does the same down the column using column
     * spans. Example: a target spanning 1 row leaves a 2-row merged cell in that row untouched. No
     * expand attribute means nothing changes.
     */
    private void changeBoxColumnRowStatus(ResultCellElement2 bbce) {
        //把格子标记为删除，同时把同一行(列)内对应的格子也标记为删除
        int column = bbce.getColumn();
        int row = bbce.getRow();
        ResultCellElement2 tbbce = context.getBoxCase().getBoxCE(row, column);
        CellExpandAttr ea = bbce.getBeFrom().get_ce_from().getCellExpandAttr();

        if (ea == null) return;
        if (ea.getDirection() == 0) { //纵向扩展时

            for (int i = 0; i < context.getBoxCase().getColumnCount(); i++) {
                ResultCellElement2 tempCE = context.getBoxCase().getBoxCE(row, i);

                // tbbce is the cell at the target's own coordinate, so its span is the reference
                // for the comparison.
                if (tempCE != null && tempCE.getRowSpan() <= tbbce.getRowSpan()) {
                    changeBoxDeleteStatus(tempCE, true);
                }
            }
        } else if (ea.getDirection() == 1) { //横向扩展时

            for (int i = 0; i < context.getBoxCase().getRowCount(); i++) {
                ResultCellElement2 tempCE = context.getBoxCase().getBoxCE(i, column);

                if (tempCE != null && tempCE.getColumnSpan() <= tbbce.getColumnSpan()) {

                    changeBoxDeleteStatus(tempCE, true);
                }
            }
        }
    }

    @Override
    public void shrinkTOFit() {
        // Uses the inherited block field and the write actor to shrink the box case.
        context.getBoxCase().shrinkToFit(block, ActorFactory.getActor("write"));
    }

    /**
     * 删除数据,简单的做法就是做个标记而已
     *
     * @param cr 格子坐标
     * @throws WriteException 格子不存在时
     */
    @Override
    public void simpleDeleteData(ColumnRow cr) throws WriteException {
        // Null is ignored and a missing result cell throws WriteException. The deletion starts
        // from the leftmost cell of the merged run, and only that cell's expand direction decides
        // whether rows or columns are hidden.
        if (cr == null) {
            return;
        }
        int column = cr.column;
        int row = cr.row;

        ResultCellElement2 bbce = context.getBoxCase().getBoxCE(row, column);
        if (bbce == null) {
            throw new WriteException(cr + Inter.getLocText("Fine-Core_Base_Not_Exsit"));
        }

        //获得其格子的最左侧合并格.
        ResultCellElement2 deal_bbce = bbce;
        // Walks left while the current cell's result index is below 2 and the left parent has the
        // same row span.
        while (((CellBehavior) deal_bbce).getLeftPE() != null && deal_bbce.get_result_index() < 2
                && ((ResultCellElement2) ((CellBehavior) deal_bbce).getLeftPE()).getRowSpan() == deal_bbce.getRowSpan()) {
            deal_bbce = (ResultCellElement2) ((CellBehavior) deal_bbce).getLeftPE();
        }
        //改变该格子所在行上所有格子的删除状态
        changeBoxDeleteStatus(deal_bbce, true);

    }

    @Override
    public void unDeleteData(ColumnRow cr) throws WriteException {
        // Only cells currently flagged deleted are restored; the result cell is cast to
        // WriteCellElement for that test.
        int column = cr.column;
        int row = cr.row;

        ResultCellElement2 bbce = context.getBoxCase().getBoxCE(row, column);
        if (bbce == null) {
            throw new WriteException(cr + Inter.getLocText("Fine-Core_Base_Not_Exsit"));
        }

        if (((WriteCellElement) bbce).isDel()) {
            changeBoxDeleteStatus(bbce, false);
        }
    }

    //在此盒子的某一个格子需要删除，则应该是在此盒子内，所有跟本格子同坐标的都设置为删除.
    private void changeBoxDeleteStatus(ResultCellElement2 ce, boolean fDelete) {
        // Direction 1 hides or restores columns, direction 0 rows; other directions, a missing
        // expand attribute or a cell without a source box change nothing.
        if (ce.getBeFrom() == null) {
            return;
        }

        CellExpandAttr ea = ce.getBeFrom().get_ce_from().getCellExpandAttr();
        if (ea != null) {
            if (ea.getDirection() == 1) {
                changeBoxDeleteStatus(ce, fDelete, false);
            } else if (ea.getDirection() == 0) {
                changeBoxDeleteStatus(ce, fDelete, true);
            }
        }
    }

    /**
     * Sets the delete flag and the column-delete flag, then zeroes each spanned row height (or
     * column width) when deleting, or restores it from the template size of the mapped original
     * row or column when undeleting, and recurses into every family member with the same flags.
     * Example: undeleting a 2-row cell at result row 7 restores rows 7 and 8 from the template
     * rows mapped at those indexes.
     */
    private void changeBoxDeleteStatus(BoxCEProvider ce, final boolean fDelete, final boolean isrow) {
        ((WriteCellElement) ce).setDel(fDelete);
        ((WriteCellElement) ce).setColDel(!isrow);
        if (isrow) {
            for (int i = 0; i < ce.getRowSpan(); i++) {
                if (fDelete) {
                    setRowHeight(ce.getRow() + i, UNIT.ZERO);
                } else {
                    setRowHeight(ce.getRow() + i, context.getElementCase().getRowHeight(getRowMappingArray()[ce.getRow() + i]));
                }
            }
        } else {
            for (int i = 0; i < ce.getColumnSpan(); i++) {
                if (fDelete) {
                    setColumnWidth(ce.getColumn() + i, UNIT.ZERO);
                } else {
                    setColumnWidth(ce.getColumn() + i, context.getElementCase().getColumnWidth(getColumnMappingArray()[ce.getColumn() + i]));
                }
            }
        }
        context.iterateFamilyMembers(ce, new FamilyMemberEachAction() {
            @Override
            public void run(BoxCEProvider provider) {
                changeBoxDeleteStatus(provider, fDelete, isrow);
            }
        });
    }

    @Override
    public LongMap getRelationMap() {
        return context.getWrite_relation_map();
    }

    @Override
    public int getCurrentSheetIndex() {
        return context.getSheetSequenceExecutor() == null ? 0 : context.getSheetSequenceExecutor().getCurrentExecutorIndex(context);
    }

    @Override
    public int getReportIndexBySheetName(String sheet_name) {
        return context.getSheetSequenceExecutor() == null ? 0 : context.getSheetSequenceExecutor().getTargetIndexByTargetName(sheet_name);
    }


    /**
     * Captures the current value as original only while the original is still the INIT_NULL
     * marker, so later recalculations keep the first captured value that valueChanged compares
     * against.
     */
    @Override
    public void dealWithValue4Recal(CellElement ce) {
        WriteCellElement wce = (WriteCellElement) ce;
        if (wce.getOriValue() == Constants.INIT_NULL) {
            wce.setOriValue(wce.getValue());
        }
    }

    @Override
    public CellElementCaseCreator getDefaultCellElementCaseCreator() {
        return UnSupportCellCaseCreator.getInstance();
    }

    @Override
    public Calculator getCalculator() {
        return getSE().getCalculator();
    }

    @Override
    public WriteCellElement getWriteCellElement(int column, int row){
        return (WriteCellElement) super.getCellElement(column, row);
    }

    //下面的API都不支持
    @Override
    public void addCellElement(CellElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(CellElement ce, boolean isAdjust) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllCellElements() {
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
    public void insertColumn(int column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void merge(int column, int row, int column_span, int row_span) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(CellElement expanded) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CellElement removeCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeColumn(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FloatElement removeFloatElement(String floatEname) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeFloatElement(FloatElement flo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeRow(int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatElement) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(WriteCellElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addCellElement(WriteCellElement ce, boolean changeFootTree) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeCellElement(WriteCellElement ce) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WriteCellElement removeWriteCellElement(int column, int row) {
        throw new UnsupportedOperationException();
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider ps) {
        // Pages are generated from the result of processWidgetAsImage, so visible widgets can
        // print as images.
        return super.generateReportPageSet((WriteECReport) processWidgetAsImage(this), ps);
    }


    /**
     * 将组件显示为图片, 以便格式化
     *
     * @param template 报表
     * @return 处理后的报表
     */
    @Override
    public ResultECReport processWidgetAsImage(ResultECReport template) {
        // Returns the input unchanged unless widget printing is enabled. Otherwise it works on a
        // clone, or on the input itself when cloning is unsupported, and replaces each visible
        // widget cell's value with a rendered image sized from this sheet's row heights and column
        // widths. Every cell is cast to BCE_WRITE.
        if (!CustomConfigManager.getInstance().isPrintWidget()) {
            return template;
        }
        WB copy;
        try {
            copy = (WB) template.clone();
        } catch (CloneNotSupportedException e) {
            copy = (WB) template;
        }
        Iterator iter = copy.cellIterator();
        DynamicUnitList rowHeightList = this.getRowHeightList_DEC();
        DynamicUnitList columnWidthList = this.getColumnWidthList_DEC();
        while (iter.hasNext()) {
            BCE_WRITE e = (BCE_WRITE) iter.next();
            this.processWidgetAsImage((Widget) e.getOptionalAttributes().get(WriteCellElementAttribute.WIDGET), rowHeightList, columnWidthList, e);
        }
        return copy;
    }

    /**
     * Renders at 96 dpi over the cell's full row and column span. Null or hidden widgets are left
     * attached; otherwise the widget attribute is removed even when no image was produced.
     */
    private void processWidgetAsImage(Widget w, DynamicUnitList rowHeightList, DynamicUnitList columnWidthList, BCE_WRITE e) {
        if (w == null || !w.isVisible()) return;
        int dpi = 96;
        int height = rowHeightList.getRangeValue(e.getRow(), e.getRow() + e.getRowSpan()).toPixI(dpi);
        int width = columnWidthList.getRangeValue(e.getColumn(), e.getColumn() + e.getColumnSpan()).toPixI(dpi);
        BufferedImage image = w.toImage(e.getValue(), width, height, e.getStyle(), this.getCalculator());
        if (image != null) {
            e.setValue(image);
            e.setPresentValue(image);
        }
        e.getOptionalAttributes().remove(WriteCellElementAttribute.WIDGET);

    }

    @Override
    public void recalculate(Report report, Map prameters) {
        recalculate(report, prameters, false);
    }

    /**
     * Clears stored formula results and removes the SEQ and SORT entries from the context
     * calculator so values kept under those keys are not reused, then recalculates every cell with
     * the given parameters.
     */
    @Override
    public List recalculate(Report report, Map prameters, boolean isCalculator) {
        ReportHelper.clearFormulaResult(this);

        Iterator iterator = cellIterator();
        Calculator calculator;

        calculator = this.context.calculator;

        calculator.removeAttribute(SEQ.SEQMAP);
        calculator.removeAttribute(SORT.SORT_KEY);
        return recalculate(this, calculator, prameters, iterator, isCalculator);
    }


    /**
     * 导入暂存的数据, 依次执行追加、删除、编辑操作
     *
     * @param changeValue             变更的格子值
     * @param iterateAppendIndexArray 追加行索引
     * @param appendToIndex           追加位置在iterateAppendIndexArray中的下标
     * @param removeIndexArray        删除行索引
     * @param useOldFormula           仍使用旧公式的格子
     */
    @Override
    public void importStashData(JSONObject changeValue, JSONArray iterateAppendIndexArray, JSONArray appendToIndex, JSONArray removeIndexArray, JSONObject useOldFormula) {
        // Appends are counted per row, e.g. append positions pointing at rows 5, 5 and 9 give row
        // 5 twice and row 9 once, and each row is appended in one call. Deletions use column 0 of
        // each listed row. Values are parsed through the cell's NumberFormat when present, and
        // cells whose ResultFormula is marked in useOldFormula get the value as its result
        // instead. Relations are rebuilt and cells recalculated last; a failure outside the append
        // loop aborts the rest and is only logged.
        try {
            // 1. 收集追加按钮格子, 统计每行的追加次数
            Map<Integer, BCE_WRITE> writeMap = collectInsDelBtnCell(true);
            Map<Integer, Integer> appendTimeMap = new HashMap<Integer, Integer>(appendToIndex.length());
            for (int i = 0; i < appendToIndex.length(); i++) {
                // appendToIndex holds positions into iterateAppendIndexArray; the row index is
                // read through that indirection.
                int index = iterateAppendIndexArray.optInt(appendToIndex.optInt(i));
                if (appendTimeMap.containsKey(index)) {
                    appendTimeMap.put(index, appendTimeMap.get(index) + 1);
                } else {
                    appendTimeMap.put(index, 1);
                }
            }
            // 2. 按行追加
            for (Map.Entry<Integer, Integer> entry : appendTimeMap.entrySet()) {
                //循环追加
                try {
                    stashAppend(writeMap, entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    // 单行追加失败不影响其余操作
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
            // 3. 删除
            for (int i = 0; i < removeIndexArray.length(); i++) {
                simpleDeleteData(ColumnRow.valueOf(0, removeIndexArray.getInt(i)));
            }
            // 4. 给格子赋值
            Iterator iterator = changeValue.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = Utils.objectToString(iterator.next());
                value = changeValue.get(key);
                ColumnRow cr = ColumnRow.valueOf(key);
                //数字格式的格子按格式解析值
                try {
                    // Any failure here, such as a missing cell or unparseable text, is swallowed
                    // and the raw JSON value kept.
                    Style style = getCellElement(cr.column, cr.row).getStyle();
                    if (style != null && style.getFormat() != null && style.getFormat() instanceof NumberFormat) {
                        value = ((NumberFormat) style.getFormat()).parse(value.toString());
                    }
                } catch (Throwable e) {
                    //do nothing
                }
                Object cellValue = this.getCellValue(cr.column, cr.row);
                // Only formulas flagged in useOldFormula keep their formula; any other cell value
                // is overwritten.
                if (cellValue instanceof ResultFormula) {
                    if (useOldFormula.optBoolean(key)) {//仍然使用旧公式，把值作为计算结果
                        ((BaseFormula) cellValue).setResult(value);
                        ((ResultFormula) cellValue).setExecuted();
                        continue;
                    }
                }
                this.setCellValue(cr.column, cr.row, value);
            }
            // One more rebuild after the deletes and value changes, followed by a full
            // recalculation of the cell case.
            afterAppend(storeRelativeSheet(), false);
            recalculateCellCase();

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    /**
     * @param writeMap 行索引对应的追加按钮格子
     * @param index    行索引
     * @param times    追加的次数
     * @throws Exception
     */
    private void stashAppend(Map<Integer, BCE_WRITE> writeMap, int index, int times) throws Exception {
        // Uses the append button whose fix cell lies on the given row when one exists, otherwise
        // appends directly from column 0 of that row as a stash append; if the direct append
        // returns null nothing else runs. Both paths skip the rebuild, so it is done here once per
        // row.
        BCE_WRITE append_bce = writeMap.get(index);
        if (append_bce != null) {
            appendData(ColumnRow.valueOf(append_bce.getColumn(), append_bce.getRow()), false, times, true);
        } else if (simpleAppendData(ColumnRow.valueOf(0, index), false, times, false, true) == null) {
            return;
        }
        afterAppend(storeRelativeSheet(), false);
    }

    /**
     * Keys each button cell by the row of its fix cell; when several buttons share a row, the last
     * one met by the iterator wins. Every cell is cast to BCE_WRITE.
     */
    private Map<Integer, BCE_WRITE> collectInsDelBtnCell(boolean isInsertButton) {
        Map<Integer, BCE_WRITE> writeMap = new HashMap<Integer, BCE_WRITE>();
        Iterator it = this.cellIterator();
        while (it.hasNext()) {
            BCE_WRITE bce = (BCE_WRITE) it.next();
            Widget w = bce.getWidget();
            if (isInsertButton && w instanceof AppendRowButton) {
                AppendRowButton button = (AppendRowButton) w;
                ColumnRow fix_cell = button.getFixCell();
                writeMap.put(fix_cell.row, bce);
            } else if (!isInsertButton && w instanceof DeleteRowButton) {
                DeleteRowButton button = (DeleteRowButton) w;
                ColumnRow fix_cell = button.getFixCell();
                writeMap.put(fix_cell.row, bce);
            }
        }
        return writeMap;
    }



    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    /**
     * 缩放到适应纸张大小
     */
    @Override
    public void shrinkToFitPaper(Calculator calculator) {
        // Fitting to the paper is delegated to FitUtil with the given calculator.
        FitUtil.fitResultSheet(calculator, this);
    }

}
