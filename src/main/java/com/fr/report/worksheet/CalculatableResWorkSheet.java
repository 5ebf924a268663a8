/*
 * Recalculates a report sheet after one cell changes, using a per-sheet map from packed column/row
 * longs to FormulaRelation objects that record what each formula references and which cells depend
 * on it. recalculateCertainCell and fireCellValueChange build a Calculator holding the book, the
 * caller's parameters and a ReCalculateNameSpace. When a new value is a formula, its old
 * references are unlinked and it is evaluated while RecalRelationNameSpace records fresh two-way
 * links. makeCellList then clears and re-evaluates every transitive dependent. Cycle detection
 * works through a list of the cells currently being evaluated.
 */
package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.parser.DatasetFunctionCall;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.core.cell.FormulaRelation;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.core.cell.RangeUtils;
import com.fr.report.core.data.SEDataSetFunction;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.DeathCycleException;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.FRFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The WorkSheet can calculate when data changed.
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {
    /**
     * Returns the formula relation of given column/row.
     *
     * @param cv The column/row.
     * @return The formula relation of given point.
     */
    @Override
    public FormulaRelation getFormulaRelation(ColumnRow cv) {
        // A null position yields null instead of a lookup.
        if (cv == null) return null;
        return getFormulaRelation(cv.toLongValue());
    }

    /**
     * Returns the formula relation of given column/row.
     *
     * @param longCC 列行合成的long值
     * @return The formula relation of given point.
     */
    @Override
    public FormulaRelation getFormulaRelation(long longCC) {
        // The key is the value from ColumnRow.toLongValue. A position without a recorded relation
        // gives null.
        return (FormulaRelation) getRelationMap().get(longCC);
    }

    /**
     * Keys are packed column/row longs. Entries are read by the lookups above and created by
     * RecalRelationNameSpace.resolveCRR, both for a formula cell and for each cell it references.
     */
    protected abstract LongMap getRelationMap();

    /**
     * @return the current sheet index.
     */
    protected abstract int getCurrentSheetIndex();

    /**
     * RelationNameSpace uses this for sheet-qualified ranges, and any negative result makes such a
     * range resolve to null.
     */
    protected abstract int getReportIndexBySheetName(String sheetName);

    /**
     * dealWithNewValue calls this after any formula evaluation, while the cell still holds its
     * previous value and before the new one is stored.
     */
    protected abstract void dealWithValue4Recal(CellElement cellElement);

    /**
     * 返回ecreport的资源映射.
     *
     * @return 资源映射
     */
    public abstract ReportContext2 getSE();


    /**
     * 返回当前的计算环境, 没有资源映射时新建一个.
     *
     * @return 当前的计算环境.
     */
    public Calculator getCalculator() {
        // Without a context a freshly created calculator is returned, so nothing set on it is kept
        // by the sheet.
        ReportContext2 se = getSE();
        if (se == null) {
            return Calculator.createCalculator();
        } else {
            return se.getCalculator();
        }

    }

    /**
     * Returns null when there is no cell at cv, or when the cell holds a ResultFormula and newV is
     * a formula with the same content. Otherwise the result is the list of RelationElem entries
     * for every transitive dependent, plus the edited cell when newV is a formula.
     */
    @Override
    public List recalculateCertainCell(ColumnRow cv, Object newV, Map referencedParasMap) throws Exception {
        CellElement cellElement = this.getCellElement(cv.getColumn(), cv.getRow());
        FormulaRelation fr = getFormulaRelation(cv);
        int curSheetIndex = getCurrentSheetIndex();

        if (cellElement == null) {
            return null;
        }
        // Only a cell that currently holds a ResultFormula has references to unlink. Doing so
        // before the new value is evaluated keeps the old references from leaving the cell in
        // other cells' dependent lists.
        if (cellElement.getValue() instanceof ResultFormula) {
            ResultFormula resultFormula = (ResultFormula) cellElement.getValue();
            if ((newV instanceof BaseFormula) && cellFormulaNotChange(resultFormula, (BaseFormula) newV)) {
                return null;
            } else {
                refreshDependRelation(cellElement, fr, curSheetIndex);
            }
        }

        // The book goes in under both FineBook.KEY and TableDataSource.KEY. The same executing
        // list is given to the namespace and to dealWithNewValue/makeCellList, so cycle checks
        // during the edit and during the dependents see the same cells.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(FineBook.KEY, getBook());
        c.setAttribute(TableDataSource.KEY, getBook());
        c.pushNameSpace(ParameterMapNameSpace.create(referencedParasMap));
        List executing_cc_list = new ArrayList();
        ReCalculateNameSpace recalSpace = new ReCalculateNameSpace(curSheetIndex, executing_cc_list);
        c.pushNameSpace(recalSpace);

        // 当前单元格
        boolean hasFormula = dealWithNewValue(cellElement, newV, curSheetIndex, cv, c, executing_cc_list);

        return makeCellList(fr, cellElement, executing_cc_list, c, hasFormula, curSheetIndex, recalSpace);
    }

    /**
     * A ResultFormula is compared by transfer content on both sides. Any other formula's plain
     * content is compared with the old transfer content.
     */
    private boolean cellFormulaNotChange(ResultFormula resultFormula, FormulaProvider newF) {
        if (newF instanceof ResultFormula) {
            return ComparatorUtils.equals(resultFormula.getTransferContent(), ((ResultFormula) newF).getTransferContent());
        }
        return ComparatorUtils.equals(resultFormula.getTransferContent(), newF.getContent());
    }

    /**
     * 不修改某一个点的值, 重新计算依赖于它的单元格.
     *
     * @param cc The column and row that point to the cell.
     * @return result list
     * @throws Exception
     */
    public List fireCellValueChange(ColumnRow cc, Map referencedParasMap) throws Exception {
        // Builds the same calculator as recalculateCertainCell but leaves the cell's value and
        // references untouched. cellElement may be null here, because makeCellList uses it only
        // when hasFormula is true, which it never is in this method.
        CellElement cellElement = getCellElement(cc.getColumn(), cc.getRow());
        FormulaRelation fr = getFormulaRelation(cc);
        int curSheetIndex = getCurrentSheetIndex();

        Calculator c = Calculator.createCalculator();
        c.setAttribute(FineBook.KEY, getBook());
        c.setAttribute(TableDataSource.KEY, getBook());
        c.pushNameSpace(ParameterMapNameSpace.create(referencedParasMap));
        List executing_cc_list1 = new ArrayList();
        ReCalculateNameSpace recalSpace = new ReCalculateNameSpace(curSheetIndex, executing_cc_list1);
        boolean hasFormula = false;
        c.pushNameSpace(recalSpace);
        return makeCellList(fr, cellElement, new ArrayList(), c, hasFormula, curSheetIndex, recalSpace);
    }

    // 把当前单元格从其引用的单元格的依赖列表中移除, 然后清空自身的引用集
    private void refreshDependRelation(CellElement cellElement, FormulaRelation fr, int cur_sheet_index) {
        // No relation, or no references, means there is nothing to unlink.
        if (fr == null) return;
        Set fr_set = fr.getReferences();
        if (fr_set == null) return;
        // List.remove below matches by equality against the entries that resolveCRR added with
        // addDependent for this sheet index and cell.
        RelationElem regionRE = new RelationElem(cur_sheet_index, cellElement);

        Iterator it = fr_set.iterator();
        while (it.hasNext()) {
            RelationElem re = (RelationElem) it.next();
            // Assumes every referenced sheet is a CalculatableReport that already has a relation
            // for the referenced cell; otherwise the cast or getDependents fails.
            CalculatableReport cells = (CalculatableReport) getBook().getReport(re.getSheetIndex());
            // The relation is read from the referenced cell's own sheet, because references may
            // cross sheets.
            FormulaRelation wfr = cells.getFormulaRelation(ColumnRow.toLongValue(re.getCell().getColumn(), re.getCell().getRow()));
            wfr.getDependents().remove(regionRE);
        }

        // Clearing the set lets the next evaluation of this cell rebuild its references from
        // scratch in the same FormulaRelation object.
        fr.clearReferences();
    }

    /**
     * 若新值是公式, 则计算并设置其结果, 然后把新值设给单元格
     *
     * @param cellElement 单元格
     * @param value       值内容
     * @return 新值是否是公式
     */
    private boolean dealWithNewValue(CellElement cellElement, Object value, int cur_sheet_index, ColumnRow cc, Calculator c, List executingCcList) throws Exception {
        // While the formula is evaluated, RecalRelationNameSpace is on the stack so that every
        // range it touches is linked to cc. The namespace is removed in finally, even when
        // evaluation throws. The cell sits in the executing list during evaluation so the cycle
        // check in ReCalculateNameSpace can see it.
        boolean hasFormula = false;
        if (value instanceof FormulaProvider) {
            FormulaProvider fp = (FormulaProvider) value;
            RecalRelationNameSpace relationSpace = new RecalRelationNameSpace(cur_sheet_index, cc, cellElement);
            c.pushNameSpace(relationSpace);
            executingCcList.add(cellElement);
            Object tmpObj;
            try {
                // The result is stored on the formula object itself. The cell's value then becomes
                // the formula, not its result.
                tmpObj = fp.evalValue(c);
                fp.setResult(tmpObj);
            } finally {
                c.removeNameSpace(relationSpace);

            }
            executingCcList.remove(cellElement);
            hasFormula = true;
        }
        dealWithValue4Recal(cellElement);
        // An Attachment is stored as an FRFile built from its type, filename and bytes.
        if (value instanceof Attachment) {
            Attachment att = (Attachment) value;
            value = new FRFile(att.getType(), att.getFilename(), att.getBytes());
        }
        cellElement.setValue(value);
        return hasFormula;
    }

    //根据依赖图, 做各个元素是否依赖自身的判断
    private List makeCellList(FormulaRelation fr, CellElement cellElement, List executingCcList, Calculator c, boolean hasFormula, int cur_sheet_index, ReCalculateNameSpace recalSpace)
            throws Exception {
        // Dependents are gathered and their results cleared first, then evaluated in gathered
        // order. Example: with B1 = A1+1, C1 = B1*2 and A1 edited, the list is [B1, C1]. B1 is
        // evaluated first, then C1 reads B1's fresh result. If C1 came first, ReCalculateNameSpace
        // would evaluate B1 on demand, and B1 would then be skipped because its result is no
        // longer null.
        List affectedCellList = new ArrayList();

        // 把依赖单元格的ResultFormula结果置空, 并收集到affectedCellList中
        clearFormulaResult(fr, affectedCellList);

        int listSize = affectedCellList.size();
        for (int i = 0; i < listSize; i++) {
            RelationElem dependRE = (RelationElem) affectedCellList.get(i);
            CellElement curCE = dependRE.getCell();
            Object curVal = curCE.getValue();
            boolean writeRelated = isWriteRelated(curCE);
            ResultFormula curRF = initResultFormula(curCE, curVal, writeRelated);
            //若有待算的公式，则直接进行表达式计算
            if (curRF != null && curRF.getResult() == null) {
                //若列表中已存过该单元格，则说明发生了死循环
                if (executingCcList.contains(curCE)) {
                    // The repeated cell is appended so that the exception message shows the cycle
                    // closing on it.
                    executingCcList.add(curCE);
                    throw new DeathCycleException(c, "Death cycle exists when calculate cells: " + executingCcList);
                }
                //将此单元格设入死循环检测列表中
                executingCcList.add(curCE);

                //将计算所用的Sheet修改为待算单元格所在表
                recalSpace.cur_sheet_index = dependRE.getSheetIndex();
                // The namespace's sheet index has just been switched, so unqualified ranges in
                // this dependent's formula resolve on the dependent's own sheet. The index is not
                // restored after the loop, and each iteration sets it again.
                Object tmpObj = curRF.evalTransferValue(c);
                curRF.setResult(tmpObj);
                // Write cells also get their original-value marker, their array-formula value and
                // their present value updated from the new result.
                if (writeRelated) {
                    handleWriteRelated(c, (WriteCellElement) curCE, tmpObj);
                }

                //从死循环检测列表中删除此单元格
                executingCcList.remove(curCE);
            }
        }

        //把最初设置的点加入到引用列表中，以显示“依赖于本单元格的单元格”
        if (hasFormula) {
            affectedCellList.add(new RelationElem(cur_sheet_index, cellElement));

        }

        // Each dependent appears at most once, because clearFormulaResult skips entries already in
        // the list.
        return affectedCellList;
    }

    private boolean isWriteRelated(CellElement curCE) {
        return curCE instanceof WriteCellElement;
    }

    /**
     * An INIT_NULL marker becomes INIT_NOT_NULL once a result exists. A cell with an array formula
     * has its value replaced by the result, and the present value is recomputed.
     */
    private void handleWriteRelated(Calculator c, WriteCellElement wce, Object tmpObj) {
        if (wce.getOriValue() == Constants.INIT_NULL) {
            wce.setOriValue(Constants.INIT_NOT_NULL);
        }
        if (wce.getArrayFormula() != null) {
            wce.setValue(tmpObj);
        }
        reCalPresent(c, tmpObj, wce);
    }

    /**
     * For write cells the array formula takes precedence over the cell value. A null result means
     * there is no formula to re-evaluate, so makeCellList skips the cell.
     */
    private ResultFormula initResultFormula(CellElement curCE, Object curVal, boolean writeRelated) {
        ResultFormula result = null;
        if (writeRelated) {
            WriteCellElement wce = (WriteCellElement) curCE;
            FormulaProvider af = wce.getArrayFormula();
            if (af != null) {
                result = (ResultFormula) af;
            }
        }
        return initResultFormula(result, curVal);
    }

    private ResultFormula initResultFormula(ResultFormula rf, Object curVal) {
        if (rf == null && curVal instanceof ResultFormula) {
            rf = (ResultFormula) curVal;
        }
        return rf;
    }


    /**
     * Without a Present the present value is left as it was.
     */
    private void reCalPresent(Calculator c, Object tmpObj, WriteCellElement writeCellElement) {
        Present present = writeCellElement.getPresent();
        if (present == null) {
            return;
        }
        writeCellElement.setPresentValue(present.present(tmpObj, c));
    }


    //清除所有依赖单元格中ResultFormula计算出来的result
    private void clearFormulaResult(FormulaRelation fr, List affectedCellList) {
        // Depth-first walk over dependents across sheets. Example: B1 and C1 depend on A1, and C1
        // also depends on B1. From A1, B1 is added, the walk recurses into B1 and adds C1, and
        // back at A1, C1 is already present and skipped, giving [B1, C1]. The contains check also
        // ends the walk on cyclic links.
        if (fr == null) return;
        List dependList = fr.getDependents();
        if (dependList == null) return;
        for (int i = 0, n = dependList.size(); i < n; i++) {
            RelationElem dependRE = (RelationElem) dependList.get(i);
            if (!affectedCellList.contains(dependRE)) {
                affectedCellList.add(dependRE);
                CellElement curCE = dependRE.getCell();
                trySetWriteFArrayResultNull(curCE);
                trySetResultNull(curCE);
                // The dependent's relation is read on its own sheet. A null relation ends this
                // branch at the check above.
                FormulaRelation dfr = ((CalculatableReport) getBook().getReport(dependRE.getSheetIndex())).getFormulaRelation(ColumnRow.toLongValue(curCE.getColumn(), curCE.getRow()));
                clearFormulaResult(dfr, affectedCellList);
            }
        }
    }

    private void trySetResultNull(CellElement curCE) {
        if (curCE.getValue() instanceof ResultFormula) {
            ResultFormula cellValue = (ResultFormula) curCE.getValue();
            cellValue.setResult(null);
        }
    }

    /**
     * Only an array formula that is a ResultFormula has a result to clear.
     */
    private void trySetWriteFArrayResultNull(CellElement curCE) {
        if (isWriteRelated(curCE)) {
            WriteCellElement wce = (WriteCellElement) curCE;
            FormulaProvider af = wce.getArrayFormula();
            if (af instanceof ResultFormula) {
                ((ResultFormula) af).setResult(null);
            }
        }
    }

    /**
     * 继承自RelationNameSpace, 计算公式时记录单元格之间的引用与依赖关系
     */
    protected class RecalRelationNameSpace extends RelationNameSpace {
        //当前位置
        private ColumnRow cur_cr;
        /**
         * Obtained or created on the first resolved range and then reused for every later range of
         * the same evaluation.
         */
        private FormulaRelation fr = null;
        private CellElement cur_ce = null;

        /**
         * Position and cell start unset and are supplied by setCurCR and setCurCE. resolveCRR
         * creates the relation only once a position is set.
         */
        public RecalRelationNameSpace(int sheetIndex) {
            super(sheetIndex);
        }

        private RecalRelationNameSpace(int sheetIndex, ColumnRow cr, CellElement cellElement) {
            super(sheetIndex);
            this.cur_cr = cr;
            this.cur_ce = cellElement;

        }

        public void setCurCR(ColumnRow cur_cr) {
            this.cur_cr = cur_cr;
        }

        public void setCurCE(CellElement cur_ce) {
            this.cur_ce = cur_ce;
        }

        /**
         * Only records relations. It returns null for every range, so it supplies no cell values.
         */
        @Override
        protected Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider stack) {
            if (crr == null) {
                return null;
            }

            if (fr == null && cur_cr != null) {
                /*这里的cur_cr是当前的cr, 所以可以获取fr*/
                long currentLongCC = this.cur_cr.toLongValue();
                this.fr = getFormulaRelation(currentLongCC);
                if (this.fr == null) {
                    this.fr = new FormulaRelation();
                    getRelationMap().put(currentLongCC, this.fr);
                }

            }

            // A first bound of Integer.MAX_VALUE is treated as an empty range, and nothing is
            // recorded for it.
            int[] rct = RangeUtils.rangeToBounds(crr);
            if (rct[0] == Integer.MAX_VALUE) return null;

            ECReport book = (ECReport) getBook().getReport(sheetIndex);
            //所有与给定区域相交的元素
            Iterator iter = book.intersect(rct[0], rct[1], rct[2], rct[3]);

            // The referenced sheet's relation map is used, not this sheet's, so dependents are
            // stored where the referenced cell lives.
            CalculatableResWorkSheet cellWS = (CalculatableResWorkSheet) book;
            LongMap tr_map = cellWS.getRelationMap();
            while (iter.hasNext()) {
                CellElement ce = (CellElement) iter.next();

                // Cells that do not exist are neither referenced nor given dependents.
                if (!ce.isExist()) {
                    continue;
                }

                // These two calls build the two-way link that refreshDependRelation later undoes:
                // a reference on the formula cell and a dependent on each referenced cell, tagged
                // with this namespace's sheet index.
                this.fr.addReference(ce, sheetIndex);

                long longCC = ColumnRow.toLongValue(ce.getColumn(), ce.getRow());
                FormulaRelation tmp_fr = (FormulaRelation) tr_map.get(longCC);
                if (tmp_fr == null) {
                    tmp_fr = new FormulaRelation();
                    tr_map.put(longCC, tmp_fr);
                }
                //把自己加入依赖列表
                tmp_fr.addDependent(this.cur_ce, cur_sheet_index);
            }

            return null;
        }
    }


    /**
     * 重计算单元格时用的NameSpace
     */
    private class ReCalculateNameSpace extends RelationNameSpace {
        //死循环检测用的正在计算的单元格列表
        private List executing_cc_list = null;

        private ReCalculateNameSpace(int sheetIndex, List executing_cc_list) {
            super(sheetIndex);
            this.executing_cc_list = executing_cc_list;
        }

        /**
         * An empty range gives Primitive.NULL, a single cell gives its value, and several cells
         * give an FArray in intersect order. For example, A1:A3 holding 1, 2, 3 yields an FArray
         * of the three values, and a single null value also becomes Primitive.NULL.
         */
        @Override
        protected Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider stack) {
            if (crr == null) {
                return null;
            }
            int[] rct = RangeUtils.rangeToBounds(crr);
            if (rct[0] == Integer.MAX_VALUE) return null;
            ECReport book = (ECReport) getBook().getReport(sheetIndex);
            //所有与给定区域相交的元素
            Iterator iter = book.intersect(rct[0], rct[1], rct[2], rct[3]);

            List l = new ArrayList();
            resolveByCell(iter, stack, sheetIndex, l);

            Object obj = null;
            if (l.isEmpty()) {
                obj = Primitive.NULL;
            } else if (l.size() == 1) {
                obj = l.get(0);
            } else {
                obj = new FArray(l);
            }
            return obj == null ? Primitive.NULL : obj;

        }

        /**
         * The parameter cur_sheet_index is the referenced sheet and shadows the field. A formula
         * whose result was cleared is evaluated on demand on that sheet, and the field is restored
         * afterwards.
         */
        private void resolveByCell(Iterator iter, CalculatorProvider stack, int cur_sheet_index, List l) {
            while (iter.hasNext()) {
                CellElement ce = (CellElement) iter.next();

                if (!ce.isExist()) {
                    continue;
                }
                Object value = ce.getValue();
                if (value instanceof ResultFormula) {
                    ResultFormula cc_rf = (ResultFormula) value;

                    if (cc_rf.getResult() == null) {
                        //********重公式校验部分开始********
                        //若列表中已存过该单元格，则说明发生了死循环
                        if (executing_cc_list.contains(ce)) {
                            executing_cc_list.add(ce);
                            throw new DeathCycleException(stack, "Death cycle exists when calculate cells: " + executing_cc_list);
                        }

                        //将此点设入死循环检测列表中
                        executing_cc_list.add(ce);
                        //********重公式校验部分结束********
                        int tmp_sheet_index = this.cur_sheet_index;
                        //切换到单元格所在的表进行计算
                        this.cur_sheet_index = cur_sheet_index;

                        try {
                            // An evaluation error is logged and rethrown as a RuntimeException
                            // that carries only the message.
                            Object result = stack.evalValue(cc_rf.getTransferContent());
                            cc_rf.setResult(result);
                        } catch (UtilEvalError e) {
                            FineLoggerFactory.getLogger().error(e.getMessage(), e);
                            throw new RuntimeException(e.getMessage());
                        }
                        //********重公式校验部分开始********
                        executing_cc_list.remove(ce);
                        //********重公式校验部分结束********
                        this.cur_sheet_index = tmp_sheet_index;

                    }
                    //赋值
                    l.add(cc_rf.getResult());
                } else {
                    // Non-formula values, including null, are added as they are.
                    l.add(value);
                }
            }
        }
    }

    /**
     * 解析公式中单元格引用的NameSpace
     */
    private abstract class RelationNameSpace extends AbstractNameSpace {
        /**
         * Mutable because makeCellList and resolveByCell switch it to steer unqualified references
         * to the sheet being evaluated.
         */
        protected int cur_sheet_index;

        protected RelationNameSpace(int cur_sheet_index) {
            this.cur_sheet_index = cur_sheet_index;
        }

        /**
         * Handles plain ranges on the current sheet, ranges qualified by sheet name, and dataset
         * function calls through the current sheet's context. Anything else, an unknown sheet
         * name, or a sheet without a context gives null.
         */
        @Override
        public Object getVariable(Object obj, CalculatorProvider stack) {
            //普通的ColumnRowRange
            if (obj instanceof ColumnRowRange) {
                return resolveCRR(cur_sheet_index, (ColumnRowRange) obj, stack);
            }
            //带有表名的ColumnRowRange
            else if (obj instanceof SheetIntervalLiteral) {
                SheetIntervalLiteral literal = (SheetIntervalLiteral) obj;
                if ((Object) literal.getSheetAtom() instanceof ColumnRowRange) {
                    int sheetListPosition = getReportIndexBySheetName(literal.getSheetName());
                    if (sheetListPosition > -1) {
                        return resolveCRR(sheetListPosition, (ColumnRowRange) (Object) literal.getSheetAtom(), stack);
                    }
                }
            } else if (obj instanceof DatasetFunctionCall) {
                ECReport report = (ECReport) getBook().getReport(cur_sheet_index);
                if (report instanceof CalculatableResWorkSheet) {
                    ReportContext2 tableProvider = ((CalculatableResWorkSheet) report).getSE();
                    if (tableProvider != null) {
                        SEDataSetFunction se_dataset = new SEDataSetFunction(tableProvider);
                        Object o = se_dataset.resolveDatasetFunction((DatasetFunctionCall) obj);
                        if(o == null) {
                            //没有结果时在当前表的计算环境中再解析一次
                            return resolveWithCurrentSheet(tableProvider, se_dataset, obj);
                        }
                        return o;
                    }
                }
            }
            return null;
        }

        /**
         * This namespace is pushed onto the context's current calculator only for the retry and is
         * removed afterwards.
         */
        private Object resolveWithCurrentSheet(ReportContext2 tableProvider, SEDataSetFunction se_dataset, Object obj) {
            Calculator calculator = tableProvider.getCurrentCalculator();
            calculator.pushNameSpace(this);
            Object o = se_dataset.resolveDatasetFunction((DatasetFunctionCall) obj);
            calculator.removeNameSpace(this);

            return o;
        }

        protected abstract Object resolveCRR(int sheetIndex, ColumnRowRange crr, CalculatorProvider stack);
    }
}
