package com.fr.report.core.cell;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.core.KV;
import com.fr.cache.list.IntList;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.FArray;
import com.fr.general.PageCalObj;
import com.fr.general.PageCalRelationRuntimeException;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.RichChar;
import com.fr.report.cell.cellattr.core.RichText;
import com.fr.report.cell.cellattr.core.SubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.cell.form.FormElementCaseExecutor;
import com.fr.report.core.sheet.SheetExecutor;
import com.fr.report.xml.Calculable;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ListSet;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.collections.map.LongMap;
import com.fr.stable.script.CalculatorKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.report.cell.CellHelper;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.ConditionGroup;
import com.fr.report.cell.cellattr.core.group.CustomGrouper;
import com.fr.report.cell.cellattr.highlight.AbstractHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.core.sheet.SequenceExecutor;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.restriction.ReportRestrictionScene;
import com.fr.restriction.RestrictionDealer;
import com.fr.restriction.Restrictions;
import com.fr.restriction.dimension.Dimension;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.script.Atom;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowLocation;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Node;
import com.fr.web.core.SessionHelper;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.CellProvider;
import com.fr.data.impl.RowsDataModel;
import com.fr.form.ui.TextEditor;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataColumn;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.cellattr.core.attribute.WriteCellElementAttribute;
import com.fr.report.core.sheet.FamilyMemberAction;
import com.fr.report.core.sheet.SheetSequenceExecutor;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.script.CRAddress;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.LocationDim;
import com.fr.base.DynamicUnitList;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.result.WebChartType;
import com.fr.base.present.Present;
import com.fr.data.TableDataSource;
import com.fr.report.ReportHelper;
import com.fr.report.cell.Cell;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cellcase.SheetExecutorCellCase;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.FormElementCase;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.write.cal.WB;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import java.awt.Point;
import java.util.NoSuchElementException;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Group;
import com.fr.data.impl.GroupColumnMap;
import com.fr.data.impl.GroupList;
import com.fr.data.impl.Grouper;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.FocusPolicy;
import com.fr.intelli.record.Original;
import com.fr.locale.InterProviderFactory;
import com.fr.performance.PerformanceManager;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.privilege.finegrain.FloatPrivilegeControl;
import com.fr.privilege.finegrain.PrivilegeControl;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.core.block.BlockSequenceExecutor;
import com.fr.report.fun.CellValueProvider;
import com.fr.report.util.PrivilegeHelper;
import com.fr.restriction.MemoryAlarmException;
import com.fr.stable.DeathCycleException;
import com.fr.stable.monitor.MemoryHelper;
import com.fr.stable.script.Expression;
import antlr.ANTLRException;
import com.fr.base.headerfooter.FormulaHFElement;
import com.fr.base.headerfooter.HFElement;
import com.fr.base.headerfooter.ImageHFElement;
import com.fr.form.ui.Widget;
import com.fr.js.NameJavaScriptGroup;
import com.fr.main.impl.WorkBook;
import com.fr.page.ReportHFProvider;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.OptionalAttribute;
import com.fr.report.cell.cellattr.core.attribute.SharedOptionalAttribute;
import com.fr.report.core.reserve.ExecuteParameterMapNameSpace;
import com.fr.report.stable.WorkSheetAttr;
import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import com.fr.base.CustomConfig;
import com.fr.base.chart.result.CompatiblePara;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.form.FormElementCaseProvider;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.ResultECReport;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.data.util.function.CurrentContextDataSetFunction;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.finegrain.WorkSheetPrivilegeControl;
import com.fr.report.BEBSingleRowJobProvider;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.report.core.SheetUtils;
import com.fr.report.stable.fun.SpecificOperator;
import com.fr.stable.fun.DataSourcePoolProcessor;
import com.fr.util.ParameterApplyHelper;
import com.fr.web.core.AccessContext;

public class ReportContext2 extends SheetExecutor {

    private int currentIndex;
    private BoxElementBlock[][] cellGrid;
    private BaseElementFactory boxFactory;

    private FormElementCaseExecutor bookContext;

    private LongMap cellIndexMap = new LongMap();


    private static final CalculatorKey BE_CC_SET_KEY;

    public static final CalculatorKey BE_CC_ROWS_MAP;

    /**
     * Evaluates the parameters and returns the data model of the data source,
     * reusing an already loaded model for the same name and parameter values.
     */
    private DataModel loadDataModel(String dsName, Parameter[] ps) {
        DataModel dataModel = null;
        Map pts = new HashMap();
        for (int i = 0, len = ps.length; i < len; i++) {
            Object created = ps[i].getValue();
            if (created instanceof FormulaProvider) {
                FormulaProvider f = (FormulaProvider) created;
                if (!f.isEmpty()) {
                    try {
                        created = f.evalValue(calculator);
                    } catch (UtilEvalError ex) {
                        FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                    }
                }
            }
            pts.put(ps[i].getName(), created);
        }
        // The cache key combines the source name with the evaluated parameter values. If a
        // parameter fails to evaluate, the formula object itself stays in as the value.
        String hash = new DsDynamicParamsKey(dsName, pts).toString();
        if (liveDataModelMap.containsKey(hash)) {
            dataModel = liveDataModelMap.get(hash);
        } else {
            dataModel = __us_name2New_ResultSet(dsName, pts);
            // A null model is stored too, which is why the lookup uses containsKey rather than a
            // null check on get.
            liveDataModelMap.put(hash, dataModel);
        }

        return dataModel;
    }

    public DataModel cc_be_source_resultset(CellBoxElement e, String beName) {
        if (e == null || beName == null)
            return null;


        // Walks up the chain of left and up parents, recursing through getBeDataModel, until a
        // parent bound to beName is found.
        DataModel left = getBeDataModel((ResultCellElement2) e.leftPE, beName);
        DataModel up = getBeDataModel((ResultCellElement2) e.upPE, beName);

        if (left == null && up == null)
            return null;
        if (left == null)
            return up;
        if (up == null)
            return left;

        // both parents have a model: the expand direction decides
        if (e.get_ce_from().getCellExpandAttr() != null) {
            if (e.get_ce_from().getCellExpandAttr().getDirection() == 0) {
                return left;
            }
            if (e.get_ce_from().getCellExpandAttr().getDirection() == 1) {
                return up;
            }
        }

        // Reached when both parents have a model but there is no expand attribute, or its
        // direction is neither 0 nor 1.
        return null;
    }

    private DataModel getBeDataModel(ResultCellElement2 e, String beName) {

        if (e == null || beName == null)
            return null;

        // Only row-extending parents can carry a data model. Any other parent ends the search on
        // that side.
        if (!(e instanceof RowsExtendable))
            return null;

        if (e.getBeFrom().getBEName() != null && e.getBeFrom().getBEName().equals(beName))
            return e.getBeFrom().getSourceDataModel();
        else {
            return cc_be_source_resultset(e.getBeFrom(), beName);
        }
    }

    @Override
    public Calculator getCurrentCalculator() {
        return this.calculator;
    }


    public Calculator getCalculator() {
        return this.calculator;
    }


    private int[] getRowIndexes(CellBoxElement e, DataModel dataModel, DSColumn dsc) {

        // The result is never null. A missing model, a failed row count or a null from
        // cc_be_source all yield an empty array.
        if (dataModel == null) {
            return new int[0];
        }
        int[] rowIndexes = new int[0];

        if (dsc.isReselect()) {
            // reselect: take all rows of the data model
            try {
                rowIndexes = IntList.getRangeFromCache(dataModel.getRowCount());
            } catch (TableDataException e1) {
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                rowIndexes = new int[0];
            }

        } else {
            rowIndexes = cc_be_source(e, dataModel);
        }

        if (rowIndexes == null) {
            rowIndexes = new int[0];
        }
        return rowIndexes;
    }

    protected List<ResultCellElement2> dealWithBENormal(CellBoxElement e, Object value) {

        if (value instanceof FormulaProvider) {

            value = evalBEFormula(e, (FormulaProvider) value);
        } else if (value instanceof RichText) {
            value = renderRichText((RichText) value, calculator);
        } else {
            if (value instanceof Calculable) {
                value = ((Calculable) value).result(calculator);
            }
        }

        return getOperator().dealWithBENormal(e, value, boxFactory, BE_CC_ROWS_MAP);
    }

    private String renderRichText(RichText rt, Calculator calculator) {
        StringBuffer sb = new StringBuffer();

        Iterator iterator = rt.charIterator();
        // Each character is rendered as a template on its own, and the pieces are joined in order.
        while (iterator.hasNext()) {
            sb.append(TemplateUtils.renderExtendTpl(calculator, ((RichChar) iterator.next()).toString()));
        }

        return sb.toString();
    }

    private Object evalBEFormula(CellBoxElement e, FormulaProvider provider) {
        Object ret = null;
        try {
            // The locator must point at this cell's origin before evaluating, so that relative
            // references in the formula resolve from this cell.
            calculator.getLocator().updateOriginal(e.getColumnRowFrom());
            ret = provider.evalValue(calculator);
        } catch (PageCalRelationRuntimeException relationEx) {
            // A page-relation failure becomes the MARK placeholder instead of an error. That
            // placeholder is among the results isFormulaReserved treats as reserved.
            ret = PageCalObj.MARK;
        } catch (UtilEvalError ex) {
            String message = "error happens at calculating formula\n"
                    + "cell is " + e.get_ce_from() + "\n"
                    + "formula expression is " + provider.getContent() + "\n"
                    + "error message is " + ex.getMessage();
            // On other evaluation errors ret stays null and is still handed to dealWithBEFormula.
            FineLoggerFactory.getLogger().error(message);
        }

        return getOperator().dealWithBEFormula(ret, e, provider);
    }

    private boolean isFormulaReserved(FormulaProvider c, Object result) {
        return c.isReserveInResult() || c.isReserveOnWriteOrAnaly() || result == PageCalObj.MARK;
    }

    protected List<ResultCellElement2> dealWithSubReport(CellBoxElement e, SubReport subReport) {
        if (subReport == null) {
            return null;
        }

        //子报表
        CalculatorMap subMap = CalculatorMap.createEmptyMap();
        KV[] evalKV = subReport.getParameterKVS();
        for (int i = 0, len = ArrayUtils.getLength(evalKV); i < len; i++) {
            KV kv = evalKV[i];

            String key = kv.getKey();
            Object v = kv.getValue();
            if (v instanceof FormulaProvider) {
                FormulaProvider c = (FormulaProvider) v;
                try {
                    v = c.evalValue(calculator);
                } catch (UtilEvalError ex) {
                    String message = "error happens at calculating formula\n"
                            + "cell is " + e.get_ce_from() + "\n"
                            + "formula expression is " + c.getContent() + "\n"
                            + "error message is " + ex.getMessage();
                    // Unlike the data-source parameters in loadDataModel, a failing subreport
                    // parameter aborts the whole calculation.
                    throw new RuntimeException(message, ex);
                }
            }

            subMap.put(key, v);
        }
        if (subReport.isExtendOwnerParameters()) {
            Set items = parameterMap.entrySet();
            for (Iterator iter = items.iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                // The subreport's own parameters take precedence over the inherited owner
                // parameters with the same name.
                boolean main = subMap.containsKey(entry.getKey());
                if (!main) {
                    subMap.put(entry.getKey(), entry.getValue());
                }

            }
        }
        ResultSubReport rs = subReport.execute(subMap);

        Map rowMap = (Map) calculator.getAttribute(BE_CC_ROWS_MAP);
        List list = new ArrayList();
        // The row indexes come from the BE_CC_ROWS_MAP attribute under this cell, so the cell must
        // already be registered there. The subreport always yields exactly one extended box.
        list.add(boxFactory.createBoxCEExtend((int[]) rowMap.get(e), rs, e));
        return list;
    }

    @Override
    public boolean checkAllBoxCE(FArray boxTable) {

        // The result is false if any element is not a list. It is true only when at least one
        // ResultCellElement2 is found, so an empty table gives false.
        int cnt = 0;

        for (int i = 0, len = boxTable.length(); i < len; i++) {
            if (!(boxTable.elementAt(i) instanceof List)) {
                return false;
            }
            List li = (List) boxTable.elementAt(i);

            for (int j = 0, len1 = li.size(); j < len1; j++) {

                if (li.get(j) instanceof ResultCellElement2) {
                    cnt++;
                }
            }
        }
        return cnt != 0;
    }


    @Override
    public Object[][] boxCE2Array2D(FArray boxTable) {

        List<List> lists = new ArrayList<List>();

        IntList rowList = new IntList();
        IntList columnList = new IntList();

        // The casts rely on every element being a list of ResultCellElement2, which is what
        // checkAllBoxCE verifies.
        for (int i = 0, len = boxTable.length(); i < len; i++) {

            List li = (List) boxTable.elementAt(i);

            lists.add(li);

            for (int j = 0, len1 = li.size(); j < len1; j++) {

                ResultCellElement2 re = (ResultCellElement2) li.get(j);

                if (!rowList.contain(re.getRow())) {
                    rowList.add(re.getRow());
                }
                if (!columnList.contain(re.getColumn())) {
                    columnList.add(re.getColumn());
                }
            }
        }

        // Rows and columns are de-duplicated and then sorted, so matrix positions follow sheet
        // order. Example: rows 5, 2, 5 give rowList [2, 5], and a cell in row 5 lands in matrix
        // row 1.
        Object[][] boxValues = new Object[rowList.size()][columnList.size()];

        rowList.sort();

        columnList.sort();

        for (List li : lists) {
            for (int j = 0; j < li.size(); j++) {

                ResultCellElement2 re = (ResultCellElement2) li.get(j);

                // Primitive values leave their matrix slot null.
                if (re.getValue() instanceof Primitive) {
                    continue;
                }
                int row = re.getRow();
                int column = re.getColumn();
                int rowIndex = rowList.indexOf(row);
                int columnIndex = columnList.indexOf(column);

                boxValues[rowIndex][columnIndex] = dealChartValueFormula(re.getValue());
            }
        }
        return boxValues;
    }

    @Override
    public Object[][] boxCE2Array2D4List(BoxCEProvider[] boxCes, BoxCEProvider[] rowTagCes,
                                         BoxCEProvider[] seriesTagCes, BoxCEProvider[] rowCes,
                                         BoxCEProvider[] valueCes, final List boxValues,
                                         final List valueSeries, final List boxSeries) {
        // boxValues is an output list, emptied and refilled on every call.
        boxValues.clear();

        ArrayList<Object> rowValue = new ArrayList<Object>();
        ArrayList<Object> valueSeriesValue = new ArrayList<Object>();
        ArrayList<Object> seriesValue = new ArrayList<Object>();

        ListSet rowSV = new ListSet();
        ListSet valueSeriesSV = new ListSet();
        ListSet seriesSV = new ListSet();
        List<Object> rowTagl = new ArrayList<Object>();
        ListSet seriesTagl = new ListSet();

        int rowIndex = 0;
        int seriesIndex = 0;
        int valueIndex = 0;
        int rowTagIndex = 0;

        // Later passes clear rowTagl first, so it ends up with the labels of the last pass only.
        // seriesTagl keeps the distinct labels of every pass and becomes the matrix rows.
        collectParallelValues(boxCes, rowCes, valueCes, rowValue, rowSV, rowTagl, seriesTagl, rowIndex, rowTagIndex);
        if (!valueSeries.isEmpty()) {
            rowTagl.clear();
            collectParallelValues(rowTagCes, rowCes, valueCes, valueSeriesValue, valueSeriesSV, rowTagl, seriesTagl, seriesIndex, rowTagIndex);
        }
        if (!boxSeries.isEmpty()) {
            rowTagl.clear();
            collectParallelValues(seriesTagCes, rowCes, valueCes, seriesValue, seriesSV, rowTagl, seriesTagl, valueIndex, rowTagIndex);
        }

        List<Object> seriesLabels = new ArrayList<Object>(seriesTagl);
        List<Object> valueLabels = new ArrayList<Object>();
        if (valueSeries.isEmpty()) {
            boxValues.addAll(rowValue);
            valueLabels.addAll(rowSV);
        } else {
            // One label slot per (row, value series, box series) combination, with row labels
            // cycling fastest. Example: 3 distinct rows, 2 value series and no box series give 6
            // slots, r0 r1 r2 r0 r1 r2. When rowSV is empty, len is 0, so the modulo is never
            // reached.
            int len = rowSV.size() * valueSeries.size() * (boxSeries.isEmpty() ? 1 : boxSeries.size());
            for (int i = 0; i < len; i++) {
                valueLabels.add(rowSV.get(i % rowSV.size()));
                boxValues.add(rowSV.get(i % rowSV.size()));
            }
        }
        return fillMatrixByIndex(valueCes, rowSV, valueSeries, boxSeries, rowValue, valueSeriesValue, seriesValue, rowTagl, seriesLabels, valueLabels);
    }

    private void collectParallelValues(BoxCEProvider[] boxCes, BoxCEProvider[] rowCes, BoxCEProvider[] valueCes,
                                       List values, ListSet valueSet, List labels, ListSet labelSet, int valueIndex,
                                       int labelIndex) {
        // The index parameters are copies, so advancing them does not move the caller's counters.
        // A value is recorded only when both cursors are still in range, which keeps values and
        // labels the same length.
        for (int i = 0, len = valueCes.length; i < len; i++) {
            while (isNextProvider(boxCes, valueCes, valueIndex, i, boxCes.length)) {
                valueIndex++;
            }
            while (isNextProvider(rowCes, valueCes, labelIndex, i, rowCes.length)) {
                labelIndex++;
            }
            if (labelIndex < rowCes.length && valueIndex < boxCes.length) {
                String value = Utils.objectToString(dealChartValueFormula(boxCes[valueIndex].getValue()));
                values.add(value);
                valueSet.add(value);

                String label = Utils.objectToString(dealChartValueFormula(rowCes[labelIndex].getValue()));
                labels.add(label);
                labelSet.add(label);
            }
        }
    }

    private Object[][] fillMatrixByIndex(BoxCEProvider[] boxCes, ListSet rowSV, List valueSeries, List boxSeries,
                                         List rowValues, List valueSeriesValueList, List boxSeriesValues,
                                         List seriesValues, List seriesLabels, List valueLabels) {
        // Matrix rows follow seriesLabels and columns follow valueLabels. The loop bound takes the
        // shortest of the three lists, so a shorter list never indexes past its end.
        Object[][] boxValues = new Object[seriesLabels.size()][valueLabels.size()];
        if (valueSeries.isEmpty()) {
            for (int i = 0, len = boxCes.length; i < len && i < seriesValues.size() && i < rowValues.size(); i++) {
                int index = seriesLabels.indexOf(seriesValues.get(i));
                int valueIndex = valueLabels.indexOf(rowValues.get(i));
                if (index >= 0 && valueIndex >= 0 && !(boxCes[i].getValue() instanceof Primitive)) {
                    boxValues[index][valueIndex] = dealChartValueFormula(boxCes[i].getValue());
                }
            }
        } else {
            for (int i = 0, len = boxCes.length; i < len && i < seriesValues.size() && i < rowValues.size(); i++) {
                int index = seriesLabels.indexOf(seriesValues.get(i));
                int valueIndex = 0;
                try {
                    valueIndex = computeMatrixIndex(i, valueLabels.size(), rowSV, valueSeries, boxSeries, rowValues, valueSeriesValueList, boxSeriesValues);
                } catch (TableDataException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
                if (index >= 0 && valueIndex >= 0 && !(boxCes[i].getValue() instanceof Primitive)) {
                    boxValues[index][valueIndex] = dealChartValueFormula(boxCes[i].getValue());
                }
            }
        }
        return boxValues;
    }

    /**
     * Maps item i to its column in the layout built by boxCE2Array2D4List: row label fastest, then
     * value series, then box series. Each product is formed before dividing and len is a whole
     * multiple of the divisor, so the division is exact. Example with 3 rows, 2 value series and 2
     * box series: len is 12, and row 2, value series 1, box series 1 gives 2 + 1*12/4 + 1*12/2 =
     * 11.
     */
    private int computeMatrixIndex(int i, int len, ListSet rowSV, List valueSeries, List boxSeries, List rowValues, List valueSeriesValueList, List boxSeriesValues) throws TableDataException {
        assert valueSeriesValueList != null;
        assert boxSeries != null;
        assert rowValues != null;
        assert rowSV != null;
        assert valueSeries != null;
        assert boxSeriesValues != null;

        int rowValueIndex = rowSV.indexOf(rowValues.get(i));
        int valueSeriesIndex = valueSeries.indexOf(valueSeriesValueList.get(i));
        int valueSeriesSize = valueSeries.size();
        int boxSeriesSize = boxSeries.size();
        if (boxSeriesSize > 0 && valueSeriesSize > 0) {
            int boxSeriesIndex = boxSeries.indexOf(boxSeriesValues.get(i));
            return rowValueIndex +
                    valueSeriesIndex * len / (boxSeriesSize * valueSeriesSize) +
                    boxSeriesIndex * len / boxSeriesSize;
        }
        return valueSeriesSize > 0 ?
                rowValueIndex + valueSeriesIndex * len / valueSeriesSize :
                rowValueIndex;
    }

    /**
     * A provider "misses" the value cell when, on both axes, it starts after the value cell or
     * ends before it. The callers skip forward while it misses, stopping at the first provider
     * that covers the value cell's column or row range. Both arrays must be in the same sheet
     * order, because the cursor only moves forward. The index1 < len guard keeps the cursor from
     * running off the array.
     */
    private boolean isNextProvider(BoxCEProvider[] providers1, BoxCEProvider[] providers2, int index1, int index2, int len) {
        return index1 < len &&
                (providers1[index1].getColumn() > providers2[index2].getColumn() ||
                        getRightEdge(providers1[index1]) < getRightEdge(providers2[index2])) &&
                (providers1[index1].getRow() > providers2[index2].getRow() ||
                        getBottomEdge(providers1[index1]) < getBottomEdge(providers2[index2]));
    }

    private int getRightEdge(BoxCEProvider provider) {
        return provider.getColumn() + provider.getColumnSpan();
    }

    private int getBottomEdge(BoxCEProvider provider) {
        return provider.getRow() + provider.getRowSpan();
    }


    @Override
    public Object[][] boxCE2Array2D(BoxCEProvider[] boxCes, BoxCEProvider[] rowCes, BoxCEProvider[] valueCes) {
        List boxes = new ArrayList();
        List boxSeries = new ArrayList();
        collectBoxValues(boxCes, boxes, boxSeries);

        ListSet rowSV = new ListSet();
        List rowl = new ArrayList();
        collectRowValues(rowCes, rowSV, rowl);
        List values = new ArrayList(rowSV);

        ListSet columnSV = new ListSet();
        for (Object value : boxes) {
            columnSV.add(value);
        }
        List columnValues = new ArrayList(columnSV);
        Object[][] boxValues = new Object[values.size()][columnValues.size()];

        boxValues = fillArray2D(boxCes, valueCes, columnValues, boxSeries, rowl, values, boxValues, values.size(), columnValues.size(), valueCes.length);
        return boxValues;
    }

    private Object[][] fillArray2D(BoxCEProvider[] boxCes, BoxCEProvider[] valueCes, List boxes, List boxSeries, List rowl, List values, Object[][] boxValues, int rowSize, int columnSize, int len) {
        // The order of these tests matters. First, at most one distinct column gives a single
        // column. Next, one value per column in a single row gives a row. Next, parallel row and
        // box labels place each value by its labels. Next, value cells whose parent is the first
        // box cell fill row by row. Everything else fills column by column.
        if (rowSize <= len && columnSize <= 1) {
            boxValues = fillSingleColumn(valueCes, rowl, values, rowSize, len);
        } else if (columnSize == len && rowSize <= 1) {
            boxValues = new Object[1][columnSize];
            for (int i = 0; i < len; i++) {
                boxValues[0][i] = dealChartValueFormula(valueCes[i].getValue());
            }
        } else if (rowl.size() == len && boxSeries.size() == len) {
            for (int i = 0; i < len; i++) {
                int rowValueIndex = values.indexOf(rowl.get(i));
                int boxValueIndex = boxes.indexOf(boxSeries.get(i));
                if (rowValueIndex >= 0 && boxValueIndex >= 0 && !(valueCes[i].getValue() instanceof Primitive)) {
                    boxValues[rowValueIndex][boxValueIndex] = dealChartValueFormula(valueCes[i].getValue());
                }
            }
        } else if (isSameOrigin(boxCes, valueCes)) {
            int n = 0;
            for (int i = 0, rowCount = values.size(); i < rowCount; i++) {
                for (int j = 0, columnCount = boxes.size(); j < columnCount; j++) {
                    if (n < valueCes.length && !(valueCes[n].getValue() instanceof Primitive)) {
                        boxValues[i][j] = dealChartValueFormula(valueCes[n].getValue());
                    }
                    n++;
                }
            }
        } else {
            fillArrayByColumn(valueCes, boxes, values, boxValues);
        }
        return boxValues;
    }

    private void fillArrayByColumn(BoxCEProvider[] valueCes, List boxes, List values, Object[][] boxValues) {
        int n = 0;
        for (int j = 0, columnCount = boxes.size(); j < columnCount; j++) {
            for (int i = 0, rowCount = values.size(); i < rowCount; i++) {
                if (n < valueCes.length && !(valueCes[n].getValue() instanceof Primitive)) {
                    boxValues[i][j] = dealChartValueFormula(valueCes[n].getValue());
                }
                n++;
            }
        }
    }

    private Object[][] fillSingleColumn(BoxCEProvider[] valueCes, List rowl, List values, int rowSize, int len) {
        Object[][] boxValues = new Object[rowSize][1];
        for (int i = 0; i < len && i < rowl.size(); i++) {
            // With one value per row the value goes in by position. Otherwise it goes to the row
            // whose label matches, and Primitive values are left empty.
            if (rowSize == len) {
                boxValues[i][0] = dealChartValueFormula(valueCes[i].getValue());
            } else {
                int rowValueIndex = values.indexOf(rowl.get(i));
                if (rowValueIndex >= 0 && !(valueCes[i].getValue() instanceof Primitive)) {
                    boxValues[rowValueIndex][0] = dealChartValueFormula(valueCes[i].getValue());
                }
            }
        }
        return boxValues;
    }

    private void collectRowValues(BoxCEProvider[] rowCes, ListSet rowSV, List rowl) {
        for (int i = 0, len = rowCes.length; i < len; i++) {
            // Scanning stops at the first provider without a source cell, and everything after it
            // is ignored.
            if (rowCes[i].getBeFrom() == null) {
                break;
            }
            if (!(rowCes[i].getValue() instanceof Primitive)) {
            }
            // Unlike collectBoxValues, Primitive values are still added here.
            rowSV.add(dealChartValueFormula(rowCes[i].getValue()));
            // Each extra row or column the expanded cell spans beyond its template adds one more
            // copy of the label, so rowl lines up with the value cells underneath. Example: a 1x1
            // template expanded to span 3 columns gives 3 - 1 + 1 - 1 + 1 = 3 copies.
            int repeat = rowCes[i].getColumnSpan() - rowCes[i].getBeFrom().get_ce_from().getColumnSpan()
                    + rowCes[i].getRowSpan() - rowCes[i].getBeFrom().get_ce_from().getRowSpan() + 1;
            for (int j = 0; j < repeat; j++) {
                rowl.add(dealChartValueFormula(rowCes[i].getValue()));
            }
        }
    }

    private void collectBoxValues(BoxCEProvider[] boxCes, List boxes, List boxSeries) {
        for (int i = 0, len = boxCes.length; i < len; i++) {
            if (boxCes[i].getBeFrom() == null) {
                break;
            }
            // Primitive box values add neither a column nor any label copies.
            if (boxCes[i].getValue() instanceof Primitive) {
                continue;
            }
            boxes.add(dealChartValueFormula(boxCes[i].getValue()));
            int repeat = boxCes[i].getColumnSpan() - boxCes[i].getBeFrom().get_ce_from().getColumnSpan()
                    + boxCes[i].getRowSpan() - boxCes[i].getBeFrom().get_ce_from().getRowSpan() + 1;
            for (int j = 0; j < repeat; j++) {
                boxSeries.add(dealChartValueFormula(boxCes[i].getValue()));
            }
        }
    }

    private boolean isSameOrigin(BoxCEProvider[] boxCes, BoxCEProvider[] valueCes) {
        // True when the first value cell was expanded from the first box cell, either as its left
        // parent or as its up parent.
        return boxCes.length > 0 && valueCes.length > 0
                && (boxCes[0].equals(valueCes[0].getLeftPE()) || boxCes[0].equals(valueCes[0].getUpPE()));
    }

    @Override
    public Object dealChartValueFormula(Object tempValue) {
        Object value = null;
        if (tempValue instanceof BaseFormula) {
            BaseFormula formula = (BaseFormula) tempValue;
            try {
                // A formula that already holds a result is not evaluated again. When evaluation
                // fails the method returns null.
                if (formula.getResult() != null) {
                    value = formula.getResult();
                } else {
                    value = formula.evalValue(calculator);
                }
            } catch (UtilEvalError e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else {
            value = tempValue;
        }
        return value;
    }

    @Override
    public ResultCellElement2[] collectAndSortAsBoxArray(FArray theCurrentBoxes, boolean constainNull) {

        if (theCurrentBoxes == null || theCurrentBoxes.length() == 0) {
            return new ResultCellElement2[0];
        }

        // With constainNull, a HashSet removes boxes that appear in more than one list but loses
        // their order. The sort below restores row-then-column order in both cases.
        Collection coll = constainNull ? new HashSet() : new ArrayList();
        for (int i = 0, len = theCurrentBoxes.length(); i < len; i++) {
            if (theCurrentBoxes.elementAt(i) instanceof List) {
                List lst = (List) theCurrentBoxes.elementAt(i);
                if (lst.size() > 0) {
                    coll.addAll(lst);
                }
            }
        }

        ResultCellElement2[] boxes = (ResultCellElement2[]) coll.toArray(new ResultCellElement2[coll.size()]);

        Arrays.sort(boxes, new Comparator() {

            @Override
            public int compare(Object arg0, Object arg1) {
                ResultCellElement2 box0 = (ResultCellElement2) arg0;
                ResultCellElement2 box1 = (ResultCellElement2) arg1;

                int d0 = box0.getRow() - box1.getRow();

                return d0 != 0 ? d0 : box0.getColumn() - box1.getColumn();
            }

        });

        return boxes;
    }


    void refresh_be_array_relation(List<CellBoxElement> list) {

        HashMap m = new HashMap();

        // Relations are first collected for all cells and only then written to the grid in one
        // pass. The memory check runs once per cell processed.
        for (int i = 0, len = list.size(); i < len; i++) {

            checkMemoryByCellCount(i);
            refresh_be_relation(list.get(i), m);
        }

        applyRelations(m);
    }

    private void applyRelations(Map m) {
        Iterator it = m.entrySet().iterator();
        long count = 0L;
        while (it.hasNext()) {
            checkMemoryByCellCount(count++);
            Map.Entry entry = (Map.Entry) it.next();

            CellElement cc = (CellElement) entry.getKey();
            List boxes = (List) entry.getValue();

            BoxElementBlock cell = getGridAt(cc.getColumn(), cc.getRow(), true);
            // Cells with no grid block keep no boxes.
            if (cell == null) {
                continue;
            }
            cell.setBoxElements(boxes);
        }
    }

	private TemplateReport tpl;
	private TemplateElementCase elementCase;
	
	private int cellCount = 0;
	
	private CellNode[][] cellGrid2;
	
	private Set<ColumnRow> columnRowSet = new HashSet<ColumnRow>();
	
	private static final CalculatorKey CURRENT_SE_KEY;
	
	public static final CalculatorKey PE_CC_LIST;
	
	final LeadHelperBase ROW_HELPER = new LeftFirstExpandContext(this,CellHelper.ROW_LEAD_Helper,CellElementCaseHelper.ROW_LEAD_HELPER,CellComparator.firstOrder,CellOrientation.rowMajor,true);
	
	private final LeadHelperBase cellHelper = new UpFirstExpandContext(this,CellHelper.COL_LEAD_HELPER,CellElementCaseHelper.COL_LEAD_HELPER,CellComparator.secondOrder,CellOrientation.colMajor,false);
	
	void refresh_be_relation(CellBoxElement be,Map exCEMap){		
		// Entries are keyed by identity, so distinct boxes that compare equal still get their own
		// relation. be itself is seeded first, and expandSons adds further entries.
		Map clone_be = new IdentityHashMap();
		clone_be.put(be, new ResultBoxRelation(be.resultBoxCE));
		
		int beHeadCount = be.resultBoxCE.size();
		
		RestrictionDealer dealer = Restrictions.getRestriction(ReportRestrictionScene.CELL_COUNT);
		Dimension dimension = dealer.create(cellCount);
		for (int i = 1; i <= beHeadCount; i++) {
			//statistic cell count
			this.cellCount++;
			
			// The restriction and memory checks run once every 4096 counted cells rather than on
			// every increment. cellCount grows by one per result cell of be.
			if ((this.cellCount & 0xFFF) == 0) {
				SessionHelper.collectMessage(4096);
				
				dimension.setMetric(this.cellCount);
				dealer.check(dimension);
				
				checkMemoryAlarm();
			}
		}
		
		be.expandSons(clone_be, beHeadCount, exCEMap);
		
		Iterator iterator = clone_be.entrySet().iterator();
		
		int beCount = 1;
		
		while (iterator.hasNext()) {
			
			// The memory alarm is checked every 512 refreshed entries, first at the 512th.
			if ((beCount++ & 0x1FF) == 0) {
				checkMemoryAlarm();
			}
			
			Map.Entry entry = (Map.Entry) iterator.next();
			((BoxRelation) entry.getValue()).refresh((CellBoxElement) entry.getKey(),
					beHeadCount, this, clone_be);
		}		
	}

	/**
	 * Process template sheet.
	 * @param tplSheet
	 */
	private void processSheet(ReportData tplSheet,boolean memController) {
		//Group box block sorted by depth.
		List[] cellBoxList = groupByDepth(memController);
		//Set spanning information to template sheet.
		for (List list : cellBoxList) {
			this.processDirections(list,tplSheet);
		}	
	}
	
	/**
	 * Process Directions
	 */
	private void processDirections(List cellBoxList,ReportData tplSheet){
		List der0 = new LinkedList();
        List der1 = new LinkedList();
        List der2 = new LinkedList();

        int cL = cellBoxList.size();
        for (int i = 0; i < cL; i++) {
        	CellNode cellBox = (CellNode) cellBoxList.get(i);
        	TemplateCellElement se = cellBox.element;
        	
        	int direction = se.getCellExpandAttr().getDirection();
            // Direction 0 is laid out by the row helper and 1 by the column helper. Every other
            // value is written in place without expansion.
            switch (direction) {
                case 0:
                    der0.add(cellBox);
                    break;
                case 1:
                    der1.add(cellBox);
                    break;
                default:
                    der2.add(cellBox);
            }	
        }

        ROW_HELPER.layoutGroups(buildGroups(der0,tplSheet),tplSheet);
        
        cellHelper.layoutGroups(buildGroups(der1,tplSheet),tplSheet);
        
        flushGroups(buildGroups(der2,tplSheet),tplSheet);
	}

	/**
	 * Build span groups.
	 */
	private List buildGroups(List list,ReportData tplSheet) {
		List spanlist = new LinkedList();

        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
        	checkMemoryAlarm();
        	
        	CellNode cellBox = (CellNode) iterator.next();
        	
        	BoxElementBlock elementBlock = getGridAt(cellBox.element.getColumn(), cellBox.element.getRow(), false);
        	// A fresh location map per template cell means duplicate positions are detected only
        	// among the boxes of the same cell.
        	this.addCellEntries(tplSheet, spanlist, cellBox, elementBlock.getBoxElements(), new LongMap(),
                    cellBox.getArea());
        }
        
        return spanlist;
	}
	
	private void addCellEntries(ReportData tplSheet,List spanList,CellNode cellBox,List<CellBoxElement> cells,LongMap locationMap,
								CellBounds bound){
		int count = cells.size();
        for (int i = 0; i < count; i++) {
        	CellBoxElement be = cells.get(i);
        	
        	//Current column and index
        	int col = cellHelper.toResultIndex(be, cellBox.element.getColumn(), tplSheet);
        	int rol = ROW_HELPER.toResultIndex(be, cellBox.element.getRow(), tplSheet);
        	
        	//Process location.
            long cachedLocation = ColumnRow.toLongValue(col, rol);
            CellGroup spanGroup = (CellGroup) locationMap.get(cachedLocation);
            if (spanGroup == null) {   
            	// The group's row field holds the column and its col field the row, as flushGroups
            	// and the CellComparator offsets read them.
            	spanGroup = new CellGroup(col, rol,
                        cellHelper.toResultIndex(be, bound.minX, tplSheet),
                        ROW_HELPER.toResultIndex(be, bound.minY, tplSheet),
                        cellHelper.toResultIndex(be, bound.maxX, tplSheet),
                        ROW_HELPER.toResultIndex(be, bound.maxY, tplSheet));      
                locationMap.put(cachedLocation, spanGroup);
                spanList.add(spanGroup);
            } else {
                FineLoggerFactory.getLogger().info("Warning: ex_cc_floor, " + "duplecate location:" + ColumnRow.valueOf(col, rol));
            }

            spanGroup.addCells(be.resultBoxCE);       	
        }
	}

	/**
	 * Group box block when set spanning information to template sheet.
	 * @param memController 
	 */
	private List[] groupByDepth(boolean memController) {
		List tempList = new ArrayList();
        Map tempMap = new HashMap();

        int rowCount = cellGrid2.length;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        	CellNode[] rowGrid = cellGrid2[rowIndex];
            for (CellNode cellBox : rowGrid) {
                if (cellBox != null) {
                	this.computeDepth(cellBox, tempMap, tempList,memController);
                }                
            }
        }

        return (List[]) tempList.toArray(new List[tempList.size()]);
	}
	

	//caches the area of a box.
	private CellBounds collectAttribute(CellNode box, Map tempMap) {
		 CellBounds cellBounds = box.getArea();
         tempMap.put(box, cellBounds);

         return cellBounds;
	}

	/**
	 * Computes the depth of a box from its left and up parents and stores the box by depth.
	 */
	private int computeDepth(CellNode box, Map tempMap, List tempList,boolean memController) {
		// Depths are memoized per box, so shared parents are computed only once.
		Integer depth = (Integer) tempMap.get(box);
		if (depth != null) {   
			return depth.intValue();
		}
		
		depth = Integer.valueOf(0);
		
        // With memController set, no parent is followed, every box gets depth 0, and all boxes
        // land in one group.
        if (!memController && box.left != null) {    
        	depth = Integer.valueOf(Math.max(depth, this.computeDepth(box.left, tempMap, tempList,false) + 1));
        }
        if (!memController && box.up != null) {
        	depth = Integer.valueOf(Math.max(depth, this.computeDepth(box.up, tempMap, tempList,false) + 1));
        }

        tempMap.put(box, depth);

        //Store by depth.
        while (tempList.size() <= depth) {
        	tempList.add(new ArrayList());
        }

        List list = (List) tempList.get(depth);
        list.add(box);

        return (int) depth;
	}
	
	public TemplateReport getTplReport(){
		return tpl;
	}
	

	private void flushGroups(List spanGroups,ReportData reportData) {
        Iterator iterator = spanGroups.iterator();
        while (iterator.hasNext()) {
        	CellGroup group = (CellGroup) iterator.next();
        	
            // A single cell is set directly, while several cells at one position are nailed
            // together.
            if (group.cells.size() == 1){ //Simple cell .    
            	reportData.setCell(group.cells.get(0), group.col,
                    group.row);
            }
            else{
            	reportData.nailCell(group.cells, group.col,
            			group.row);
            }       
        }
    }
	
	private void collectParameters(TemplateCellElement se, List<Parameter> list) {
        collectHighlightParameters(se.getHighlightGroup(), list);
        collectValueParameters(se.getValue(), list);
    }
	
	private void collectHighlightParameters(HighlightGroup hg, List<Parameter> list) {
        if (hg == null) {
            return;
        }
        
        int size = hg.size();
        
        for(int i = 0; i < size; i ++){
        	Highlight hl = hg.getHighlight(i);
        	if (hl instanceof AbstractHighlight) {
        		ParameterCollector.collect(((AbstractHighlight) hl).getCondition(), list);
        	}
        }
    }
	
	private void collectValueParameters(Object value, List<Parameter> list) {
        if (value instanceof DSColumn) {
            DSColumn dsco = (DSColumn) value;
            ParameterCollector.collect(dsco.getCondition(), list);
            if (list != null && dsco.getGrouper() instanceof CustomGrouper) {
            	ConditionGroup[] groups = ((CustomGrouper) dsco.getGrouper()).getConditionGroups();
            	if (groups != null){
               	   for (ConditionGroup g : groups) {    
                    ParameterCollector.collect(g.getCondition(), list);
                  }
            	}
            }
        }
    }
	
	/**
	 * 填充从cell中收集到的参数的值
	 * @param paramList
	 */
	private void fillParameters(List<Parameter> paramList) {
		Iterator it = paramList.iterator();
		while (it.hasNext()) {
			Parameter param = (Parameter) it.next();
			Object v = parameterMap.get(param.getName());
			
			// Only parameters with a non-null value in parameterMap are overwritten. The others
			// keep their current value.
			if (v != null) {
				param.setValue(v);
			}
		}
	}
	
	/**
	 * 获得be声明的数据行(由prowNum表示)段长,如果没有声明则从ds中取.
	 * @param be
	 * @param ds
	 * @return ints 表示数据行的段长,返回数组形式返回
	 */
	public static int[] cc_be_source(CellBoxElement be, DataModel ds) {
		if (ds == null) {
			return new int[0];
		}
		// A null result means the parent puts no constraint on the rows, unlike an empty array.
		// When neither parent constrains them, the full row range of ds is used.
		final int[] lrows = cc_ce_source((ResultCellElement2)be.leftPE, ds);
		final int[] urows = cc_ce_source((ResultCellElement2)be.upPE, ds);
		if (lrows == null && urows == null) {
			try {
				return IntList.getRangeFromCache(ds.getRowCount());
			}
			catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				return new int[0];
			}
		}
		@SuppressWarnings("hiding")
        int[] rows = null;
		if (lrows == null) {
			rows = urows;
		}
		else if (urows == null) {
			rows = lrows;
		}
		else {
			// Both parents constrain the rows, so only rows present in both are kept.
			// intersectSortedIntArray expects both arrays sorted ascending.
			rows = intersectSorted(lrows, urows);
		}

		return rows;
	}

	private static int[] intersectIntArray(int[] lrows, int[] urows) {
		int[] short_one = lrows;
		int[] long_one = urows;
		if (lrows.length < urows.length) {
			short_one = lrows;
			long_one = urows;
		}
		else {
			short_one = urows;
			long_one = lrows;
		}
		// The shorter array is sorted in place, so the caller's array is reordered. The result
		// keeps the order of the longer array.
		Arrays.sort(short_one);
		IntList returnList = new IntList();
		int _size = long_one.length;
		for (int i = 0; i < _size; i++) {
			int currentRow = long_one[i];
			if (Arrays.binarySearch(short_one, currentRow) >= 0) {
				returnList.add(currentRow);
			}
		}
		
		return returnList.toArray();
	}

	private static int[] intersectSorted(int[] lrows, int[] urows) {
		return StableUtils.intersectSortedIntArray(lrows, urows);
	}
	
	public static int[] cc_ce_source(ResultCellElement2 ce, DataModel ds) {
		if (ce == null || ds == null) {
			return null;
		}
		// The rows are taken directly only when the box reads the very same DataModel object.
		// Otherwise the search continues up through that box's own parents.
		if (ce.getBeFrom().getSourceDataModel() == ds) {
			return ce.getRows();
		} else {
			return cc_be_source(ce.getBeFrom(), ds);
		}
	}

	public List<ResultCellElement2> resolveIntervalLiteral(SequenceExecutor vc, Atom atom,
											String targetName) {
		if (vc==null) {
			return null;
		}
		
		int index = vc.getTargetIndexByTargetName(targetName);
		List<ResultCellElement2> rv = null;
		
		// The target is resolved in one of three ways: from this context when it is the current
		// executor, from a live context while it is still executing, or otherwise from its
		// finished result.
		if (index > -1) {
			if (!((Object) atom instanceof ColumnRowRange)) {
				return null;
			} else if (index == vc.getCurrentExecutorIndex(this)) {
				ReportContext2 currentXC = this;
				rv = currentXC.resolveColumnRowRange((ColumnRowRange)(Object)atom);
			} else if (vc.isExecuting(index)) {
				ReportContext2 targetXC = (ReportContext2)vc.getExecutor(index);
				rv = targetXC.resolveColumnRowRange((ColumnRowRange)(Object)atom);
			} else { //读结果集
				int[] bounds = RangeUtils.rangeToBounds((ColumnRowRange)(Object)atom);
				// A first bound of Integer.MAX_VALUE is treated as an empty range.
				if (bounds[0] == Integer.MAX_VALUE) {
					return null;
				}

				TemplateElementCase tec = vc.getTemplateByIndex(index);
							
				ResultElementCase rec = vc.getResultByIndex(index);
				rv = collectResultCells(tec, rec,
						                bounds[0],
						                bounds[1],
							 		    bounds[2],
							 		    bounds[3]);
			}
		} else {
			return null;
		}
		
		return rv;
	}
	
	private List<ResultCellElement2> collectResultCells(TemplateElementCase tec,
													ResultElementCase resEC,
												    int column, int row, int columnSpan, int rowSpan) {
		Iterator iter = tec.intersect(column, row, columnSpan, rowSpan);
		int[] rowArray = resEC == null ? null : resEC.getRowMappingArray();
		int[] colArray = resEC == null ? null : resEC.getColumnMappingArray();
		
		List cells = new ArrayList();
		while (iter.hasNext()) {
			CellElement ce = (CellElement) iter.next();
			if (ce == null) {
				continue;
			}
			int r = ce.getRow();
			int c = ce.getColumn();
			// All result rows and columns mapped back to this template cell are found by scanning
			// the whole mapping arrays. Their cross product gives the candidate result positions.
			IntList rows = new IntList(128), cols = new IntList(128);
			int rlen = rowArray == null ? 0 : rowArray.length;
			for (int i = 0; i < rlen; i++) {
				if (rowArray[i] == r) {
					rows.add(i);
				}
			}
			
			int clen = colArray == null ? 0 : colArray.length;
			for (int i = 0; i < clen; i++) {
				if (colArray[i] == c) {
					cols.add(i);
				}
			}
			
			int rowSize = rows.size();
			for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
				int colSize = cols.size();
				for (int colIndex = 0; colIndex < colSize; colIndex++) {
					if (resEC == null) {
						throw new IllegalArgumentException("resEC cannot be null,please check the value!");
					}
					ce = resEC.getCellElement(cols.get(colIndex), rows.get(rowIndex));
					// Only the result cell anchored exactly at this position is taken. A merged
					// cell therefore appears once, at its origin, and not once for every position
					// it covers.
					if (ce == null || !((ce.getRow() == rows.get(rowIndex)) &&
							  (ce.getColumn() == cols.get(colIndex)))) {
						//过滤掉
						continue;
					}
					
					cells.add(ce);
				}				
			}			
		}
		return cells;
	}

	/**
	 * 获得由CC表达式书写的语义区间所跨越的ExpandableCell数组,包括左区间和右区间的元素
	 * @param columnRowRange 
	 * @return
	 */
	public List<ResultCellElement2> resolveColumnRowRange(ColumnRowRange columnRowRange) {
		ColumnRowLiteral left = columnRowRange.getFrom();
		ColumnRowLiteral right = columnRowRange.getTo();
		
		// Without a right end the range is just the single literal.
		if (right == null) {
			return resolveLiteral(left);
		}
								
		ColumnRow leftTCR = left.getTargetColumnRow();
		ColumnRow rightTCR = right.getTargetColumnRow();
		
		//处理[PE]
		List<ResultCellElement2> leftECs = resolveLiteral(left);
		List<ResultCellElement2> rightECs = resolveLiteral(right);
		
		
		List<ResultCellElement2> rv = new ArrayList<ResultCellElement2>();
		if (ComparatorUtils.equals(leftTCR, rightTCR)) {
			// A range whose two ends name the same template cell is cut from that cell's
			// expansion. An empty list is returned when the grid has no block there.
			if (resolveSameRowRange(leftTCR, leftECs, rightECs, rv)) {
				return new ArrayList<ResultCellElement2>();
			}
		} else {
			//获得矩形范围的矩形
			resolveRectRange(leftTCR, rightTCR, leftECs, rightECs, rv);
		}
		return rv;
	}

	private void resolveRectRange(ColumnRow leftTCR, ColumnRow rightTCR,
								  List<ResultCellElement2> leftECs,
								  List<ResultCellElement2> rightECs,
								  List rv) {
		int sC = Math.min(leftTCR.column, rightTCR.column);
		int eC = Math.max(leftTCR.column, rightTCR.column);
		int sR = Math.min(leftTCR.row, rightTCR.row);
		int eR = Math.max(leftTCR.row, rightTCR.row);
		//replace the [RESULT:leftPE, rightPE]
		//变成[RESULT:totalRange]
		Map columnRowLetMap = buildResultIndexMap();
		Set<CellElement> set = new HashSet<CellElement>();
		for (int i = sC; i <= eC; i++) {
			for (int j = sR; j <= eR; j++) {
				CellElement ce = this.elementCase.getCellElement(i, j);
				if (ce == null) {
					continue;
				}
				
				// A merged cell can be returned for several grid positions, so the set ensures it
				// is added only once.
				if (set.contains(ce)) {
					continue;
				}
				
				set.add(ce);
				// Endpoints reuse the already resolved lists, which honour their location and
				// condition. Interior cells are resolved with the default location.
				if (i == leftTCR.getColumn() && j == leftTCR.getRow()) { //当前的元素等于左端点的元素
					rv.addAll(leftECs);
				} else if (i == rightTCR.getColumn() && j == rightTCR.getRow()) {
					rv.addAll(rightECs);
				} else {
					//这个也得要处理
					List<ResultCellElement2> insECs = resolveColumnRow(ColumnRow.valueOf(i, j), columnRowLetMap);
					rv.addAll(insECs);
				}
			}
		}		
	}

	private boolean resolveSameRowRange(ColumnRow currentTCR, List<ResultCellElement2> leftECs, List<ResultCellElement2> rightECs, List rv) {					
		Map<CellBoxElement, IntList>  boxIndexMap = new HashMap<CellBoxElement, IntList>();
		int sub = Integer.MAX_VALUE, eub = -1;
		for (int i = 0, size = leftECs.size(); i < size; i++) {
			CellBoxElement be = leftECs.get(i).getBeFrom();			
			sub = Math.min(sub, be.getIndexInBE());
			eub = Math.max(eub, be.getIndexInBE());
			if (boxIndexMap.containsKey(be)) {
				boxIndexMap.get(be).add(leftECs.get(i).get_result_index() - 1);				
			} else {
				IntList list = new IntList();
				boxIndexMap.put(be, list);
				list.add(leftECs.get(i).get_result_index() - 1);
			}
		}
		
		for (int i = 0, size = rightECs.size(); i < size; i++) {
			CellBoxElement be = rightECs.get(i).getBeFrom();
			sub = Math.min(sub, be.getIndexInBE());
			eub = Math.max(eub, be.getIndexInBE());
			if (boxIndexMap.containsKey(be)) {								
				boxIndexMap.get(be).add(rightECs.get(i).get_result_index() - 1);
			}  else {
				IntList list = new IntList();
				boxIndexMap.put(be, list);
				list.add(rightECs.get(i).get_result_index() - 1);
			}
		}
		
		BoxElementBlock el = getGridAt(currentTCR.getColumn(), currentTCR.getRow(), true);
		if (el == null) {
			return true;
		}
		
		return appendRangeCells(rv, boxIndexMap, sub, eub, el);	
	}

	/**
	 * Walks the boxes of the block from sub to eub. A box holding an endpoint adds only the span
	 * between its own lowest and highest endpoint index, while a box in between adds all its
	 * cells. For example, left cells in box 2 at result indices 2 and 5 add resultBoxCE 1..4 of
	 * that box. If both end lists are empty, sub stays Integer.MAX_VALUE and nothing is added.
	 */
	private boolean appendRangeCells(List rv, Map<CellBoxElement, IntList> boxIndexMap, int sub, 
			                         int eub, BoxElementBlock el) {
		List ins = el.getBoxElements();
		
		for (int i = sub; i <= eub; i++) {
			CellBoxElement be = (CellBoxElement) ins.get(i);
			if (boxIndexMap.containsKey(be)) {
				IntList list = boxIndexMap.get(be);
				int min = Integer.MAX_VALUE;
				int max = -1;
				for (int j = 0; j < list.size(); j++) {
					min = Math.min(min, list.get(j));
					max = Math.max(max, list.get(j));
				}
				for (int k = min; k <=max; k++) {
					rv.add(be.resultBoxCE.get(k));
				}
			}
			else {
				rv.addAll(be.resultBoxCE);
			}
		}
		return false;
	}

	private List<ResultCellElement2> resolveLiteral(ColumnRowLiteral operand) {
		List<ResultCellElement2> rv;
		if (operand.isPureColumnRow()) {
			// A plain reference first tries the result boxes related to the current cell. It falls
			// back to full resolution only when that yields null.
			rv = findResultBoxes(current_cc_PE(), operand.getTargetColumnRow());
			if (rv != null) {
				return rv;
			}
		}
		
		Map columnRowLetMap = buildResultIndexMap();
		rv = resolveCell(operand.getTargetColumnRow(), operand.getLeftLocation(), operand.getUpLocation(),
				operand.getCondition(), operand.getStart(), operand.getEnd(), columnRowLetMap);
		return rv;
	}

	public List<ResultCellElement2> resolveColumnRowByDefaultLocation(ColumnRow targetTCR) {
		return resolveColumnRow(targetTCR, buildResultIndexMap());
	}

	/**
	 * 找到某个实际的ColumnRow所对应的那些ExpandableCell.
	 * @param cp 目标ColumnRowLiteral的地址,如[RESULT:A1]
	 * @param columnRowLetMap 类绑定变量
	 * @return
	 */
	List<ResultCellElement2> resolveColumnRow(ColumnRow cp, Map columnRowLetMap) {
		return resolveCell(cp, null, null, null, null, null, columnRowLetMap);
	}
	
	private List<ResultCellElement2> resolveCell(ColumnRow currentTCR,
			ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
			Node cd, Node start, Node end, Map columnRowLetMap) {
        TemplateCellElement tc = this.elementCase.getTemplateCellElement(currentTCR.column, currentTCR.row);
        // A reference to an empty template position resolves to an empty list.
        if (tc == null) {
           return new ArrayList<ResultCellElement2>();
        }

        ColumnRow tcr = ColumnRow.valueOf(tc.getColumn(), tc.getRow(), tc.getColumnSpan(), tc.getRowSpan());
                    
        //通过tcr来判断是否需要执行处理
        if (!columnRowSet.contains(tcr)) {
    	    executeCell(tc, false);	
        }
        
        final CellNode cellBox = this.cellGrid2[tc.getRow()][tc.getColumn()];
        // Each chain runs from the outermost parent down to the target, with the target last.
        List<ColumnRow> leftChild = collectLeftChain(tcr, cellBox);
        List<ColumnRow> upChild = collectUpChain(tcr, cellBox);
        checkNotTargetCell(tcr, leftLocation, upLocation);
        // When only one location is given, the other is derived from it. When both or neither are
        // given, they are passed on as they are.
        if (leftLocation != null && upLocation == null) {
        	//左边有指定就找左边的
        	upLocation = selectDimForRowInverse(tcr, leftLocation, upLocation);
        } else if (leftLocation == null && upLocation != null) {
        	//如果上面有指定就找上面的
        	leftLocation = selectDimForRow(tcr, leftLocation, upLocation);
        }
        
        return resolveCellWithContext(tcr, leftLocation, upLocation, cd,
				start, end, columnRowLetMap, leftChild, upChild);
	}

	private List<ResultCellElement2> resolveCellWithContext(
			ColumnRow tcr, ColumnRowLocation leftLocation,
			ColumnRowLocation upLocation, Node cd, Node start, Node end,
			Map columnRowLetMap, List leftChild,
			List upChild) {
		RangeResolver rangeResolver = new RangeResolver(tcr, leftLocation, upLocation, columnRowLetMap, leftChild, upChild).resolve();
		List<ResultCellElement2> cells = rangeResolver.getCells();
		List<CellBoxElement> boxSets = rangeResolver.getResolvedCells();
		int resultBoxIndex = rangeResolver.getResultIndex();
		//重新计算实际的range
		List tArray = (List) calculator.getAttribute(BE_CC_SET_KEY);
		
		LinkedList preCC_list = (LinkedList) calculator.getAttribute(PE_CC_LIST);
		ReportContext2 rc = (ReportContext2) calculator.getAttribute(CURRENT_SE_KEY);
		
		appendCcArray(cells, boxSets, resultBoxIndex, tArray, preCC_list, rc);
		
		// The condition filter runs before slicing, so start and end index into the filtered list.
		List<ResultCellElement2> result = filterByCondition(cd, cells);
		result = sliceByFormula(start, end, result);
		return result;
	}

	/**
	 * 检查目前是否在执行PE本身
	 * @param currentTCR
	 * @param leftLocation
	 * @param upLocation
	 */
	private void checkNotTargetCell(ColumnRow currentTCR, ColumnRowLocation leftLocation, ColumnRowLocation upLocation) {
		if (hasLocation(leftLocation, upLocation)) {
			throw new RegistEditionException(VT4FR.AdvancedFormula, false, Inter.getLocText("Fine-Engine_The_Target_Cell_Is_At")+" "+currentTCR+".");
		}
	}

	/**
	 * 从CellBox开始收集上方的链
	 * @param cellBox
	 * @return
	 */
	private List collectUpChain(ColumnRow currentTCR, CellNode cellBox) {
		List upChild = new ArrayList();
		upChild.add(currentTCR);
		while (cellBox != null && cellBox.up != null) {
			cellBox = cellBox.up;
			TemplateCellElement ttc = cellBox.element;
			ColumnRow tccp = ColumnRow.valueOf(ttc.getColumn(), ttc.getRow(), ttc.getColumnSpan(), ttc.getRowSpan());
			upChild.add(tccp);
		}
		
		Collections.reverse(upChild);
		return upChild;
	}

	/**
	 * 从CellBox开始收集左边的链
	 * @param cellBox
	 * @return
	 */
	private List collectLeftChain(ColumnRow currentTCR, CellNode cellBox) {
		List leftChild = new ArrayList();
		leftChild.add(currentTCR);
		while (cellBox != null && cellBox.left != null) {
			cellBox = cellBox.left;
			TemplateCellElement ttc = cellBox.element;
			ColumnRow tccp = ColumnRow.valueOf(ttc.getColumn(), ttc.getRow(), ttc.getColumnSpan(), ttc.getRowSpan());
			leftChild.add(tccp);
		}
		Collections.reverse(leftChild);
		return leftChild;
	}
	


	/**
	 * 按start, end公式的值截取结果.
	 * @param start
	 * @param end
	 * @param rv
	 * @return
	 */
	private List<ResultCellElement2> sliceByFormula(Node start, Node end, List<ResultCellElement2> rv) {
		// The defaults 1 and -1 mean the whole list. A start on its own also sets the end, so
		// [start] picks a single element. Non-numeric values and evaluation errors leave the
		// defaults in place.
		int sub = 1;
		int eub = -1;
		if (start != null) {
			try {
				Object startValue = calculator.evalValue(start);
				if (startValue instanceof Number) {
					sub = ((Number)startValue).intValue();
					eub = ((Number)startValue).intValue();
				}
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		
		if (end != null) {
			try {
				Object endValue = calculator.evalValue(end);
				if (endValue instanceof Number) {
					eub = ((Number)endValue).intValue();
				}
			} catch (UtilEvalError e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
		}
		
		List<ResultCellElement2> each;
		// The list is returned unchanged only in the default case. Any explicit bound, even one
		// covering everything, produces a copy.
		if (sub == 1 && eub == -1) {
			each = rv;
		} else {
			//复制一部分
			each = sliceList(rv, sub, eub);
		}
		
		return each;
	}

	/**
	 * 切割sub, eub中间的元素
	 * @param rv
	 * @param sub
	 * @param eub
	 * @return
	 */
	private List sliceList(List rv, int sub, int eub) {
		if (sub < 0) {
			sub = rv.size() + sub;
		} else {
			sub -= 1;
		}
		int ssub = Math.max(sub, 0);
		
		if (eub < 0) {
			eub = rv.size() + eub;
		} else {
			eub -= 1;
		}

		int ns = Math.min(eub, rv.size() - 1);			
		List each = new ArrayList();
		for (int i = ssub; i <= ns; i++) {
			each.add(rv.get(i));
		}
		
		return each;
	}

	/**
	 * 计算这样的东东[RESULT:%5, A1 WHERE SUM(1) < 50] 
	 * @param cd 条件
	 * @param cells List of ResultCellElement2 objects
	 * @return
	 */
	private List filterByCondition(Node cd, List cells) {
		if (cd != null) {
			CellNameSpace result_ns = new CellNameSpace(
					buildResultIndexMap(), this);
			calculator.pushNameSpace(result_ns);
			List dataCells = new ArrayList();
			LinkedList preCC_list = (LinkedList) calculator
					.getAttribute(PE_CC_LIST);
			for (int i = 0, size = cells.size(); i < size; i++) {
				ResultCellElement2 ce = (ResultCellElement2) cells.get(i);
				// 被访问的单元格入栈
				preCC_list.add(ce);
				try {
					// 计算条件是否成立
					Object b = calculator.evalValue(cd);
					// Only a Boolean TRUE keeps the cell. Any other value, including null, filters
					// it out.
					if (Boolean.TRUE.equals(b)) {
						dataCells.add(ce);
					}
				} catch (UtilEvalError ex) {
					String cdStr = "error happens at calculate formula\n" + "formula expression is "+cd+"\n"+"error message is "+ex.getMessage();
					FineLoggerFactory.getLogger().error(cdStr, ex);
				} finally {
					preCC_list.removeLast();
				}

			}
			cells = dataCells;
			calculator.removeNameSpace(result_ns);
		}
		return cells;
	}
	
	private void appendCcArray(List cc_array, List<CellBoxElement> boxSets, int resultBoxIndex, List tArray, LinkedList preCC_list, ReportContext2 rc) {
		for (int i = 0, size = boxSets.size(); i < size; i++) {
			CellBoxElement be = boxSets.get(i);				
			List rs = be.cc_ce_array(calculator, tArray, preCC_list, rc);
			// Index 0 takes all result cells of the box. A positive index is 1-based, and a
			// negative one counts from the end. With 3 cells, 2 gives rs[1] and -1 gives rs[2],
			// while 4 or -4 adds nothing from that box.
			if (resultBoxIndex == 0) { //当前为[RESULT:]结果框,需要加入所有的子结果格
				cc_array.addAll(rs);
			} else if (resultBoxIndex > 0 && resultBoxIndex <= rs.size()) {
				cc_array.add(rs.get(resultBoxIndex - 1));
			} else if (resultBoxIndex < 0 && resultBoxIndex + rs.size() >= 0) {
				cc_array.add(rs.get(resultBoxIndex + rs.size()));
			}
		}
	}

    
    private int rowCount;
    private int colCount;
    private int count;
    private ReportData boxCase;
    
    private static boolean disabled;
    
    private SheetSequenceExecutor sequenceExecutor;
    private LongMap longMap = new LongMap();
    
    private Map<BoxKey, List> cellListMap = new HashMap<BoxKey, List>();
    
    /**
     * Cache key for cellListMap. Equality is by reference on both the provider and the element, so
     * equal-valued but distinct boxes get separate entries.
     */
    private class BoxKey{
        BoxCEProvider provider;
        TemplateCellElement element;
        public BoxKey(BoxCEProvider provider, TemplateCellElement element){
            this.provider = provider;
            this.element = element;
        }

        @Override
        public boolean equals(Object obj) {
            if(this == obj){
                return true;
            }
            if(obj == null || getClass() != obj.getClass()){
                return false;
            }
            BoxKey d = (BoxKey)obj;
            return this.provider == d.provider && this.element == d.element;
        }

        @Override
        public int hashCode() {
            int result = this.provider != null? ((Object)provider).hashCode() : 0;
            result = 31 * result + (this.element != null? ((Object)element).hashCode() : 0);
            return result;
        }
    }

    /**
     * Narrows the result to the first dimension of cc_loc whose cell lies inside columnrow. If
     * none lies inside, or cc_loc is ALL, cc_loc_row is returned unchanged. cc_loc must not be
     * null.
     */
    private ColumnRowLocation selectDimForRow(ColumnRow columnrow, ColumnRowLocation cc_loc_row, ColumnRowLocation cc_loc) {
        if (cc_loc != ColumnRowLocation.ALL) {
            LocationDim[] dims2 = cc_loc.getDims();
            int length2 = dims2.length;
            for (int i = 0; i < length2; i++) {
                if (columnrow.contains(dims2[i].getColumnrow())) {
                    cc_loc_row = new ColumnRowLocation(new LocationDim[] { new LocationDim(dims2[i].getColumnrow(), dims2[i].getOp(), dims2[i].getIndex()) });
                    return cc_loc_row;
                }
            }
        } else {
            return cc_loc_row;
        }
        return cc_loc_row;
    }

    /**
     * Mirror of selectDimForRow with the roles of the two locations swapped.
     */
    private ColumnRowLocation selectDimForRowInverse(ColumnRow columnrow, ColumnRowLocation cc_loc_row, ColumnRowLocation cc_loc) {
        if (cc_loc_row != ColumnRowLocation.ALL) {
            LocationDim[] dims1 = cc_loc_row.getDims();
            int length1 = dims1.length;
            for (int i = 0; i < length1; i++) {
                if (columnrow.contains(dims1[i].getColumnrow())) {
                    cc_loc = new ColumnRowLocation(new LocationDim[] { new LocationDim(dims1[i].getColumnrow(), dims1[i].getOp(), dims1[i].getIndex()) });
                    return cc_loc;
                }
            }
        } else {
            return cc_loc;
        }
        return cc_loc;
    }

    private boolean hasLocation(ColumnRowLocation cc_loc_row, ColumnRowLocation cc_loc) {
    	// disabled is static, so setting it turns location handling off for every instance.
    	return (!disabled && (cc_loc_row != null || cc_loc != null));
    }

    protected Object resolveCRAddress(CRAddress cra) {
        ResultCellElement2 boxtemp = findCellByRow(cra.getTarget());
        // A cell that cannot be found resolves to index 0.
        if (boxtemp != null)
            return new Integer(boxtemp.get_result_index());
        else
        	return new Integer(0);
    }

    protected Object resolveCRValue(ColumnRow columnrow, CalculatorProvider h_provider) {   
        ResultCellElement2 boxtemp = findCellByRow(columnrow);
        if (boxtemp != null)
            return boxtemp.getValue();
        else
            return null;
    }

    /**
     * Groups only adjacent equal values. For example, values [a,a,b,a] with index [0,1,2,3] give
     * distinct values [a,b,a] and groups [[0,1],[2],[3]]. index must be at least as long as
     * colValue. Empty input yields an empty FArray and, if a box is given, an empty resultBoxCE.
     */
    public static Object fn_gmark_rebuild_result(Object[] colValue, int[] index,
                                                 CellBoxElement currentBox, BaseElementFactory factory) {
        List distinctValue = new ArrayList();
        List indexes = new ArrayList();
        Object currentValue = null;

        IntList indexSonList = new com.fr.cache.list.IntList();

        int countTemp = colValue.length;
        for (int i = 0; i < countTemp; i++) {
            Object value = colValue[i];
            if (i == 0) {
                currentValue = value;
                distinctValue.add(value);
                indexSonList.add(index[i]);
            } else {
                if (ComparatorUtils.equals(currentValue , value)) {
                    indexSonList.add(index[i]);
                } else {
                    indexes.add(indexSonList.toArray());
                    
                    currentValue = value;
                    distinctValue.add(value);
                    indexSonList.clear();
                    indexSonList.add(index[i]);
                }
            }
        }

        indexes.add(indexSonList.toArray());

        // Result boxes are created only on the first call for a box, and later calls leave
        // resultBoxCE as it is.
        if (currentBox != null && currentBox.resultBoxCE == null) {
            List currentBoxCE = new ArrayList();
            for (int i = 0, len = distinctValue.size(); i < len; i++) {
                currentBoxCE.add(factory.createBoxCEExtend(
                        (int[]) indexes.get(i), Primitive.NULL, currentBox));
            }
            currentBox.resultBoxCE = currentBoxCE;
        }

        return new FArray(distinctValue);

    }

    /**
     * Unlike the grouping variant, this creates one result box per row index and keeps every
     * value, duplicates included.
     */
    public static Object fn_smark_rebuild_result(Object[] colValue, int[] index,
                                                 CellBoxElement currentBox, BaseElementFactory factory) {
        List distinctValue = new ArrayList();
        for (Object aColValue : colValue) {
            distinctValue.add(aColValue);
        }

        if (currentBox != null && currentBox.resultBoxCE == null) {
            List currentBoxCE = new ArrayList();
            for (int i = 0, len = index.length; i < len; i++) {
                currentBoxCE.add(factory.createBoxCEExtend(new int[]{index[i]},
                        Primitive.NULL, currentBox));
            }
            currentBox.resultBoxCE = currentBoxCE;
        }
        return new FArray(distinctValue);
    }
    
    /*
     *  根据公式结果找出对应的列索引(基于0)
     *  如果无法对应返回Integer -2147483648
     */
    public static int fn_cc_column_index(Node columnIndex, DataModel model, Calculator calc) {
        // Integer.MIN_VALUE is what is returned for a null node, a null value, a name that matches
        // no column, or an evaluation error.
        int columns = Integer.MIN_VALUE;        
        try {
			if(columnIndex != null){
		        Object col = calc.evalValue(columnIndex);
		        if (col instanceof Number) {
		        	 /*索引应基于0*/
		            columns = ((Number) col).intValue() - 1;
		        } else if (col != null){
		            String colname = col.toString();
		            try {
						for (int i = 0, len = model.getColumnCount(); i < len; i++) {
							if(ComparatorUtils.tableDataColumnNameEquals(colname, model.getColumnName(i))){
								columns = i;
								break;
							}
						}
					} catch (TableDataException e) {
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
		            
		        }
			}
		} catch (UtilEvalError e1) {
			String error = "error happens at calculate formula\n" +
					"formula expression is " + columnIndex + "\n" +
					"error message is " + e1.getMessage();
			FineLoggerFactory.getLogger().error(error, e1);
		}
        return columns;
    }
      
    private ResultCellElement2 findCellByRow(ColumnRow columnrow) {
        // 得到精确的cc函数所在行。
        ResultCellElement2 boxtemp = null;

        // The box at the calculator's current cell takes priority over the top of the cc stack.
        if ((boxtemp = getCurrentBox()) != null) {
            boxtemp = findCellInChainByRow(boxtemp, columnrow);
        } else {
            CellBehavior current_cc_PE = current_cc_PE();
            if (current_cc_PE instanceof ResultCellElement2) {
                boxtemp = findCellInChainByRow((ResultCellElement2) current_cc_PE, columnrow);
            } else if (current_cc_PE instanceof CellBoxElement){
                boxtemp = findCellInBeByRow((CellBoxElement) current_cc_PE, columnrow);
            }
        }
        
        return boxtemp;
    }
    
    private static ResultCellElement2 findCellInBeByRow(CellBoxElement be, ColumnRow columnrow) {

        ResultCellElement2 box = findCellInChainByRow((ResultCellElement2)be.leftPE, columnrow);
        if (box != null)
            return box;
        else
        	return findCellInChainByRow((ResultCellElement2)be.upPE, columnrow);
    }

    /**
     * Matches only the top-left column and row, ignoring spans. The left parent chain is searched
     * fully before the up chain.
     */
    private static ResultCellElement2 findCellInChainByRow(ResultCellElement2 box, ColumnRow columnrow) {
        if(box == null){
            return null;
        }
        
        CellBoxElement be = box.getBeFrom();
        CellElement ce = be.get_ce_from();
        if (ce.getColumn() == columnrow.column && ce.getRow() == columnrow.row) {
            return box;
        }
        return findCellInBeByRow(be ,columnrow);

    }

    private Map buildResultIndexMap() {
        Map result = new HashMap();
        CellBehavior current_cc_PE = current_cc_PE();
        
        if (current_cc_PE instanceof ResultCellElement2) {
            fillMapFromBox((ResultCellElement2) current_cc_PE, result);
        } else if (current_cc_PE instanceof CellBoxElement) {
            fillMapFromBe((CellBoxElement) current_cc_PE, result);
        } else {
            ResultCellElement2 current = getCurrentBox();

            if (current != null) {
                fillMapFromBox(current, result);
            }
        }

        return result;
    }

    /**
     * 将BoxElement的左父格和上父格收集到Map中
     *
     * @param be     BoxElement
     * @param result Map
     */
    private void fillMapFromBe(CellBoxElement be, Map result) {
        fillMapFromBox((ResultCellElement2) be.leftPE, result);
        fillMapFromBox((ResultCellElement2) be.upPE, result);
    }

    /**
     * 将RCE收集到Map中
     *
     * @param box    RCE
     * @param result Map
     */
    private void fillMapFromBox(ResultCellElement2 box, Map result) {
        if (box == null) {
            return;
        }

        int index = box.get_result_index();

        // Nearer ancestors are recorded before farther ones. Keys carry the cell's span as well as
        // its position.
        if (box.getBeFrom() == null) return;

        CellElement ce = box.getBeFrom().get_ce_from();

        result.put(ColumnRow.valueOf(ce.getColumn(), ce.getRow(), ce.getColumnSpan(), ce.getRowSpan()), new Integer(index));

        fillMapFromBe(box.getBeFrom(), result);
    }
            
    private static int[] resolveIndexes(ColumnRowLocation loc, Map xindexMap, List rows) {
        LocationDim[] locDims = new LocationDim[0];
        if (loc != null) {
            locDims = loc.getDims();
        }
        int len = rows.size();
        int[] indexes = new int[len];
        for (int i = 0, count = len; i < count; i++) {
            indexes[i] = 0;
            ColumnRow row = (ColumnRow) rows.get(i);
            LocationDim locDim = null;
            
            for (int j = 0, jcount = locDims.length; j < jcount; j++) {
                if (row.contains(locDims[j].getColumnrow())) {
                    locDim = locDims[j];
                    break;
                }
            }
            
            // A row with neither a matching dimension nor a map entry keeps index 0. When several
            // dimensions lie inside a row, the first one wins.
            Integer integer = (Integer) xindexMap.get(row);
            if (locDim == null) {
                if (integer != null) {
                    indexes[i] = integer;
                }
                continue;
            }

            applyDimOffset(indexes, i, locDim, integer);
        }

        return indexes;
    }

    /**
     * Turns a location dimension into an absolute result index. Op 1 adds the offset to the
     * current index and op 2 subtracts it; any other op uses the dimension's index as an absolute
     * position, except that 0 keeps the current index. A missing current index counts as 0.
     */
    private static void applyDimOffset(int[] indexes, int position, LocationDim dim, Integer indexObj) {
        int index = indexObj == null ? 0 : indexObj;

        switch (dim.getOp()) {
            case 1:
                indexes[position] = index + dim.getIndex();
                break;
            case 2:
                indexes[position] = index - dim.getIndex();
                break;
            default:
                //索引为0时保持当前索引
                if (dim.getIndex() == 0) {
                    indexes[position] = index;
                } else {
                    indexes[position] = dim.getIndex();
                }
        }

        // A result of 0 would mean "every result box" to getChildBeList, so it becomes
        // Integer.MAX_VALUE, which is always past the end and matches nothing. For example,
        // current 3 with op 2 and offset 3 gives 0, so it matches no box instead of all of them.
        if (indexes[position] == 0) {
            indexes[position] = Integer.MAX_VALUE;
        }
    }
    
    List<CellBoxElement> cc_be_array_from_one_side(int[] indexes, List<CellBoxElement> currentBelist, boolean isLeft) {
        // When every index is 0, nothing is filtered and the input list itself is returned, not a
        // copy.
        boolean isOneMark = true;
        for (int i : indexes) {
        	if (i != 0) {
        		isOneMark = false;
        		break;
        	}
        }
        if (isOneMark) {
        	return currentBelist;
        }
        
        if(currentBelist.size() < 1) {
            return currentBelist;
        }
        
        CellNode[] parent = null;
        boolean isFit = false;
        List<CellBoxElement> beArray = new ArrayList<CellBoxElement>();

        for(int i = 0, len = currentBelist.size(); i < len ; i++) {
        	ResultCellElement2 parentBox = isLeft ? (ResultCellElement2)currentBelist.get(i).leftPE : (ResultCellElement2)currentBelist.get(i).upPE;
        	
        	isFit = true;
        	// This only checks that the ancestor chain is deep enough for every nonzero index. The
        	// indexes themselves are applied later, by walking down from the root of the first
        	// fitting element's path.
        	for (int j = indexes.length - 2; j >= 0 ; j--) {
        		if ((indexes[j] != 0 && parentBox == null)) {
        			isFit = false;
        			break;
        		}
        		if (parentBox != null) {
                    parentBox = isLeft ? (ResultCellElement2)parentBox.getBeFrom().leftPE : (ResultCellElement2)parentBox.getBeFrom().upPE;
        		}
        	}
        	
        	if (isFit) {
        		parent = getParentsPath(currentBelist.get(i), isLeft);
        		break;
        	}
        }
        
        // No element had a deep enough chain, so the result is empty.
        if (parent == null) {
        	return new ArrayList<CellBoxElement>();
        }
        
        beArray = getBeArrayFromPath(parent, indexes, isLeft);

        return beArray;

    }
    
    /**
     * 按照预设路径查找beArray
     * 
     * @param path 家族节点路径
     * @param indexes 固定索引 
     * @param isLeft 是否是左侧
     * @return beArray, 返回符合路径要求的cellBoxElement集合
     */
    List<CellBoxElement> getBeArrayFromPath(CellNode[] path, int[] indexes, boolean isLeft) {
        int j = 0;
        int[] result = new int[indexes.length];

        List<CellBoxElement> beArray = new ArrayList<CellBoxElement>();
        collectBeRecursive(path, result, indexes, beArray, j, isLeft);
        return beArray;
    }

    private void collectBeRecursive(CellNode[] path, int[] result, int[] indexes, List list, int pathIndex, boolean isLeft) {
        // Copies indexes[0..length-2] into result. The last slot stays 0 and is never read,
        // because the descent does not filter the final level.
        if (pathIndex < indexes.length - 1) {
            result[pathIndex] = indexes[pathIndex];
            collectBeRecursive(path, result, indexes, list, pathIndex + 1,isLeft);
        } else {
            list.addAll(getBeFromPathSpecific(path, result, isLeft));
        }
    }
    /**
     * 按照路径和每层的索引查找beList.
     * @param path 家族节点路径, 长度须与result相同
     * @param result 每层需要查找的元素索引
     * @param isLeft 是否是左侧
     * @return beList, 返回符合路径要求的cellBoxElement集合
     */
    List getBeFromPathSpecific(CellNode[] path, int[] result, boolean isLeft) {
        // The path depth must equal the number of indexes. A mismatch is reported as an
        // ArrayIndexOutOfBoundsException.
        if (path.length != result.length) {
            throw new ArrayIndexOutOfBoundsException("wrong length during searching be");
        }
        List<CellBoxElement> beList = getCellBes(path[0]);
        List returnList = new ArrayList();
        List beConditionList = descendBePath(beList, path, result, 0, isLeft);
        if (beConditionList != null){
        	returnList.addAll(beConditionList);
        }
        return returnList;
    }
    private List descendBePath(List beList, CellNode[] path, int[] result, int pathIndex, boolean isLeft) {
        if (pathIndex < path.length - 1) {
            int index = result[pathIndex];
            CellNode childPath = path[pathIndex + 1];

            List childList = getChildBeList(beList, childPath, index, isLeft);
            // If any level has no matching children, the whole search yields null, and
            // getBeFromPathSpecific turns that into an empty list.
            if (childList == null || childList.size() == 0) {
            	return null;
            }
            return descendBePath(childList, path, result, pathIndex + 1, isLeft);
        } else {
            // Copies the final level so callers never receive a list that may be held in
            // cellListMap.
            List childList = new java.util.LinkedList();
            childList.addAll(beList);
            return childList;
        }
    }

    List getChildBeList(List beList, CellNode childPath, int index, boolean isLeft) {
        if (beList == null || beList.size() == 0) {
			return null;
		}
    	if (beList.size() == 1) {
    		return getChildBeList((CellBoxElement)beList.get(0), childPath, index,isLeft);
    	}
    	
    	List targetList = new java.util.LinkedList();
    	for (Iterator it = beList.iterator(); it.hasNext();) {
    		List tempList = getChildBeList((CellBoxElement) it.next(), childPath, index, isLeft);
    		if(tempList != null) {
    			targetList.addAll(tempList);
    		}
    	}
    	return targetList;
    }
    
    /**
     * 根据index获取box下相应的孩子, 负索引从resultBoxCE尾部计算, 0表示所有resultBoxCE
     * @param currentBox 当前BoxElement
     * @param childPath 孩子所在的家族节点
     * @param index 固定索引 
     * @param isLeft 是否是左侧
     * @return beList, 若存在则返回相应孩子cellBoxElement集合
     */
    List getChildBeList(CellBoxElement currentBox,
			CellNode childPath, int index,boolean isLeft) {
	    // Index rules: positive values are 1-based, 0 means every result box, and negative values
	    // count from the tail. With 5 result boxes, -1 resolves to 5, -5 to 1, and -6 to 0, which
	    // returns null. A positive index above the size also returns null.
	    int resolvedIndex = index;
	    // 负索引转换
	    if (resolvedIndex < 0) {
	        resolvedIndex += currentBox.resultBoxCE.size() + 1;
	        if (resolvedIndex < 1) {
	            return null;
	        }
	    }  
	    // 索引越界处理
	    if (resolvedIndex < 0 || currentBox.resultBoxCE.size() < resolvedIndex) {
	        return null;
	    }	
	    // 索引为0时遍历所有结果格子
        if (index == 0) {
            List result = new LinkedList();
        	for (Iterator it = currentBox.resultBoxCE.iterator(); it.hasNext(); ) {
                ResultCellElement2 box = (ResultCellElement2)it.next();
                result.addAll(getCachedLeftSonBes(box, childPath, isLeft));
        	}
        	return result;
        }      
        // 索引从1开始
        return getCachedLeftSonBes(currentBox.resultBoxCE.get(resolvedIndex - 1), childPath, isLeft);
    }
    
    /**
     * Results are cached per result box and template element when ToolHolder.useSonCache() is on.
     * Empty lists are cached too. The returned list may be the cached instance, so callers must
     * not modify it.
     */
    private List getCachedLeftSonBes(ResultCellElement2 box, CellNode childPath, boolean isLeft) {
        // Only the left side is supported, and an up-side search always throws.
        if (!isLeft) {//目前只能以左侧为主
            throw new UnsupportedOperationException("isLeft must be true now");
        }
        if (ToolHolder.useSonCache()) {
	        BoxKey key = new BoxKey(box, childPath.element);
    	    List cachedList = cellListMap.get(key);
    	    if (cachedList != null) {
	    	    return cachedList;
	    	}  else {
	            List targetList = collectLeftSonBes(box, childPath);
	    	    cellListMap.put(key, targetList);
	    	    return targetList;
	    	}
        }  else {
            return collectLeftSonBes(box, childPath);
        }
    }

    private List collectLeftSonBes(ResultCellElement2 box, CellNode childPath) {
        List leftBes = box.getLeftSonBes();
        List targetList = new LinkedList();
        for (int i = 0; i < leftBes.size(); i++) {
            CellBoxElement be = (CellBoxElement) leftBes.get(i);
            if (be.boxBE.cellElement == childPath.element) {
                targetList.add(be);
            }
        }
        return targetList;
        
    }

    /** 
     * 根据be所在的格子找到对应的家族节点
     * 
     * @param be 格子的be
     * @return family, 返回相应的家族节点
     */
    CellNode getFamilyMember(BEProvider be) {
        CellProvider ce = be.get_ce_from();
        return getFamilyMember(ce.getRow(), ce.getColumn());

    }

    CellNode getFamilyMember(int row, int column) {
        // Both grids are indexed [row][column], whereas getGridAt takes (column, row).
        return cellGrid2[row][column];
    }
    
    private List<CellBoxElement> getCellBes(CellNode parent) {
        return cellGrid[parent.element.getRow()][parent.element.getColumn()].boxElements;
    }
    
    CellBoxElement getAncestor(CellBehavior cellBehavior, boolean isLeft) {
    	if (isLeft) {
    		if (cellBehavior.getLeftPE() != null) {
    		    return getAncestor(cellBehavior.getLeftPE(), isLeft);
    		}
    	} else {
    		if (cellBehavior.getUpPE() != null) {
    		    return getAncestor(cellBehavior.getUpPE(), isLeft);
    		}
    	}
    	
    	if (cellBehavior instanceof ResultCellElement2) {
    	    return ((ResultCellElement2)cellBehavior).getBeFrom();
    	} else if (cellBehavior instanceof CellBoxElement) {
                return (CellBoxElement)cellBehavior;
    	} 
    	// The root reached by the climb must be either a ResultCellElement2 or a CellBoxElement.
    	throw new ClassCastException("be");

    }

    /**根据某个初始BoxCE，返回从根开始到它的家族节点路径
     * 
     * @param cellBehavior 初始BoxCE
     * @param isLeft 是否是左侧
     * @return 家族节点数组
     */
    CellNode[] getParentsPath(CellBoxElement cellBehavior, boolean isLeft) {
    	return buildParentsPath(cellBehavior, isLeft, new ArrayList());
    }
    
    private CellNode[] buildParentsPath(CellBehavior cellBehavior, boolean isLeft, List jarray) {
        CellBoxElement parent = null;
        if (cellBehavior instanceof ResultCellElement2) {
            parent = ((ResultCellElement2)cellBehavior).getBeFrom();
        } else if (cellBehavior instanceof CellBoxElement) {
            parent = (CellBoxElement)cellBehavior;
        } 
        if (parent == null) {
            throw new ClassCastException(cellBehavior + " can't cast to BoxCE or BE");
        }
        jarray.add(getFamilyMember(parent));
        if (isLeft) {
            if (cellBehavior.getLeftPE() != null) {
                return buildParentsPath(cellBehavior.getLeftPE(), isLeft, jarray);
            }
        } else {
            if (cellBehavior.getUpPE() != null) {
                return buildParentsPath(cellBehavior.getUpPE(), isLeft, jarray);
            }
        }
        // The nodes are collected from the starting cell upwards and then reversed, so path[0] is
        // the root. A chain A, then B, then C gives [A,B,C].
        Collections.reverse(jarray);
        return (CellNode[])jarray.toArray(new CellNode[jarray.size()]);

    }

    @SuppressWarnings("unchecked")
    List<CellBoxElement> cc_be_array_from_one_side_trackFromTail(int[] indexes,
			List<CellBoxElement> currentBelist, boolean isLeft) {
        boolean isOneMark = true;
        for (int i : indexes) {
        	if (i != 0) {
        		isOneMark = false;
        		break;
        	}
        }
        if (isOneMark) {
        	return currentBelist;
        }
        
        boolean isFit = false;
        List<CellBoxElement> beArray = new ArrayList<CellBoxElement>();

        for(int i = 0, len = currentBelist.size(); i < len ; i++) {
        	ResultCellElement2 parentBox = isLeft ? (ResultCellElement2)currentBelist.get(i).leftPE : (ResultCellElement2)currentBelist.get(i).upPE;
        	
        	isFit = true;
        	// The last entry of indexes is the current level and is never checked here. Entries
        	// from length-2 down to 0 are matched against successively higher ancestors.
        	for(int j = indexes.length - 2; j >= 0 ; j--) {
        		// A parent fits when its 1-based result index equals the wanted index, or equals
        		// that index counted from the tail. With 4 result boxes, box 4 matches both 4 and
        		// -1. A wanted index of 0 accepts any parent, but a missing parent fails a nonzero
        		// index.
        		if (indexes[j] != 0 && (parentBox == null || (parentBox.get_result_index() != indexes[j] && parentBox.get_result_index() - parentBox.getBeFrom().resultBoxCE.size() - 1 != indexes[j]))) {
        			isFit = false;
        			break;
        		}
        		if (parentBox != null) {
                    parentBox = isLeft ? (ResultCellElement2)parentBox.getBeFrom().leftPE : (ResultCellElement2)parentBox.getBeFrom().upPE;
        		}
        	}
        	if (isFit) {
        		beArray.add(currentBelist.get(i));
        	}
        }
        
        return beArray;
	}
    
    List<CellBoxElement> cc_be_list_all(ColumnRow source) {
        return getGridByRow(source, false).getBoxElements();
    }

    public CellBehavior current_cc_PE() {
        //返回cc函数计算栈中的最后一个元素
        LinkedList currentCCPEList = (LinkedList)calculator.getAttribute(PE_CC_LIST);
        if (currentCCPEList != null && currentCCPEList.size() > 0) {
        	try {
                return (CellBehavior) currentCCPEList.getLast();
        	} catch(Exception ex) {;
        		return null;
        	}
        }
        return null;
    }
    
    public CellBoxElement last_cur_cc_BE() {
        // Requires PE_CC_LIST to be set. The search starts from the top, so the most recently
        // pushed CellBoxElement wins.
        LinkedList currentCCPEList = (LinkedList)calculator.getAttribute(PE_CC_LIST);
        for (int i = currentCCPEList.size() - 1; i >= 0; i--) {
        	if (currentCCPEList.get(i) instanceof CellBoxElement) {
        		return (CellBoxElement) currentCCPEList.get(i);
        	}
        }
        return null;

    }
    
    //返回当前正在计算的Box.
    private ResultCellElement2 getCurrentBox() {
        ColumnRow current = calculator.getLocator().getCurrent();
        if (current == null){
            return null;
        }
        
		return (ResultCellElement2) boxCase.getBox(current.row, current.column);
    }

    protected Object resolveAnDSColumn(String dsColumnKey, TableDataColumn c) {
        DataModel model = __us_name2ResultSet(dsColumnKey);
        try {
	        if (model == null || model.getColumnCount() == 0 || model.getRowCount() == 0) {
				//数据列为null 和 数据源为空 处理为空
	            return null;
	        }
		} catch (TableDataException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			return null;
		}
        int[] source = null;

        CellBehavior current_cc_PE = current_cc_PE();
        
        // Rows already selected through RowsDataModel take precedence, but only when they belong
        // to this same model.
        if (((RowsDataModel)calculator.getAttribute(RowsDataModel.KEY)) != null && 
                model == ((RowsDataModel)calculator.getAttribute(RowsDataModel.KEY)).getDataModel()) {
            source = ((RowsDataModel)calculator.getAttribute(RowsDataModel.KEY)).getRows();
        } else if (current_cc_PE instanceof ResultCellElement2) {
            source = cc_ce_source((ResultCellElement2)current_cc_PE, model);
        } else if (current_cc_PE != null) { 
            source = cc_be_source((CellBoxElement)current_cc_PE, model);
        }
        
        if (source == null) {
            return null;
        }
        
        int columnIndex = c.getColumnIndex(model, calculator);
        
        Object[] data = new Object[source.length];
        for (int i = 0, count = source.length; i < count; i++) {
            try {
				// A failed read is logged and leaves null in that slot, so one bad row does not
				// drop the others.
				data[i] = model.getValueAt(source[i], columnIndex);
			} catch (TableDataException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
        }
               
        if (data.length == 0){
            return null;
        }
        
        // A single value is returned unwrapped, and several values are returned as an FArray.
        if (data.length == 1) {
            return data[0];
        }
        
        return new FArray(data);
    }

 
    public List<ResultCellElement2> resolveBoxColumnRow(ColumnRow columnrow, ResultCellElement2 current) {
        Map xindexMap = new HashMap();
    	if(current != null) {
	        fillMapFromBox(current, xindexMap);
    	}
    	return resolveColumnRow(columnrow, xindexMap);
    }
    
    /**
     * 以某Box为开始，查找备选Box.
     */
    private static List<ResultCellElement2> findResultBoxes(CellBehavior currentBox, ColumnRow droprow) {
        if (isNullPE(currentBox, droprow)) {
            return null;
        }

        return findResultBoxesAt(currentBox, droprow);
    }

    private static boolean isNullPE(CellBehavior currentBox, ColumnRow droprow) {
        return currentBox == null || droprow == null;
    }

    /**
     * Searches depth-first, trying left parents before up parents, and returns null when no
     * ancestor comes from droprow.
     */
    private static List<ResultCellElement2> findResultBoxesAt(CellBehavior currentBox, ColumnRow droprow) {
        if (droprow.equals(currentBox.getColumnRowFrom())) {
            return currentBox.getResultBoxCE();
        }

        return findResultBoxesInParents(currentBox, droprow);
    }

    private static List<ResultCellElement2> findResultBoxesInParents(CellBehavior currentBox, ColumnRow droprow) {
        List iterator = null;
        if ((iterator = findResultBoxes(currentBox.getLeftPE(), droprow)) == null) {
            iterator = findResultBoxes(currentBox.getUpPE(), droprow);
        }
        return iterator;
    }
    
    @Override
    public void iterateFamilyMembers(BoxCEProvider parentBox, FamilyMemberAction action) {
        List familyBes = getFamilyMember(parentBox.getBeFrom()).children;
        final int size = familyBes == null ? 0 : familyBes.size();

        for (int i = 0; i < size; i++) {
            iterateFamilyMemberAt(parentBox, action, familyBes, i);
        }
    }

    private void iterateFamilyMemberAt(BoxCEProvider parentBox, FamilyMemberAction action, List familyBes, int i) {
        CellNode familyNode = (CellNode) familyBes.get(i);
        List<CellBoxElement> siblings = getGridAt(familyNode.element.getColumn(), familyNode.element.getRow(), false).getBoxElements();

        int length = siblings.size();
        for (int j = 0; j < length; j++) {
            runFamilyAction(parentBox, action, siblings, j);
        }
    }

    private void runFamilyAction(BoxCEProvider parentBox, FamilyMemberAction action, List<CellBoxElement> siblings, int j) {
        CellBoxElement sBe = siblings.get(j);
        // Only siblings whose direct left or up parent is this exact box are acted on, and
        // siblings without results are skipped.
        if (sBe.upPE != parentBox && sBe.leftPE != parentBox) {
            return;
        }

        List sResultBox = sBe.resultBoxCE;
        if (sResultBox == null) {
            return;
        }

        action.runArray(sResultBox);
    }

    private BoxElementBlock getGridByRow(ColumnRow source, boolean strict) {
        return getGridAt(source.column, source.row, strict);
    }

    private BoxElementBlock getGridAt(int column, int row, boolean strict) {
        BoxElementBlock boxElements = null;

        if (isInRange(column, row)) {
            boxElements = cellGrid[row][column];
        }

        // In non-strict mode an out-of-range or empty slot gives a fresh empty block, which is not
        // stored in the grid.
        if (boxElements == null && !strict) {
            boxElements = new BoxElementBlock(new ArrayList(), null);
        }

        return boxElements;
    }

    private boolean isInRange(int column, int row) {
		return row < rowCount && row >= 0 && column < columnCount && column >= 0;
	}

    private void applyWaterMark(ResultCellElement2 minimumResultBox) {
        if (!(minimumResultBox instanceof AbstractCellElement)) {
            return;
        }

        Object waterMarkWidget = ((AbstractCellElement) minimumResultBox).getOptionalAttributes().get(WriteCellElementAttribute.WIDGET);
        if (null != waterMarkWidget && waterMarkWidget instanceof TextEditor) {
            TextEditor editor = (TextEditor) waterMarkWidget;
            // The editor's watermark text is replaced with the evaluated result.
            editor.setWaterMark(GeneralUtils.objectToString(evalWaterMark(editor.getWaterMark(), minimumResultBox.getValue())));
        }
    }

    /**
     * 计算水印公式.
     * 在水印公式中可以引用当前的格子的值.
     *
     * @param formula 公式
     * @param value   当前格子值
     * @return 计算结果
     */
    private Object evalWaterMark(String formula, Object value) {
        if (!StableUtils.canBeFormula(formula)) {
            return formula;
        }
        CurrentValueNameSpace nameSpace = new CurrentValueNameSpace(value);
        // The current value is visible to the formula only while this namespace is pushed. The
        // finally block removes it even when evaluation fails.
        calculator.pushNameSpace(nameSpace);
        try {
            return calculator.evalValue(formula);
        } catch (PageCalRelationRuntimeException ex) {
            // A page-relation failure shows the error value, while other evaluation errors keep
            // the raw formula text.
            return Primitive.ERROR_VALUE.toString();
        } catch (UtilEvalError e) {
            FineLoggerFactory.getLogger().error("Calculate Formula Error, " + formula + " : " + e.getMessage(), e);
            return formula;
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
    }

	//主模板报表
	private TemplateReport templateReport;

	private ExTool exTool = new CellRangeTool(this);

	/**
	 * 报表的逻辑格，逻辑格是跟上下文相关的
	 *
	 */
	public final class ReportData implements SheetExecutorCellCase {

		int[] rowHeights;
		int[] columnOrder;
		/**
		 * 逻辑格,从零开始
		 */
		private ResultCellElement2 cells[][];

		private class ColumnCellIterator implements Iterator {
			int column;
			private int row;
			int nextColumn = 0;
			CellElement nextElement;

			public ColumnCellIterator(int row) {
				column = -1;
				this.row = row;
				advance();
			}

			@Override
            public boolean hasNext() {
				return nextElement != null;
			}

			@Override
            public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement last = nextElement;
				advance();
				return last;
			}

			@Override
            public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				// A row outside the grid gives an empty iterator instead of an exception.
				if (row < 0 || row >= cells.length) {
					nextElement = null;
					return;
				}
				while (nextColumn < cells[row].length) {
					ResultCellElement2 cell = cells[row][nextColumn];
					column = nextColumn;
					nextColumn++;
					// A merged cell sits in every slot it covers, so only the slot matching the
					// cell's own row and column counts; each cell is then returned once.
					if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
						nextElement = cell;
						return;
					}
				}
				nextElement = null;
			}
		}

		/**
		 * 列单元格遍历器，从第一行到最后一行
		 */
		private class ColumnCellIterator2 implements Iterator {
			private int row = -1;
			private int column;
			private int nextRow = 0;
			private CellElement nextElement;

			ColumnCellIterator2(int column) {
				this.column = column;
				advance();
			}

			@Override
            public boolean hasNext() {
				return nextElement != null;
			}

			@Override
            public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException("At last element");
				}
				CellElement last = nextElement;
				advance();
				return last;
			}

			@Override
            public void remove() {
				removeCell(column, row);
			}

			private void advance() {
				while (nextRow < cells.length) {
					ResultCellElement2 cell = cells[nextRow][column];
					row = nextRow;
					nextRow++;
					// As in the row iterator, only the slot at the cell's own row and column
					// yields it, so a cell spanning several rows appears once.
					if (cell != null && cell.getColumn() == column && cell.getRow() == row) {
						nextElement = cell;
						return;
					}
				}
				nextElement = null;
			}
		}

		private class AllCellIterator extends CellIteratorBase {
			public AllCellIterator() {
				super();
				advance();
			}

			@Override
			protected void advance() {
				int nC = column + 1;
				for (int nR = row; nR < cells.length; nR++) {
					while (nC < cells[nR].length) {
						ResultCellElement2 cell = cells[nR][nC];
						// Resumes one column after the last hit in the same row, then restarts at
						// column 0 on later rows; the anchor check skips the extra slots of merged
						// cells.
						if (cell != null && cell.getColumn() == nC && cell.getRow() == nR) {
							row = nR;
							column = nC;
							nextElement = cell;
							return;
						}
						nC++;
					}
					nC = 0;
				}
				nextElement = null;
			}

		}

		public AbstractResECWorkSheet calculateWorkSheet(AbstractResECWorkSheet rsheet, WorkSheet wsheet,
				Actor operator, boolean onlyGetRC) {
			// Order matters: the cell case is attached before preparation, cells are computed
			// before freeze and float positions are converted, and charts are painted only after
			// their sizes are collected.
			rsheet.setCellCase(this);
			NameSpace space = prepareResultCase(rsheet, elementCase, operator);
			calculator.setAttribute(ElementCase.KEY, rsheet);
			calculator.setAttribute(Report.KEY, rsheet);
			calculator.setAttribute(TableDataSource.KEY, wsheet.getTableDataSource());
			processReportHF(rsheet, false);
			calculateCells(rsheet, operator, onlyGetRC);
			convertFreezePosition(rsheet);
			// The row and column lists come from the template sheet, so float offsets can be
			// compared between template and result.
			adjustFloatElements(rsheet, ReportHelper.createRowHeightList(wsheet), ReportHelper.createColumnWidthList(wsheet));
			collectChartSizes(rsheet);
			paintSheetCharts(WebChartType.CPT_CELL_CHART);
			CellScriptExecutor.runFloatElementScripts(rsheet, calculator);
			// May return a different sheet object. Recalculation and the mapping arrays must use
			// the returned one.
			rsheet = wrapWithPageAttr(rsheet, wsheet);
			rsheet.recalculateCellCase();
			int[][] rc = computeMappingArrays(rsheet);
			calculator.removeNameSpace(space);
			rsheet.setRowMappingArray(rc[0]);
			rsheet.setColumnMappingArray(rc[1]);
			return rsheet;
		}

		private AbstractResECWorkSheet wrapWithPageAttr(AbstractResECWorkSheet rswsheet, WorkSheet ws) {
			// Wrapping happens only for a paged result whose template report is a WorkSheet with
			// an attribute whose direction is not 2; otherwise the sheet is returned as is.
			if (rswsheet instanceof PageRWorkSheet && ReportContext2.this.templateReport instanceof WorkSheet) {
				WorkSheet sws = ws;
				if (sws.getWorkSheetAttr() != null && sws.getWorkSheetAttr().getDirection() != 2) {
					PageRWorkSheet rws = (PageRWorkSheet) rswsheet;
					rswsheet = paginateSheet(rws, sws.getWorkSheetAttr());
				}
			}
			return rswsheet;
		}

		public AbstractResECWorkSheet calculateFormElementCase(AbstractResECWorkSheet frwsheet, FormElementCase felementCase,
				Actor operator) {
			frwsheet.setCellCase(this);
			NameSpace space = prepareResultCase(frwsheet, elementCase, operator);
			calculator.setAttribute(ElementCase.KEY, frwsheet);
			calculator.setAttribute(Report.KEY, frwsheet);
			// A table data source already set on the calculator is kept; the form's own source is
			// only a fallback.
			if (calculator.getAttribute(TableDataSource.KEY) == null) {
				calculator.setAttribute(TableDataSource.KEY, felementCase.getTableDataSource());
			}
			calculateCells(frwsheet, operator, false);
			convertFreezePosition(frwsheet);
			collectChartSizes(frwsheet);
			paintSheetCharts(WebChartType.FORM_EC_CELL_CHART);
			CellScriptExecutor.runFloatElementScripts(frwsheet, calculator);
			// elementCase must be a FormElementCase here, or the cast throws ClassCastException.
			AbstractResECWorkSheet tmp = paginateSheet((PageRWorkSheet) frwsheet,
					((FormElementCase) elementCase).getWorkSheetAttr());
			tmp.recalculateCellCase();
			int[][] rc = computeMappingArrays(tmp);
			calculator.removeNameSpace(space);
			tmp.setRowMappingArray(rc[0]);
			tmp.setColumnMappingArray(rc[1]);
			return tmp;
		}

		private NameSpace prepareResultCase(ResultElementCase rElementCase, ElementCase templateECase, Actor operator) {
			calculator.setAttribute(ExTool.TAG, exTool);
			//先创建名字空间, 并压入堆栈
			NameSpace space = ToolHolder.createNameSpace(ReportContext2.this);
			calculator.pushNameSpace(space);

			// 处理普通单元格的应用信息
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						expandCell(rowE[j], operator);
					}
				}
			}
			// 计算浮动元素的值
			evalFloatElements(rElementCase);

			int rlength = rowHeights.length;
			for (int i = 0; i < rlength; i++) {
				// Each entry is used as a template row index, so result row i takes the height of
				// the template row it came from.
				rElementCase.setRowHeight(i, templateECase.getRowHeight(rowHeights[i]));
			}

			int clength = columnOrder.length;
			for (int j = 0; j < clength; j++) {
				// Each entry is used as a template column index, so result column j takes that
				// template column's width.
				rElementCase.setColumnWidth(j, templateECase.getColumnWidth(columnOrder[j]));
			}

			return space;
		}

		private void evalFloatElements(ResultElementCase rec) {
			//先对浮动元素进行预处理，执行浮动元素的公式
			Iterator fiterator = rec.floatIterator();
			while (fiterator.hasNext()) {
				FloatElement element = (FloatElement) fiterator.next();
				Object value = element.getValue();
				if (value instanceof BaseChartCollection) {
					// Charts are not drawn here. They are queued with their pixel size at 96 dpi
					// and painted later by paintSheetCharts.
					addPendingChart(null, element, element.getWidth().toPixI(96), element.getHeight().toPixI(96));
				} else if (value instanceof FormulaProvider) {
					try {
						element.setValue(((FormulaProvider) value).evalValue(calculator));
					} catch (UtilEvalError e) {
						// On an evaluation error the element keeps its formula object as its
						// value.
						FineLoggerFactory.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}

		private void adjustFloatElements(ResultElementCase rec, DynamicUnitList rhlist, DynamicUnitList cwlist) {
			DynamicUnitList destCWList = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList destRHList = ReportHelper.createRowHeightList(rec);

			Iterator frows = rec.floatIterator();
			while (frows.hasNext()) {
				FloatElement fd = (FloatElement) frows.next();
				adjustFloatElementDistance(destCWList, destRHList, fd, rhlist, cwlist);
			}
		}

		private void convertFreezePosition(ResultElementCase rec) {
			ColumnRow cr = rec.getReportPageAttr().getFreezeColumnRow();
			if (cr == null) {
				return;
			}
			// The freeze position is stored in template indices and is converted to the matching
			// result row and column.
			int row = mapRow(cr.row, true);
			int column = mapColumn(cr.column, true);
			rec.getReportPageAttr().setFreezeColumnRow(ColumnRow.valueOf(column, row));
		}

		/**
		 * 调整浮动元素的位置，使其相对于左上角单元格的位置与模板中一致
		 *
		 * @param destCWList 结果中的列宽
		 * @param destRHList 结果中的行高
		 * @param fd         浮动元素
		 * @param rhlist     模板中的行高
		 * @param cwlist     模板中的列宽
		 */
		private void adjustFloatElementDistance(DynamicUnitList destCWList, DynamicUnitList destRHList,
				FloatElement fd, DynamicUnitList rhlist,
				DynamicUnitList cwlist) {
			Point leftTopCell = ReportHelper.calculateStartColumnAndRowOfFloatElement(cwlist, rhlist, fd);
			// 原始左上角单元格
			int x = leftTopCell.x;
			int y = leftTopCell.y;

			int destCol = mapColumn(leftTopCell.x, true);
			int destRow = mapRow(leftTopCell.y, true);

			// 左上角单元格之前的行高和列宽的变化量
			long rowDelta = destRHList.getRangeValue(0, destRow).toFU() - rhlist.getRangeValue(0, y).toFU();
			long colDelta = destCWList.getRangeValue(0, destCol).toFU() - cwlist.getRangeValue(0, x).toFU();
			fd.setLeftDistance(FU.getInstance(fd.getLeftDistance().toFU() + colDelta));
			fd.setTopDistance(FU.getInstance(fd.getTopDistance().toFU() + rowDelta));
		}

		/**
		 * 计算普通单元格
		 */
		public void calculateCells(ElementCase ec, Actor operator) {
			calculateCells(ec, operator, false);
		}

		private void calculateCells(ElementCase ec, Actor operator, boolean onlyGetRC) {

			int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();

			// Cell scripts run first, then every present's value pretreatment, then per-cell
			// presentation. shrinkToFitPaper runs only after all cell sizes are settled.
			applyAllCells(operator);

			evalPresentPretreatment();

			processCells(ec, operator, onlyGetRC, shrinkToFitMode);

			ec.shrinkToFitPaper(calculator);
		}

		private void updateLocator(ResultCellElement2 resultCell) {
			ColumnRow newColumnRow = ColumnRow.valueOf(resultCell.getColumn(), resultCell.getRow());
			calculator.getLocator().updateOriginal(resultCell.getColumnRowFrom());
			calculator.getLocator().update(newColumnRow);
		}

		private void resetLocator() {
			calculator.getLocator().reset();
			calculator.getLocator().resetOriginal();
		}

		private void processCells(ElementCase ec, Actor operator, boolean onlyGetRC, int shrinkToFitMode) {
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						ResultCellElement2 cell = rowE[j];
						// Each per-cell step sets the locator to this cell and resets it
						// afterwards, so later formulas do not see a stale position.
						updateLocator(cell);
						// In onlyGetRC mode tooltips, watermarks, presents and shrinking are
						// skipped, but every cell is still visited.
						if (!onlyGetRC) {
							formatTooltipAndFileName(cell);

							applyWaterMark(cell);

							getOperator().dealWithPresent(cell, operator, exTool);

							shrinkCellSize(cell, ec, shrinkToFitMode);
						}
						resetLocator();
					}
				}
			}
		}

		/**
		 * Shrinks the cells to their content again (after a fill-in report changed them), as the
		 * first calculation did, then fits the sheet to the paper.
		 */
		public void shrinkToFit(ElementCase ec, Actor operator) {
			int shrinkToFitMode = ReportUtils.getReportSettings(templateReport).getShrinkToFitMode();
			for (int i = 0; i < cells.length; i++) {
				for (int j = 0; j < cells[i].length; j++) {
					ResultCellElement2 cell = cells[i][j];
					if (cell != null && cell.getRow() == i && cell.getColumn() == j) {
						shrinkCellSize(cell, ec, shrinkToFitMode);
					}
				}
			}
			ec.shrinkToFitPaper(calculator);
		}

		private void evalPresentPretreatment() {
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						ResultCellElement2 cell = rowE[j];
						Present present = getCellPresent(cell);
						if (present != null) {
							updateLocator(cell);
							present.valuePretreatment(cell.getValue(), calculator);
							resetLocator();
						}
					}
				}
			}
		}

		private void applyAllCells(Actor operator) {
			int rl = cells.length;
			for (int i = 0; i < rl; i++) {
				ResultCellElement2 rowE[] = cells[i];
				for (int j = 0, jl = rowE.length; j < jl; j++) {
					if (rowE[j] != null && rowE[j].getRow() == i && rowE[j].getColumn() == j) {
						ResultCellElement2 cell = rowE[j];

						updateLocator(cell);
						applyCellPresent(cell, operator);
						resetLocator();
					}
				}
			}
		}

		private void formatTooltipAndFileName(ResultCellElement2 cell) {
			// Runs only when the template cell has a GUI attribute. Tooltip and file name are
			// replaced with their evaluated text.
			if (cell.getBeFrom().get_ce_from().getCellGUIAttr() != null) {
				Object currentValue = cell.getValue();
				CellGUIAttr cellAttr = cell.getCellGUIAttr();
				if (StringUtils.isNotEmpty(cellAttr.getTooltipText())) {
					String tooltipFormula = cellAttr.getTooltipText();
					Object tooltipValue = evalWaterMark(tooltipFormula, currentValue);
					cellAttr.setTooltipText(GeneralUtils.objectToString(tooltipValue));
				}

				String fileNameFormula = cellAttr.getFileName();
				if (StringUtils.isNotEmpty(fileNameFormula)) {
					Object fileNameValue = evalWaterMark(fileNameFormula, currentValue);
					cellAttr.setFileName(GeneralUtils.objectToString(fileNameValue));
				}
			}
		}

		private Object evalFormulaText(String tooltipFormula, Object currentValue, ColumnRow newColumnRow) {
			// Only text starting with "=" is evaluated; other text, including null, is returned
			// unchanged.
			if (tooltipFormula != null && tooltipFormula.startsWith("=")) {
				// The current-value namespace is removed in the finally block, so the stack stays
				// balanced even when evaluation fails.
				CurrentValueNameSpace currentSpace = new CurrentValueNameSpace(currentValue);
				calculator.pushNameSpace(currentSpace);
				String formulaBody = tooltipFormula.substring(1);
				calculator.getLocator().update(newColumnRow);
				try {
					return calculator.evalValue(formulaBody);
				} catch (PageCalRelationRuntimeException e) {
					// A page-calculation dependency error yields the error value's text. Other
					// evaluation errors are logged and the raw formula text is returned.
					return Primitive.ERROR_VALUE.toString();
				} catch (UtilEvalError e) {
					FineLoggerFactory.getLogger().error("Tooltip/FileName Formula Error, " + tooltipFormula + " : " + e.getMessage(), e);
					return tooltipFormula;
				} finally {
					calculator.removeNameSpace(currentSpace);
				}
			}

			return tooltipFormula;
		}

		private void shrinkCellSize(ResultCellElement2 cell, ElementCase templateECase, int shrinkToFitMode) {
			// A deleted write cell collapses every column or row it spans to zero width or height,
			// depending on isColDel.
			if (cell.isWrite() && ((WriteCellElement) cell).isDel()) {
				if (((WriteCellElement) cell).isColDel()) {
					int col1 = cell.getColumnSpan();
					for (int k = 0; k < col1; k++) {
						templateECase.setColumnWidth(cell.getColumn() + k, UNIT.ZERO);
                    }
                } else {
					int row1 = cell.getRowSpan();
					for (int k = 0; k < row1; k++) {
						templateECase.setRowHeight(cell.getRow() + k, UNIT.ZERO);
                    }
                }
            }

			//自动缩放
			CellGUIAttr guiAttr = cell.getCellGUIAttr();
			if (guiAttr == null) {
				// Without a GUI attribute the sheet-wide shrink mode decides: 1 and 2 pick the
				// shrink direction, other values do nothing.
				if (shrinkToFitMode == 1) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 1);
				} else if (shrinkToFitMode == 2) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 2);
				}
				return;
			}

			if (guiAttr.isPreviewContent() && guiAttr.isPrintContent()) {
				// && binds tighter than ||. Adjust mode 1 or 2 applies regardless of the sheet
				// mode, while adjust mode 3 follows the sheet mode. Nothing shrinks unless both
				// preview and print content are enabled.
				if (shrinkToFitMode == 1 && guiAttr.getAdjustMode() == 3
						|| guiAttr.getAdjustMode() == 1) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 1);
				} else if (shrinkToFitMode == 2 && guiAttr.getAdjustMode() == 3
						|| guiAttr.getAdjustMode() == 2) {
					templateECase.prepare2ShrinkRealWidthOrHeight4Cell(cell, 2);
				}
			}

		}

		private void applyCellPresent(ResultCellElement2 cell, Actor operator) {
			applyHighlight(cell);

			CellScriptExecutor.runCellElementScripts(cell, calculator, operator);
		}

		private Present getCellPresent(ResultCellElement2 cell) {
			// Falls back to the template cell's present when the result cell has none.
			return cell.getPresent() != null ? cell.getPresent() : cell.getBeFrom().get_ce_from().getPresent();
		}

		private void presentCell(ResultCellElement2 cell, Actor operator) {
			Present present = getCellPresent(cell);
			if (present == null) {
				return;
			}
			ColumnRow newColumnRow = ColumnRow.valueOf(cell.getColumn(), cell.getRow());
			present.analyzeCorrelative(calculator, exTool, newColumnRow);
			// The style is applied before the value, and both use the value before presentation.
			operator.present(cell, present, present.modifyCellStyle(cell.getStyle(), cell.getValue()));
			operator.present(cell, present, present.present(cell.getValue(), calculator, newColumnRow));
		}

		/**
		 * 计算所有的行映射和列映射。
		 */
		private int[][] computeMappingArrays(ElementCase ec) {
			int[][] re = new int[2][];
			// 计算浮动元素， 以确定欲生成的单元格表的范围
			int max_c = 0;
			int max_r = 0;
			// 取浮动元素所在的最大行列
			Iterator fb = ec.floatIterator();
			while (fb.hasNext()) {
				FloatElement fd = (FloatElement) fb.next();
				Object result[] = ReportHelper.calculateLastColumnAndRowOfFloatElement(ec, fd);
				// The index of the last covered column or row plus one gives a count. A float
				// element ending at column 7 needs at least 8 mapped columns.
				max_c = Math.max(max_c, ((Point) result[0]).x + 1);
				max_r = Math.max(max_r, ((Point) result[0]).y + 1);
			}

			max_c = Math.max(columnOrder.length, max_c);
			max_r = Math.max(rowHeights.length, max_r);

			fillRowMapping(re, max_r);
			fillColumnMapping(re, max_c);

			return re;
		}

		private void fillRowMapping(int[][] re, int max_r) {
			// When no float element reaches past the rows, the mapping is this same array, not a
			// copy.
			if (rowHeights.length >= max_r) {
				re[0] = rowHeights;
            } else {
				re[0] = new int[max_r];
				System.arraycopy(rowHeights, 0, re[0], 0, rowHeights.length);
				int k = -1;
				if (rowHeights.length > 0) {
                    k = rowHeights[rowHeights.length - 1];
                }
                // 对没有被使用的行，构建一个从 k + 1 开始的连续映射
				for (int c = rowHeights.length; c < max_r; c++) {
                    re[0][c] = k + 1 + c - rowHeights.length;
                }
            }
		}

		private void fillColumnMapping(int[][] re, int max_c) {
			if (columnOrder.length >= max_c) {
                re[1] = columnOrder;
            } else {
				re[1] = new int[max_c];
				System.arraycopy(columnOrder, 0, re[1], 0, columnOrder.length);
				int k = -1;
				if (columnOrder.length > 0) {
                    k = columnOrder[columnOrder.length - 1];
                }
                // 对没有被使用的列，构建一个从 k + 1 开始的连续映射
				for (int c = columnOrder.length; c < max_c; c++) {
                    re[1][c] = k + 1 + c - columnOrder.length;
                }
            }
		}

		@Override
        public Cell get(int row, int col) {
			if (isOutOfRange(row, col)) {
                return null;
            } else {
                return cells[col][row];
            }
		}

		private boolean isOutOfRange(int row, int col) {
			return row < 0 || row >= columnOrder.length || col < 0 || col >= rowHeights.length;
		}

		// 把该单元格占据的位置都放上一个cell
		private void putCell(ResultCellElement2 cell) {
			// Every covered slot gets the same instance; clearCellSlots relies on that identity. A
			// span past the grid throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < cell.getRowSpan(); i++) {
				for (int j = 0; j < cell.getColumnSpan(); j++) {
					cells[cell.getRow() + i][cell.getColumn() + j] = cell;
				}
			}
		}

		@Override
        public void add(Cell cell, boolean clear) {

			if (cell == null) {
                return;
            }
            if (!(cell instanceof ResultCellElement2)) {
				throw new UnsupportedOperationException();
			}

			ResultCellElement2 ncell = (ResultCellElement2) cell;

			int row = ncell.getRow();
			int crow = ncell.getRowSpan();
			int column = ncell.getColumn();
			int ccolumn = ncell.getColumnSpan();

			// Negative positions or non-positive spans are ignored without error.
			if (isInvalidSpan(row, crow, column, ccolumn)) {
                return;
            }

			// With clear set, cells already in the target area are removed first, including their
			// slots outside this area.
			if (clear) {
				for (int i = 0; i < crow; i++) {
					for (int j = 0; j < ccolumn; j++) {
						removeCell(column + j, row + i);
					}
				}
			}

			putCell(ncell);
		}

		private boolean isInvalidSpan(int row, int crow, int column, int ccolumn) {
			return row < 0 || crow <= 0 || column < 0 || ccolumn <= 0;
		}

		@Override
        public Cell removeCell(int row, int col) {
			ResultCellElement2 ce = getCell(col, row);
			if (ce == null) {
                return null;
            }
			// 清除该单元格占据的所有格子
			clearCellSlots(ce);
			return ce;
		}

		private void clearCellSlots(ResultCellElement2 ce) {
			int neBottomEdge = getBottomEdge(ce);
			int neRightEdge = getRightEdge(ce);
			for (int i = ce.getRow(); i < neBottomEdge; i++) {
				for (int j = ce.getColumn(); j < neRightEdge; j++) {
					// Only slots still holding this instance are cleared, so a cell placed over
					// part of its area later is left in place.
					if (cells[i][j] == ce) {
						cells[i][j] = null;
                    }
                }
            }
		}

		@Override
        public void clear() {
			// 不允许进行本操作
			throw new UnsupportedOperationException();
		}

		@Override
        public void insertRow(int rowToInsert) {
			throw new UnsupportedOperationException();
		}

		@Override
        public int removeRow(int rowToRemove) {
			throw new UnsupportedOperationException();
		}

		@Override
        public void insertColumn(int column) {
			throw new UnsupportedOperationException();
		}

		@Override
        public Iterator cellIterator() {
			return new AllCellIterator();
		}

		@Override
        public Iterator intersect(int column, int row, int columnSpan, int rowSpan) {
			return new RectCellIterator(column, row, columnSpan, rowSpan);
		}

		@Override
        public Iterator getColumn(int colNum) {
			return new ColumnCellIterator2(colNum);
		}

		@Override
        public Iterator getRow(int rowNum) {
			return new ColumnCellIterator(rowNum);
		}

		@Override
        public int[] getRows() {
			return rowHeights;
		}

		@Override
        public int getIndexRow(int row) {
			return getRowIndex(row);
		}

		@Override
        public int[] getColumns() {
			return columnOrder;
		}

		@Override
        public int getIndexColumn(int column) {
			return getOriginalColumn(column);
		}

		@Override
        public int getColumnCount() {
			return columnOrder.length;
		}

		@Override
        public int getRowCount() {
			return rowHeights.length;
		}

		/**
		 * 获取所有行的下标
		 */
		public int[] getRowIndexes() {
			return rowHeights;
		}

		/**
		 * 获取所有Column的下标
		 */
		public int[] getColumnIndexes() {
			return columnOrder;
		}

		/**
		 * 得到某一行
		 */
		public int getRowIndex(int row) {
			// Out-of-range indices give -1 instead of throwing.
			if (row >= rowHeights.length || row < 0) {
                return -1;
            } else {
                return rowHeights[row];
            }
		}

		/**
		 * The template row a result row came from; the same as getRowIndex.
		 */
		public int getOriginalRow(int row) {
			return getRowIndex(row);
		}

		/**
		 * 得到某一列
		 */
		public int getOriginalColumn(int column) {
			// Out-of-range indices give -1 instead of throwing.
			if (column >= columnOrder.length || column < 0) {
                return -1;
            } else {
                return columnOrder[column];
            }
		}

		@Override
        public void recalculate() {
			// 没有做任何事情
		}

		@Override
        public Object clone() throws CloneNotSupportedException {
			ReportData sc = (ReportData) super.clone();
			// The copy is sized rowHeights.length by columnOrder.length, and each slot is cloned
			// separately, so the slots of a merged cell no longer share one instance.
			sc.cells = new ResultCellElement2[rowHeights.length][columnOrder.length];
			for (int i = 0; i < sc.cells.length; i++) {
				for (int j = 0; j < sc.cells[i].length; j++) {
					if (cells[i][j] != null) {
                        sc.cells[i][j] = (ResultCellElement2) cells[i][j].clone();
                    }
                }
            }
			return sc;
		}

	




		private void processReportHF(Report report, boolean isReRun) {
			if (report == null) {
				return;
			}

			for (int type = 0; type <= 4; type++) {
				processHFProvider(report.getHeader(type), isReRun);
				processHFProvider(report.getFooter(type), isReRun);
			}
		}

		private void processHFProvider(ReportHFProvider hfProvider, boolean isReRun) {
			if (hfProvider == null) {
				return;
			}

			HFElement element;
			int i;
			for (i = 0; i < hfProvider.getLeftList().size(); i++) {
				element = (HFElement)hfProvider.getLeftList().get(i);
				if (element instanceof FormulaHFElement) {
					hfProvider.getLeftList().set(i, evalFormulaElement((FormulaHFElement)element, isReRun));
				}
			}

			for (i = 0; i < hfProvider.getCenterList().size(); i++) {
				element = (HFElement)hfProvider.getCenterList().get(i);
				if (element instanceof FormulaHFElement) {
					hfProvider.getCenterList().set(i, evalFormulaElement((FormulaHFElement)element, isReRun));
				}
			}

			for (i = 0; i < hfProvider.getRightList().size(); i++) {
				element = (HFElement)hfProvider.getRightList().get(i);
				if (element instanceof FormulaHFElement) {
					hfProvider.getRightList().set(i, evalFormulaElement((FormulaHFElement)element, isReRun));
				}
			}
		}

		private HFElement evalFormulaElement(FormulaHFElement element, boolean isReRun) {
			if (element == null) {
				return null;
			} else {
				Object obj = "";
				String text = BaseFormula.getPureFormulaContent(element.getFormulaContent());
				Calculator temCal = null;
				// A rerun evaluates against a fresh calculator holding only the parameter map and
				// the workbook attribute. Otherwise the sheet's shared calculator is used.
				if (isReRun) {
					temCal = Calculator.createCalculator();
					temCal.pushNameSpace(ExecuteParameterMapNameSpace.create(ReportContext2.this.parameterMap));
					temCal.setAttribute(WorkBook.KEY, ReportContext2.this.calculator.getAttribute(WorkBook.KEY));
				} else {
					temCal = ReportContext2.this.calculator;
				}

				try {
					obj = temCal.evalValue(text);
				} catch (UtilEvalError e) {
					// A failed formula leaves an empty text and is logged; the header or footer is
					// still produced.
					obj = "";
					String errorString = "error happens at calculating Report Header" + "\nformula expression is " + text + "\nerror message is " + e.getMessage();
					FineLoggerFactory.getLogger().error(errorString, e);
				}

				// An image result replaces the element in its list. Any other value is written as
				// text into the existing element.
				if (obj instanceof Image) {
					return new ImageHFElement((Image)obj);
				} else {
					element.setText(obj.toString());
					return element;
				}
			}
		}

		private PageRWorkSheet paginateSheet(PageRWorkSheet sheet, WorkSheetAttr attr) {
			// Direction 0 paginates by rows, 1 by columns; any other value returns the sheet
			// unpaginated.
			return attr.getDirection() == 0 ? ReportContext2.this.ROW_HELPER.paginate(sheet, attr, this) : (attr.getDirection() == 1 ? ReportContext2.this.cellHelper.paginate(sheet, attr, this) : sheet);

		}

		// Finds the result index whose template index equals the given one; with greaterThan the first match wins, else the last.
		private int mapIndex(int index, boolean greaterThan, int[] r, int ri, int re) {
			if (index < 0) {
				return index;
			}
				int rindex = index;

			// Expansion only adds slots, so a template index never maps to a smaller result index
			// and the scan can start at index. With no match, index is returned unchanged.
			for (int k = index; k < r.length; ++k) {
				if (r[k] == index) {
					rindex = k;
					if (greaterThan) {
						break;
					}
				}
			}

			// Template indexes at or after ri lie past the last mapped entry. They count on from
			// r[last], one result slot each. Example: r.length 10, r[9] = 7 and ri = 8 put
			// template index 8 at result index 10 and 9 at 11.
			if (r.length > 0 && index >= ri) {
				int num = r[r.length - 1];

				for (int i = 0; i < re - ri; ++i) {
					if (++num == index) {
						rindex = r.length + i;
						if (greaterThan) {
							break;
						}
					}
				}
			}

			return rindex;
		}

		int mapRow(int row, boolean greaterThan) {
			return this.mapIndex(row, greaterThan, this.rowHeights, ReportContext2.this.rowCount, ReportContext2.this.maxRow);

		}

		int mapColumn(int column, boolean greaterThan) {
			return this.mapIndex(column, greaterThan, this.columnOrder, ReportContext2.this.colStart, ReportContext2.this.currentIndex);

		}

		private void expandCell(ResultCellElement2 resultCell, Actor actor) {
			TemplateCellElement cellElement = resultCell.getBeFrom().get_ce_from();
			int rowSpan = cellElement.getRowSpan();
			int colSpan = cellElement.getColumnSpan();

			// rowHeights and columnOrder give the template index of each result row and column.
			// The template span is measured from there, so countFreeSpan limits growth to slots
			// still inside it.
			int startRow = this.rowHeights[resultCell.getRow()];
			int endRow = startRow + rowSpan - 1;

			int startColumn = this.columnOrder[resultCell.getColumn()];
			int endColumn = startColumn + colSpan - 1;




			byte extendable = cellElement.getCellExpandAttr().getExtendable();
			if (CellExpandAttr.verticalExtendable(extendable)) {
				rowSpan = ReportContext2.this.ROW_HELPER.countFreeSpan(resultCell, this, startRow, endRow);
			}

			if (CellExpandAttr.horizontalExtendable(extendable)) {
				colSpan = ReportContext2.this.cellHelper.countFreeSpan(resultCell, this, startColumn, endColumn);
			}

			resultCell.setColumnSpan(colSpan);
			resultCell.setRowSpan(rowSpan);

			// When the cell is extendable, countFreeSpan has already written the first column
			// (vertical) or first row (horizontal) of the span. This loop fills only slots below
			// and right of both.
			int i;
			for (i = 1; i < rowSpan; ++i) {
				for (int j = 1; j < colSpan; ++j) {
					this.cells[i + resultCell.getRow()][j + resultCell.getColumn()] = resultCell;
				}
			}

			resultCell.setStyle(cellElement.getStyle());
			if (cellElement instanceof AbstractCellElement) {
				this.applyOptionalAttributes((AbstractCellElement)cellElement, resultCell, actor);
			}

			ReportContext2.this.getOperator().box2CellElement(resultCell, actor, ReportContext2.this.exTool);

		}

		private void applyOptionalAttributes(AbstractCellElement cellElement, ResultCellElement2 resultCell, Actor actor) {

			OptionalAttribute oriAttr = cellElement.getOptionalAttributes();
			// Identity check: cells without optional attributes keep their defaults and skip all
			// cloning.
			if (oriAttr == SharedOptionalAttribute.EMPTY_ATTR) {
				return;
			}
			try {
				OptionalAttribute attr = actor.cloneOptionalAttribute(oriAttr);
				CellElementAttribute linkKey = actor.createHyperCellAttr();
				CellElementAttribute cellGUIKey = actor.createCellGUIAttr();
				CellElementAttribute widgetKey = actor.createWidgetAttr();
				if (widgetKey != null) {
					Widget widget = (Widget)attr.get(widgetKey);
					if (widget != null) {
						attr = this.copyAttribute(attr);
						attr.put(widgetKey, widget.clone());
					}
				}

				NameJavaScriptGroup group = (NameJavaScriptGroup)attr.get(linkKey);
				if (group != null) {
					attr = this.copyAttribute(attr);
					// The hyperlink group is cloned before analyzeCorrelative binds it to this
					// cell's position, so the template's group stays unbound.
					group = (NameJavaScriptGroup)group.clone();
					group.analyzeCorrelative(ReportContext2.this.calculator, ReportContext2.this.exTool, ColumnRow.valueOf(resultCell.getColumn(), resultCell.getRow()));
					attr.put(linkKey, group);
				}

				CellGUIAttr guiAttr = (CellGUIAttr)attr.get(cellGUIKey);
				if (hasTooltipOrFile(guiAttr)) {
					attr = this.copyAttribute(attr);
					guiAttr = (CellGUIAttr)guiAttr.clone();
					if (StringUtils.isNotEmpty(guiAttr.getTooltipText())) {
						guiAttr.setTooltipText(TemplateUtils.renderTpl(ReportContext2.this.calculator, guiAttr.getTooltipText()));
					}

					attr.put(cellGUIKey, guiAttr);
				}

				((AbstractCellElement)resultCell).setOptionalAttributes(attr);
			} catch (CloneNotSupportedException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}

		}

		private boolean hasTooltipOrFile(CellGUIAttr guiAttr) {
			return guiAttr != null && (StringUtils.isNotEmpty(guiAttr.getTooltipText()) || StringUtils.isNotEmpty(guiAttr.getFileName()));
		}

		/**
		 * Only a SharedOptionalAttribute is copied before put, so the instance shared with other
		 * cells is left as it is. Any other attribute is already this cell's own.
		 */
		private OptionalAttribute copyAttribute(OptionalAttribute copied) {
			return copied instanceof SharedOptionalAttribute ? ((SharedOptionalAttribute)copied).copyToNewOptionalAttribute() :
					copied;
		}

		private PageCalObj createPageCalObj(int column, int row, String formula) {
			// The first character of the formula is dropped, so an empty formula throws
			// StringIndexOutOfBoundsException.
			return new PageCalObj(ReportContext2.this.calculator.exStatement(ColumnRow.valueOf(column, row), formula.substring(1)));
		}

		private void applyHighlight(ResultCellElement2 resultCell) {
			HighlightGroup group = resultCell.getBeFrom().get_ce_from().getHighlightGroup();
			if (group != null) {
				ColumnRow cr = ColumnRow.valueOf(resultCell.getColumn(), resultCell.getRow());
				// The pop sits in finally so the calculator's cell stack stays balanced if the
				// highlight throws.
				CellScriptExecutor.pushCellElement(resultCell, ReportContext2.this.calculator);

				try {
					ReportContext2.this.calculator.getLocator().update(cr);
					group.execute(resultCell, ReportContext2.this.calculator);
				} finally {
					CellScriptExecutor.popCellElement(ReportContext2.this.calculator);
				}

			}
		}

		/**
		 * readObject reads the fields back in this same order.
		 */
		private void writeObject(ObjectOutputStream stream) throws IOException {
			stream.writeObject(this.rowHeights);
			stream.writeObject(this.columnOrder);
			stream.writeObject(this.cells);
		}

		private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
			this.rowHeights = (int[])stream.readObject();
			this.columnOrder = (int[])stream.readObject();
			this.cells = (ResultCellElement2[][])stream.readObject();
		}

		@Override
		public void releaseCache() {
		}

		@Override
		public void toCache(int column, int row, boolean forceWrite) {
		}

		@Override
		public int removeColumn(int column) {
			// Result data is fixed once laid out; columns cannot be removed.
			throw new UnsupportedOperationException();
		}

		/**
		 * The position, among the given result columns, of the first one at or after the column.
		 */
		int findBoxIndexes(int column, int[] columns) {
			for (int i = 0; i < columns.length; i++) {
				if (columns[i] >= column) {
					return i;
				}
			}
			return columns.length;
		}

		@Override
		public BoxCEProvider getBox(int row, int column) {
			return getCell(row, column);
		}

		private class RectCellIterator extends CellIteratorBase {
			private int startColumn;
			private int endColumn;
			private int startRow;
			private int endRow;

			private RectCellIterator(int startColumn, int startRow, int colSpan, int rowSpan) {
				super();
				// Bounds are clipped to the result grid; end bounds are inclusive.
				this.startColumn = Math.max(startColumn, 0);
				this.endColumn = Math.min(startColumn + colSpan - 1, ReportData.this.columnOrder.length - 1);
				this.startRow = Math.max(startRow, 0);
				this.endRow = Math.min(startRow + rowSpan - 1, ReportData.this.rowHeights.length - 1);
				this.lastRow = -1;
				this.lastColumn = -1;
				this.row = this.startRow;
				this.column = this.startColumn - 1;
				this.advance();
			}

			@Override
			protected void advance() {
				int ci = this.column + 1;

				for (int r = this.row; r <= this.endRow && ReportData.this.cells.length > r; ++r) {
					while (ci <= this.endColumn) {
						ResultCellElement2 cell = ReportData.this.cells[r][ci];
						if (cell != null) {



							// A cell is reported at the top-left slot of its overlap with the
							// rectangle. A merged cell starting outside the rectangle is therefore
							// still yielded once. Example: a cell at column 2 with span 3 and a
							// rectangle from column 3 is yielded when ci is 3.
							int istartColumn = Math.max(cell.getColumn(), this.startColumn);
							int istartRow = Math.max(cell.getRow(), this.startRow);
							int iendColumn = Math.min(cell.getColumn() + cell.getColumnSpan(), this.endColumn + 1);
							int iendRow = Math.min(cell.getRow() + cell.getRowSpan(), this.endRow + 1);
							if (iendColumn > istartColumn && iendRow > istartRow && istartColumn == ci && istartRow == r) {
								this.row = r;
								this.column = ci;
								this.nextElement = cell;
								return;
							}
						}

						++ci;
					}

					ci = this.startColumn;
				}

				this.nextElement = null;
			}
		}

		/**
		 * lastRow and lastColumn remember the element last returned by next, because row and
		 * column already point at the lookahead after advance.
		 */
		private abstract class CellIteratorBase implements Iterator {
			int lastRow = -1;
			int lastColumn = -1;
			int row = 0;
			int column = -1;
			CellElement nextElement = null;

			protected abstract void advance();

			@Override
			public boolean hasNext() {
				return this.nextElement != null;
			}

			@Override
			public Object next() {
				if (!this.hasNext()) {
					throw new NoSuchElementException("At last element");
				} else {
					CellElement old = this.nextElement;
					this.lastColumn = this.column;
					this.lastRow = this.row;
					this.advance();
					return old;
				}
			}

			@Override
			public void remove() {
				ReportData.this.removeCell(this.lastColumn, this.lastRow);
			}
		}

		private static final long serialVersionUID = 1L;

		/**
		 * 数据格子构造函数
		 * 
		 * @param length
		 *            行数
		 * @param width
		 *            列数
		 */
		ReportData(int length, int width) {
			rowHeights = new int[length];
			for (int i = 0; i < length; i++) {
				rowHeights[i] = i;
			}
			columnOrder = new int[width];
			for (int i = 0; i < width; i++) {
				columnOrder[i] = i;
			}
			cells = new ResultCellElement2[length][width];
		}

		/**
		 * 获得行顺序
		 * 
		 * @return 行顺序列表
		 */
		public int[] getRowIndexArray() {
			// This returns the internal array itself, so writes by the caller change this object.
			return rowHeights;
		}

		/**
		 * The row state of a fill-in sheet: for each row, the row it stands for, as getRowIndexArray.
		 */
		public JSONArray getRowState() {
			JSONArray state = JSONArray.create();
			for (int row : rowHeights) {
				state.put(row);
			}
			return state;
		}

		/**
		 * Records the relations of a fill-in sheet again after rows were appended or deleted: each
		 * formula cell's formula is re-expressed at its place with relation recording on, so the
		 * range tool registers what it refers to. With filterDel, deleted cells are left out.
		 */
		public void rebuild(WB wb, WorkSheet sheet, Actor actor, boolean filterDel) {
			exTool.setCreateRelation(true);
			try {
				for (int i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++) {
						ResultCellElement2 cell = cells[i][j];
						if (cell == null || cell.getRow() != i || cell.getColumn() != j || !(cell.getValue() instanceof ResultFormula)) {
							continue;
						}
						if (filterDel && cell instanceof WriteCellElement && ((WriteCellElement) cell).isDel()) {
							continue;
						}
						ResultFormula formula = (ResultFormula) cell.getValue();
						updateLocator(cell);
						formula.setTransferContent(formula.exStatement(calculator, ColumnRow.valueOf(j, i)));
						resetLocator();
					}
				}
			} finally {
				exTool.setCreateRelation(false);
			}
		}

		/**
		 * 获得列顺序
		 * 
		 * @return 列顺序列表
		 */
		public int[] getColumnIndexArray() {
			return columnOrder;
		}

		/**
		 * 获得追踪格子元素
		 * 
		 * @return 格子元素的二维数组
		 */
		public ResultCellElement2[][] getCells() {
			return cells;
		}

		/**
		 * 获得请求的追踪格子元素
		 * 
		 * @param row
		 *            行
		 * @param column
		 *            列
		 * @return element，越界时为 null
		 */
		public ResultCellElement2 getCell(int row, int column) {
			if (this.isInBounds(row, column)) {
				return cells[row][column];
			} else {
				return null;
			}
		}

		public ResultCellElement2 getBoxCE(int row, int column) {
			return getCell(row, column);
		}

		public ResultCellElement2 setBoxCE(ResultCellElement2 cell, int row, int column) {
			return setCell(cell, row, column);
		}

		private boolean isInBounds(int row, int column) {
			return row >= 0 && row < cells.length &&
					column >= 0 && column < cells[row].length;
		}

		/**
		 * 设置某个格子的元素
		 * 
		 * @param cell
		 *            格子元素
		 * @param row
		 *            行
		 * @param column
		 *            列
		 * @return 格子元素
		 */
		public ResultCellElement2 setCell(ResultCellElement2 cell, int row,
		        int column) {
			// Row and column are set even when the element falls outside the grid and is not
			// stored. A null cell throws here.
			cell.setColumn(column);
			cell.setRow(row);
			if (canPlaceCell(row, column)) {
				cells[row][column] = cell;
			}

			return cell;
		}

		private boolean canPlaceCell(int row, int column) {
			return row >= 0 && row < cells.length &&
					column < cells[0].length;
		}

		/**
		 * The nailed copy replaces the original as the only result box of its source. Child boxes
		 * whose left or up parent came from that same source are repointed to the copy, so later
		 * expansion follows the new element. There is no bounds check, so row and column must
		 * already be inside the grid.
		 */
		private ResultCellElement2 nailCell(List<ResultCellElement2> col_list, int row,
		        int column) {
			ResultCellElement2 new_col = ReportContext2.this.getOperator().nail(col_list,
			        row, column, ReportContext2.this.boxFactory);
			new_col.getBeFrom().resultBoxCE = new ArrayList<ResultCellElement2>();
			new_col.getBeFrom().resultBoxCE.add(new_col);
			new_col.setColumn(column);
			new_col.setRow(row);

			if (new_col.getBeFrom().sonBoxes != null) {
				for (int k = 0; k < new_col.getBeFrom().sonBoxes.length; k++) {
					CellBoxElement box = new_col.getBeFrom().sonBoxes[k];
					if ((box.leftPE instanceof ResultCellElement2)
					        && ((ResultCellElement2) box.leftPE).getBeFrom() == new_col
					                .getBeFrom()) {
						box.setLeftPE(new_col);
					}
					if ((box.upPE instanceof ResultCellElement2)
					        && ((ResultCellElement2) box.upPE).getBeFrom() == new_col
					                .getBeFrom()) {
						box.setUpPE(new_col);
					}
				}
			}
			cells[row][column] = new_col;

			return new_col;
		}

		/**
		 * Each band is {insertAt, fromRow, toRow, repeat}, with insertAt an old-row index. Bands
		 * must be sorted by insertAt, or the arraycopy length goes negative. Example: {5, 2, 3, 2}
		 * inserts (3 - 2 + 1) * 2 = 4 rows before old row 5, with the order 2, 3, 2, 3. The new
		 * rows are empty, and moved elements get their row updated.
		 */
		protected void insertRowBands(List bands) {
			int[][] bandArray = (int[][]) bands.toArray(new int[bands
			        .size()][]);
			int rowCnt = 0;
			for (int i = 0; i < bandArray.length; i++) {
				rowCnt += ((bandArray[i][2] - bandArray[i][1]) + 1)
				        * bandArray[i][3];
			}

			int[] oldRowHeights = this.rowHeights;
			this.rowHeights = new int[oldRowHeights.length + rowCnt];

			ResultCellElement2[][] oldCells = this.cells;
			this.cells = new ResultCellElement2[oldCells.length + rowCnt][];

			int oldOffset = 0;
			int newOffset = 0;
			for (int i = 0; i < bandArray.length; i++) {
				System.arraycopy(oldRowHeights, oldOffset, this.rowHeights,
				        newOffset, bandArray[i][0] - oldOffset);
				while ((oldOffset < bandArray[i][0])) {
					cells[newOffset] = oldCells[oldOffset];
					for (int c = 0; c < cells[newOffset].length; c++) {
						if (cells[newOffset][c] != null) {
							cells[newOffset][c].setRow(newOffset);
						}
					}
					oldOffset++;
					newOffset++;
				}

				for (int z = 0; z < bandArray[i][3]; z++) {
					for (int j = bandArray[i][1]; j <= bandArray[i][2]; j++) {
						this.rowHeights[newOffset] = oldRowHeights[j];
						cells[newOffset] = new ResultCellElement2[columnOrder.length];
						newOffset++;
					}
				}
			}
			System.arraycopy(oldRowHeights, oldOffset, this.rowHeights,
			        newOffset, oldRowHeights.length - oldOffset);
			this.shiftRows(oldRowHeights, oldCells, newOffset, oldOffset);
		}

		private void shiftRows(int[] oldRowHeights,
		        ResultCellElement2[][] oldCells, int newOffset,
		        int oldOffset) {
			while (oldOffset < oldRowHeights.length) {
				cells[newOffset] = oldCells[oldOffset];
				for (int c = 0; c < cells[newOffset].length; c++) {
					if (cells[newOffset][c] != null) {
						cells[newOffset][c].setRow(newOffset);
					}
				}
				oldOffset++;
				newOffset++;
			}
		}

		/**
		 * Inserts newRowHeights.length * axisGap empty rows at rowIndex. Example: rowIndex 2, 3
		 * entries and axisGap 2 add 6 rows, so old row 2 becomes row 8. The return value is the
		 * count per repetition, not the total.
		 */
		protected int insertRowIndexes(int rowIndex, int[] newRowHeights,
		        int axisGap) {
			int length = newRowHeights.length * axisGap;
			int[] oldRowHeights = this.rowHeights;
			this.rowHeights = new int[oldRowHeights.length + length];
			System.arraycopy(oldRowHeights, 0, this.rowHeights, 0, rowIndex);
			for (int z = 0; z < axisGap; z++) {
				System.arraycopy(newRowHeights, 0, this.rowHeights, rowIndex
				        + (z * newRowHeights.length), newRowHeights.length);
			}
			System.arraycopy(oldRowHeights, rowIndex, this.rowHeights,
			        rowIndex + length, oldRowHeights.length - rowIndex);

			ResultCellElement2[][] oldCells = this.cells;
			this.cells = new ResultCellElement2[oldCells.length + length][];
			System.arraycopy(oldCells, 0, this.cells, 0, rowIndex);
			int max = rowIndex + length;
			for (int i = rowIndex; i < max; i++) {
				this.cells[i] = new ResultCellElement2[this.columnOrder.length];
			}
			System.arraycopy(oldCells, rowIndex, this.cells, rowIndex + length,
			        oldCells.length - rowIndex);

			List doneList = new ArrayList();
			int newLength = this.rowHeights.length;
			// An element spanning rows is shared by several row slots. It is moved only once, from
			// the slot at its old anchor row and column, and doneList guards against a second
			// shift. Single-row elements just take the new index.
			for (int i = rowIndex + length; i < newLength; i++) {
				for (int c = 0; c < this.cells[i].length; c++) {
					if (this.cells[i][c] != null) {
						if (this.cells[i][c].getRowSpan() > 1) {
							if ((this.cells[i][c].getRow() >= rowIndex)
							        && !doneList.contains(this.cells[i][c])
							        && (this.cells[i][c].getRow() == i - length)
							        && (this.cells[i][c].getColumn() == c)) {
								this.cells[i][c].setRow(
								        this.cells[i][c].getRow() + length);
								doneList.add(this.cells[i][c]);
							}
						} else {
							this.cells[i][c].setRow(i);
						}
					}
				}
			}

			return newRowHeights.length;
		}

		/**
		 * 根据插入列的集合构造成新的数组，然后依次插入到二维数组
		 * @param _list 插入列的位置集合
		 */

		protected void insertColumnBands(List _list) {
			int[][] bands = (int[][]) _list.toArray(new int[_list.size()][]);
			int columnCount = 0;
			for (int i = 0; i < bands.length; i++) {
				columnCount += (bands[i][2] - bands[i][1] + 1) * bands[i][3];
			}

			int[] oldColumnOrder = columnOrder;
			columnOrder = new int[oldColumnOrder.length + columnCount];

			int newOffset = 0;
			int oldOffset = 0;

			for (int i = 0; i < bands.length; i++) {
				System.arraycopy(oldColumnOrder, oldOffset, columnOrder,
				        newOffset, bands[i][0] - oldOffset);

				newOffset += bands[i][0] - oldOffset;

				oldOffset = bands[i][0];

				for (int z = 0; z < bands[i][3]; z++) {
					for (int j = bands[i][1]; j <= bands[i][2]; j++) {
						columnOrder[newOffset] = oldColumnOrder[j];
						newOffset++;
					}
				}

			}

			System.arraycopy(oldColumnOrder, oldOffset, columnOrder, newOffset,
			        oldColumnOrder.length - oldOffset);
			shiftColumns(bands, columnCount, oldColumnOrder);
		}

		/**
		 * Inserted slots stay null in each row, and only moved elements get a new column.
		 */
		private void shiftColumns(int[][] bands, int columnCount,
		        int[] oldColumnOrder) {
			for (int r = 0; r < cells.length; r++) {
				ResultCellElement2[] oldCells = cells[r];
				cells[r] = new ResultCellElement2[oldColumnOrder.length + columnCount];

				int newOffset = 0;
				int oldOffset = 0;

				for (int b = 0; b < bands.length; b++) {
					while (oldOffset < bands[b][0]) {
						cells[r][newOffset] = oldCells[oldOffset];
						if (cells[r][newOffset] != null) {
							cells[r][newOffset].setColumn(newOffset);
						}
						oldOffset++;
						newOffset++;
					}
					newOffset += (bands[b][2] - bands[b][1] + 1) * bands[b][3];
				}

				while (oldOffset < oldCells.length) {
					cells[r][newOffset] = oldCells[oldOffset];
					if (cells[r][newOffset] != null) {
						cells[r][newOffset].setColumn(newOffset);
					}
					oldOffset++;
					newOffset++;
				}
			}
		}

		/**
		 * Inserts newColumnWidth.length empty columns at columnIndex in every row and returns that
		 * count.
		 */
		protected int insertColumnIndexes(int columnIndex, int[] newColumnWidth) {

			int length = newColumnWidth.length;
			int[] oldColumnOrder = this.columnOrder;
			this.columnOrder = new int[oldColumnOrder.length + length];
			System.arraycopy(oldColumnOrder, 0, this.columnOrder, 0,
			        columnIndex);
			System.arraycopy(newColumnWidth, 0, this.columnOrder, columnIndex,
			        length);
			System.arraycopy(oldColumnOrder, columnIndex, this.columnOrder,
			        columnIndex + length, oldColumnOrder.length - columnIndex);

			ResultCellElement2[] oldCells;
			for (int r = 0; r < this.cells.length; r++) {
				oldCells = this.cells[r];
				this.cells[r] = new ResultCellElement2[oldColumnOrder.length
				        + length];
				System.arraycopy(oldCells, 0, this.cells[r], 0, columnIndex);
				System.arraycopy(oldCells, columnIndex, this.cells[r],
				        columnIndex + length, oldCells.length - columnIndex);

				// A spanned element fills columnSpan adjacent slots with the same object, and
				// times counts through that run. Each visit writes c + 1 - times, the first slot.
				// Example: a span of 2 at slot 7 sets 7, then 8 + 1 - 2 = 7. The run must be
				// contiguous for this to hold.
				int times = 0;
				int max = this.cells[r].length;
				for (int c = columnIndex + length; c < max; c++) {
					if (this.cells[r][c] != null) {
						CellExpandAttr attr = this.cells[r][c]
						        .getCellExpandAttr();
						// Elements with direction 2 and neither parent set nor defaulted keep
						// their old column.
						if ((attr == null) || (attr.getDirection() != 2
						        || attr.getLeftParentColumnRow() != null
						        || attr.getUpParentColumnRow() != null
						        || attr.isUpParentDefault() || attr.isLeftParentDefault())) {
							if (this.cells[r][c].getColumnSpan() > 1) {
								times += 1;
								int columnSpan = this.cells[r][c]
								        .getColumnSpan();
								if (times <= columnSpan) {
									this.cells[r][c].setColumn(c + 1 - times);
								}
								if (times == columnSpan) {
									times = 0;
								}
							} else {
								this.cells[r][c].setColumn(c);
							}
						}
					}
				}
			}

			return newColumnWidth.length;
		}

		/**
		 * 通过参数sheet生成计算结果sheet
		 * @param parameterWorkSheet 参数sheet
		 * @param actor 演员
		 * @return 报表
		 */
		ResultECReport createResultWorkSheet(WorkSheet parameterWorkSheet, Actor actor) {
			AbstractResECWorkSheet calculateWorkSheet = actor
					.createResultECWorkSheet(ReportContext2.this);
			try {
				// Non-cell attributes are copied before calculation, which fills the cells.
				parameterWorkSheet.cloneWithoutCellCase(calculateWorkSheet); // 复制格子以外的属性到计算结果
			} catch (CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}

			calculateWorkSheet = this.calculateWorkSheet(calculateWorkSheet, parameterWorkSheet, actor, false);
			actor.cacheCellElement(calculateWorkSheet,
					CustomConfig.getInstance().getCellcaseCacheSize(), 1, false);
			return calculateWorkSheet;
		}

		/**
		 * 生成poly计算结果sheet
		 * @param parameterBlock 参数块
		 * @param actor 演员
		 * @return 结果块
		 */
		private ResultECBlock buildResultBlock(PolyECBlock parameterBlock, Actor actor) {
			ResultECBlock calculateBlock = actor
			        .createResultECBlock();
			try {
				parameterBlock.cloneWithoutCellCase(calculateBlock);
			} catch (CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}
			calculateBlock = this.fillResultBlock(calculateBlock, parameterBlock, actor);

			// Poly blocks use a fixed cache size of 800, while sheets take it from CustomConfig.
			calculateBlock.cacheCellElement(800, 1, false);

			return calculateBlock;
		}

		private void addPendingChart(ResultCellElement2 de, Object elem, int width, int height) {
			Map chartMap = new HashMap();
			chartMap.put("box", de);
			chartMap.put("element", elem);
			chartMap.put("width", width);
			chartMap.put("height", height);
			this.pendingCharts.add(chartMap);
		}


		private void collectChartSizes(ResultElementCase rec) {
			DynamicUnitList columnWidthList = ReportHelper.createColumnWidthList(rec);
			DynamicUnitList rowHeightList = ReportHelper.createRowHeightList(rec);
			for (int r = 0; r < cells.length; r++) {
				ResultCellElement2[] cs = cells[r];
				for (int c = 0; c < cs.length; c++) {
					// Only the anchor slot of a merged cell is handled, so a spanned chart is
					// sized once, across its full span, at 96 DPI.
					if (cs[c] != null && cs[c].getRow() == r && cs[c].getColumn() == c) {
						if (cs[c].getValue() instanceof BaseChartCollection) {
							int columnWidth = columnWidthList.getRangeValue(cs[c].getColumn(), cs[c].getColumn()
							        + cs[c].getColumnSpan()).toPixI(96);
							int rowHeight = rowHeightList.getRangeValue(cs[c].getRow(), cs[c].getRow()
									+ cs[c].getRowSpan()).toPixI(96);
							addPendingChart(cs[c], cs[c], columnWidth, rowHeight);
						}
					}
				}
			}
		}

		private String getSheetName() {
			// This stays empty when there is no book context. Otherwise the current template must
			// be a FormElementCaseProvider, or the cast throws.
			String sheetName = "";
			if (bookContext != null) {
				int idx = bookContext.getCurrentSheetIndex();
				sheetName = ((FormElementCaseProvider) bookContext
						.getTemplateByIndex(idx)).getName();
			}
			return sheetName;
		}

		private void paintFloatChart(Object elem, int idx, String sheetName, ResultCellElement2 de,
		        int width, int height, List dependences) {
			FloatElement fe = (FloatElement) elem;
			if (fe.getValue() instanceof BaseChartCollection) {
				// The locator is reset before each floating chart is evaluated against the
				// calculator.
				ReportContext2.this.calculator.getLocator().reset();
				BaseChartCollection cc = (BaseChartCollection) fe.getValue();
				cc.setCompatiblePara(new CompatiblePara(ReportContext2.this, de,
				        PE_CC_LIST));
				WebChartIDInfo idInfo = WebChartIDInfo.createFloatChartIDInfo(idx, fe.getName());
				fe.setValue(cc.createResultChartPainter(ReportContext2.this.calculator,
				        idInfo, width, height));
				if (cc.dependence(ReportContext2.this.calculator) != null) {
					dependences.addAll(Arrays.asList(cc
					        .dependence(ReportContext2.this.calculator)));
				}
			}
		}

		private void paintCellChart(Object elem, int idx, String sheetName, ResultCellElement2 de,
									int width, int height, List dependences, WebChartType chartType) {
			ResultCellElement2 cell = (ResultCellElement2) elem;
			if (cell.getValue() instanceof BaseChartCollection) {
				BaseChartCollection cc = (BaseChartCollection) cell.getValue();
				cc.setCompatiblePara(new CompatiblePara(ReportContext2.this, de, PE_CC_LIST));
				String nameAndCol = cell.getColumnRowFrom().toString();
				String location = ColumnRow.valueOf(cell.getColumn(), cell.getRow()).toString();
				WebChartIDInfo idInfo;
				switch (chartType) {
					case FORM_EC_CELL_CHART:
						idInfo = WebChartIDInfo.createFormCellChartIDInfo(sheetName, location, nameAndCol);
						break;
					case POLY_EC_CELL_CHART:
						idInfo = WebChartIDInfo.createPolyCellChartIDInfo(idx, sheetName, location, nameAndCol);
						break;
					// Any chart type other than the form and poly cases gets the CPT cell ID.
					default:
						idInfo = WebChartIDInfo.createCPTCellChartIDInfo(idx, location, nameAndCol);
						break;
				}
				cell.setValue(cc.createResultChartPainterWithOutDealFormula(ReportContext2.this.calculator, idInfo, width, height));
				if (cc.dependence(ReportContext2.this.calculator) != null) {
					dependences.addAll(Arrays.asList(cc.dependence(ReportContext2.this.calculator)));
				}
			}

		}

		private void paintSheetCharts(WebChartType chartType) {
			String sheetName = getSheetName();
			paintAllCharts(sheetName, chartType);
		}

		private List pendingCharts = new ArrayList();

        private void paintAllCharts(String sheetName, WebChartType chartType) {
			// idx is resolved even when nothing is pending.
			int idx = executorSequence == null ? ReportUtils.getPolySheetIndex(templateReport)
					: executorSequence.getCurrentExecutorIndex(ReportContext2.this);
			if (pendingCharts.size() == 0) {
				return;
			}
			List dependences = new ArrayList();
			for (int i = 0; i < pendingCharts.size(); i++) {
				Map map = (Map) pendingCharts.get(i);
				ResultCellElement2 de = (ResultCellElement2) map.get("box");
				Object elem = map.get("element");
				int width = ((Integer) map.get("width")).intValue();
				int height = ((Integer) map.get("height")).intValue();
				if (elem instanceof ResultCellElement2) {
					paintCellChart(elem, idx, sheetName, de, width,
							height, dependences, chartType);
				} else if (elem instanceof FloatElement) {
					paintFloatChart(elem, idx, sheetName, de, width,
							height, dependences);
				}
			}
			// Widgets are flagged only after every chart has added its dependences.
			for (int r = 0; r < cells.length; r++) {
				ResultCellElement2[] cs = cells[r];
				for (int c = 0; c < cs.length; c++) {
					if (cs[c] != null && cs[c].getRow() == r && cs[c].getColumn() == c) {
						bindWidgetChart(cs[c], dependences);
					}
				}
			}
			// Clearing the list keeps a later call from painting the same charts again.
			pendingCharts.clear();
		}

		private void bindWidgetChart(ResultCellElement2 ce, List dependences) {
			if (!(ce instanceof WidgetAttrElem)) {
				return;
			}
			Widget w = ((WidgetAttrElem) ce).getWidget();
			if (isChartWidget(dependences, w)) {
				w.setChartRelated(true);
            }
		}

        private boolean isChartWidget(List dependences, Widget w) {
            // A dependence matches only as "$" plus the widget name in all lower or all upper
            // case, so mixed-case entries never match.
            return w != null && w.getWidgetName() != null
            		&& (dependences.contains("$" + w.getWidgetName().toLowerCase())
            				|| dependences.contains("$" + w.getWidgetName().toUpperCase()));
        }

        /**
		 * 执行poly的计算结果sheet
		 * @param calculateBlock 计算结果块
		 * @param parameterBlock 参数块
		 * @param actor 演员
		 * @return 结果块
		 */
		private ResultECBlock fillResultBlock(ResultECBlock calculateBlock,
		        PolyECBlock parameterBlock, Actor actor) {
			// The cell case is attached before the namespace and calculator attributes are set,
			// and both come before initTemplate and calculateCells use them.
			calculateBlock.setCellCase(this);
			NameSpace ns = prepareResultCase(calculateBlock,
			        ReportContext2.this.elementCase, actor);
			ReportContext2.this.calculator.setAttribute(
			        ElementCase.KEY, calculateBlock);

			ReportContext2.this.calculator.setAttribute(Report.KEY, ReportContext2.this.templateReport);
			ReportContext2.this.calculator.setAttribute(TableDataSource.KEY,
			        ReportContext2.this.templateReport.getBook());

			processReportHF(ReportContext2.this.templateReport,true);

			calculateCells(calculateBlock, actor);

			// Floating elements are placed using the template block's row and column sizes.
			adjustFloatElements(calculateBlock,
			        ReportHelper.createRowHeightList(parameterBlock),
			        ReportHelper.createColumnWidthList(parameterBlock));
			// Chart sizes are read from the calculated block, so collection must follow
			// calculateCells. Painting must precede the float-element scripts.
			collectChartSizes(calculateBlock);
			paintAllCharts(calculateBlock.getBlockName(), WebChartType.POLY_EC_CELL_CHART);
			CellScriptExecutor.runFloatElementScripts(calculateBlock, ReportContext2.this.calculator);
            calculateBlock.recalculateCellCase();
			// Mapping arrays are taken after recalculateCellCase, before the namespace is removed.
			final int[][] mappingArray = computeMappingArrays(calculateBlock);
			ReportContext2.this.calculator.removeNameSpace(ns);
            calculateBlock.setRowMappingArray(mappingArray[0]);
            calculateBlock.setColumnMappingArray(mappingArray[1]);
			return calculateBlock;
		}
	}

    /**
     * Set to true once executeCell has finished a cell, and indexed [row][column] like the grids.
     */
    private boolean[][] cellComputed;

    // 记录Sheet的执行依赖关系
    private SheetSequenceExecutor executorSequence;

    //记录块的执行依赖关系
    private BlockSequenceExecutor blockSequence;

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
                    return Type.COLLECT;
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
        ReportContext2 se = (ReportContext2) calculator.getAttribute(CURRENT_SE_KEY);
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

    private void executeCellCalculation(boolean onlyExpand, ColumnRow current, List<CellBoxElement> boxElements, List siList, LinkedList piList, ReportContext2 se) {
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


    private void calculateCells(List<CellBoxElement> boxElements, List siList, LinkedList piList, ReportContext2 se) {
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


	private int colStart;

	// Lays out expanded cells along one lead direction (rows or columns).
	abstract class LeadHelperBase {
		private CellHelper cellHelper;
		private CellElementCaseHelper elementCaseHelper;
		private CellComparator comparator;
		private CellOrientation mode;
		private boolean leftFirst;

		LeadHelperBase(CellHelper cellHelper, CellElementCaseHelper elementCaseHelper, CellComparator comparator, CellOrientation mode, boolean leftFirst) {
			this.cellHelper = cellHelper;
			this.elementCaseHelper = elementCaseHelper;
			this.comparator = comparator;
			this.mode = mode;
			this.leftFirst = leftFirst;
		}

		public CellHelper getCellHelper() {
			return this.cellHelper;
		}

		public CellElementCaseHelper getElementCaseHelper() {
			return this.elementCaseHelper;
		}

		public CellOrientation getMode() {
			return this.mode;
		}

		protected abstract ResultCellElement2 getParentBox(CellBoxElement box);

		protected abstract ResultCellElement getResultCell(PageRWorkSheet sheet, int index, int oppositeIndex);

		private void layoutGroups(List groups, ReportData data) {
			// collectRuns calls iterator.next() before any hasNext check, so an empty list must
			// return here.
			if (groups.size() == 0) {
				return;
			}

			Collections.sort(groups, this.comparator.getComparator());
			int firstOffset = 0;
			ArrayList<int[]> slicing = new ArrayList<>();
			List<ResultCellElement2> dummy = new LinkedList<>();
			this.collectRuns(firstOffset, slicing, dummy, groups.iterator(), null);
			this.mode.addAll(data, slicing);

			for (CellGroup group : (List<CellGroup>)groups) {
				int size = group.cells.size();
				for (int i = 0; i < size; ++i) {
					data.cells[group.cells.get(i).getRow()][group.cells.get(i).getColumn()] = group.cells.get(i);
				}
			}

			// Placeholders are written after the group cells, so a placeholder wins if both land
			// on the same slot.
			for (ResultCellElement2 de : dummy) {
				data.cells[de.getRow()][de.getColumn()] = de;
			}

		}

		// Splits the sorted groups into runs of overlapping ranges and expands each run.
		private void collectRuns(int firstOffset, List slicing, List dummy, Iterator<CellGroup> iterator, CellGroup firstGroup) {
			// A run grows while the next sorted group starts at or before the largest second key
			// seen so far. The group that breaks the run is kept in firstGroup and opens the next
			// run. Example: [0,2], [1,3], [5,5] give runs {[0,2],[1,3]} and {[5,5]}. firstOffset
			// grows by each run's added slots, so later runs are shifted past earlier copies.
			while (true) {
				List<CellGroup> groups = new LinkedList<>();
				if (firstGroup == null) {
					firstGroup = iterator.next();
				}

				int firstKey = this.comparator.getSecondKey(firstGroup);
				for (; this.comparator.getFirstKey(firstGroup) <= firstKey; firstGroup = iterator.next()) {
					firstKey = Math.max(firstKey, this.comparator.getSecondKey(firstGroup));
					groups.add(firstGroup);

					if (!iterator.hasNext()) {
						this.expandGroup(groups, firstOffset, slicing, dummy);
						return;
					}
				}

				firstOffset += this.expandGroup(groups, firstOffset, slicing, dummy);
			}
		}

		/**
		 * A run whose largest group holds n > 1 cells is repeated n times, adding height * (n - 1)
		 * slots. Example: keys 3..4 with a largest group of 3 cells give height 2, range 4 and
		 * slicing entry {5, 3, 4, 2}.
		 */
		private int expandGroup(List groups, int firstOffset, List slicing, List dummy) {
			int largestSize = 0;
			int range = 0;
			int firstKey = Integer.MAX_VALUE;
			int secondKey = Integer.MIN_VALUE;

			for (CellGroup group : (List<CellGroup>)groups) {
				largestSize = Math.max(largestSize, group.cells.size());
				firstKey = Math.min(firstKey, this.comparator.getFirstKey(group));
				secondKey = Math.max(secondKey, this.comparator.getSecondKey(group));
			}

			int height = secondKey - firstKey + 1;
			if (largestSize > 1) {
				range = (secondKey - firstKey + 1) * (largestSize - 1);
				slicing.add(new int[]{secondKey + 1, firstKey, secondKey, largestSize - 1});
			}

			int secondOffset = 0;

			for (int index = 0; index < largestSize; ++index) {
				secondOffset = this.fillColumn(groups, firstOffset, dummy, height, secondOffset, index);
			}

			return range;
		}

		private int fillColumn(List groups, int firstOffset, List dummy, int height, int secondOffset, int index) {
			for (CellGroup g : (List<CellGroup>)groups) {
				ResultCellElement2 cell = null;
				// A group with fewer cells than the largest one gets a placeholder holding
				// Primitive.NULL, built from the template of its first cell. It is registered with
				// insert_more_ce and given child placeholders so its dependents exist in every
				// copy. A group with no cells gets nothing.
				if (g.cells.size() > index) {
					cell = g.cells.get(index);
				} else if (g.cells.size() > 0) {
					ResultCellElement2 c0 = g.cells.get(0);
					if (c0 != null) {
						CellBoxElement template = c0.getBeFrom();
						cell = ReportContext2.this.boxFactory.createBoxCE(Primitive.NULL, template);
						dummy.add(cell);
						template.insert_more_ce(cell);
						this.buildChildren(template, cell);
					}
				}

				int offset = this.comparator.getSecondOffset(g, firstOffset, secondOffset);
				int v = this.comparator.getFirstOffset(g, firstOffset, secondOffset);
				if (cell != null) {
					cell.setRow(offset);
					cell.setColumn(v);
				}
			}

			// Each copy of the run moves down by the run's full height.
			secondOffset += height;
			return secondOffset;
		}

		private void buildChildren(CellBoxElement parent, ResultCellElement2 c) {
			CellElement from = parent.get_ce_from();
			List childrenNodes = ReportContext2.this.cellGrid2[from.getRow()][from.getColumn()].children;
			if (childrenNodes != null) {
				for (CellNode n : (List<CellNode>)childrenNodes) {
					Object childCE = null;
					CellBoxElement child;
					// ROW_HELPER passes true here and the column helper false. That decides which
					// createBE argument receives the new cell.
					if (this.leftFirst) {
						child = ReportContext2.this.boxFactory.createBE(c, null);
					} else {
						child = ReportContext2.this.boxFactory.createBE(null, c);
					}

					// Only children with an existing grid block get a placeholder. The recursion
					// follows the child tree down to its leaves.
					BoxElementBlock gridChild = ReportContext2.this.getGridAt(n.element.getColumn(), n.element.getRow(), true);
					if (gridChild != null) {
						ResultCellElement2 cc = ReportContext2.this.boxFactory.createBoxCE(Primitive.NULL, child);
						child.insert_more_ce(cc);
						child.boxBE = gridChild;
						child.boxBE.addBoxElement(child);
						this.buildChildren(child, cc);
					}
				}
			}

		}

		public int toResultIndex(CellBoxElement parent, int pageRow, ReportData reportData) {
			int oRow = pageRow;
			ResultCellElement2 operateCell = this.getParentBox(parent);
			int[] rowHeights = this.mode.getRowSizes(reportData);
			// With no operating cell, the first result slot mapping to pageRow is used.
			if (operateCell == null) {
				for (int i = pageRow; i < rowHeights.length; ++i) {
					if (rowHeights[i] == pageRow) {
						oRow = i;
						break;
					}
				}

				return oRow;
			} else {
				int pRow = this.cellHelper.getIndex(operateCell);
				int operateCellRow = rowHeights[pRow];
				if (pageRow == operateCellRow) {
					oRow = pRow;
				} else if (pageRow > operateCellRow) {
					// The search starts as many slots away as the template rows lie apart. That is
					// the nearest the target can be if each template row takes at least one result
					// slot. If nothing matches, pageRow is returned as it was.
					for (int i = pRow + (pageRow - operateCellRow); i < rowHeights.length; ++i) {
						if (rowHeights[i] == pageRow) {
							oRow = i;
							break;
						}
					}

					return oRow;
				} else {
					if (pageRow < operateCellRow) {
						for (int i = pRow - (operateCellRow - pageRow); i >= 0; --i) {
							if (rowHeights[i] == pageRow) {
								oRow = i;
								break;
							}
						}
					}

					return oRow;
				}
				return oRow;
			}
		}

		public PageRWorkSheet paginate(PageRWorkSheet pageSheet, WorkSheetAttr sheetAttr, ReportData d) {
			// The element case is passed to the paginator only when both opposite indexes are set.
			return sheetAttr.getOppoStartIndex() != -1 && sheetAttr.getOppoEndIndex() != -1 ? (new WorkSheetPaginator()).paginate(pageSheet, sheetAttr,

					d, this, ReportContext2.this.elementCase) : (new WorkSheetPaginator()).paginate(pageSheet, sheetAttr, d, this);

		}

		// Extends the cell over the following free slots that still map into [start, end].
		public int countFreeSpan(ResultCellElement2 resultCell, ReportData reportData, int start, int end) {
			CellHelper helper = this.cellHelper;
			int counter = 1;
			int[] r = this.mode.getRowSizes(reportData);
			int ci = helper.getOppositeIndex(resultCell);
			ResultCellElement2[][] cells = reportData.cells;
			// counter starts at 1 for the cell's own slot. Slots already holding this cell are
			// counted without rewriting. The walk stops at the first slot held by another cell or
			// mapping outside [start, end]. Example: start 3, end 4 and following slots mapping to
			// 4, 4, 5 claim two slots and return 3.
			int k = helper.getIndex(resultCell) + 1;

			for (int length = r.length; k < length; ++k) {
				if (this.mode.getElement(cells, k, ci) == resultCell) {
					++counter;
				} else {
					if (this.mode.getElement(cells, k, ci) != null || r[k] > end || r[k] < start) {
						break;
					}

					this.mode.setElement(cells, k, ci, resultCell);
					++counter;
				}
			}

			return counter;
		}
	}


	// 模幂运算：a^b mod m
	private static long modPow (long a, long b, long m) {
		// Reducing a first keeps every product below m squared. With m under about 2.8e7 that
		// stays within long, so a * a cannot overflow. Example: modPow(3, 4, 5) goes to (4, 2),
		// then (1, 1), and returns 1, which is 81 mod 5.
		a = a % m;
		if(b == 0L) return 1L;
		if(b == 1L) return a;
		// An even exponent squares the base and halves b. An odd one peels off one factor, so the
		// recursion depth grows with log2(b).
		if(b % 2L == 0L) return modPow(a * a % m,b / 2L,m) % m;
                if(b % 2L == 1L) return (a * modPow(a,b - 1L,m)) % m;
		return 0L;
	}

	private static void verifyLicense30(){
        License license = FRCoreContext.getLicense();
        Class trialLevelClass = null;
        Class commLevelClass = null;
        try {
            trialLevelClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            commLevelClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // The classes are compared with ==, so only those exact classes pass and subclasses fail.
        // If loading threw, both stay null and every license fails here.
        if(license.getClass() != trialLevelClass && license.getClass() != commLevelClass){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
	    long signature = license.signature();
	    long code = modPow(signature,4922443L,27578387L);
	    // The code must equal the current second mod 20000000, so it only matches a signature made
	    // in that same second.
	    long l = System.currentTimeMillis()/1000L % 20000000L;
	    if(l != code){
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
	    }
    }

	private static void verifyReportLicense() {
		try {
			// 0x100 为 native 修饰符
			int isPublic = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256;
			// This check uses ten-second steps mod 10000. It passes only if the code falls in the
			// same step and signature is declared native.
			long code = System.currentTimeMillis()/10000L % 10000L;
			long signature = FineAssist.signature();
			long l_code = modPow(signature,17690435L,26693207L);
			if (isPublic != 0 && code == l_code) {
				return;
			}
                        throw new RuntimeException("Error to load fine assist, error message:{code=" + l_code + ",sign=" + signature + "}.");
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按首尾位置截取某格子扩展出的元素
	 */
	private class RangeResolver {
		private ColumnRow columnRow;
		private ColumnRowLocation headLocation;
		private ColumnRowLocation tailLocation;
		private Map locationMap;
		private List headList;
		private List tailList;
		private List<ResultCellElement2> resultList;
		private List<CellBoxElement> boxes;
		private int offset;

		public RangeResolver(ColumnRow columnRow, ColumnRowLocation headLocation,
				ColumnRowLocation tailLocation, Map locationMap, List headList, List tailList) {
			this.columnRow = columnRow;
			this.headLocation = headLocation;
			this.tailLocation = tailLocation;
			this.locationMap = locationMap;
			this.headList = headList;
			this.tailList = tailList;
		}

		public List<ResultCellElement2> getCells() {
			return resultList;
		}

		public List<CellBoxElement> getResolvedCells() {
			return boxes;
		}

		public int getResultIndex() {
			return offset;
		}

		/**
		 * Head and tail that are both ALL keep every box. Otherwise the head side is trimmed from
		 * the front and the tail side from the back. offset is the last resolved head index, or
		 * the last tail index when the head side is ALL or resolves to 0. resolveLocationIndexes
		 * must return at least one index, or the [length - 1] read throws.
		 */
		public RangeResolver resolve() {
			resultList = new ArrayList<>();
			offset = 0;
			if (headLocation == ColumnRowLocation.ALL && tailLocation == ColumnRowLocation.ALL) {
				boxes = ReportContext2.this.cc_be_list_all(columnRow);
			} else if (headLocation != ColumnRowLocation.ALL && tailLocation == ColumnRowLocation.ALL) {
				int[] headIndexes = ReportContext2.resolveIndexes(headLocation, locationMap, headList);
				boxes = ReportContext2.this.cc_be_array_from_one_side(headIndexes,
						ReportContext2.this.cc_be_list_all(columnRow), true);
				offset = headIndexes[headIndexes.length - 1];
			} else if (headLocation == ColumnRowLocation.ALL && tailLocation != ColumnRowLocation.ALL) {
				int[] tailIndexes = ReportContext2.resolveIndexes(tailLocation, locationMap, tailList);
				boxes = ReportContext2.this.cc_be_array_from_one_side_trackFromTail(tailIndexes,
						ReportContext2.this.cc_be_list_all(columnRow), false);
				offset = tailIndexes[tailIndexes.length - 1];
			} else {
				int[] headIndexes = ReportContext2.resolveIndexes(headLocation, locationMap, headList);
				int[] tailIndexes = ReportContext2.resolveIndexes(tailLocation, locationMap, tailList);
				boxes = ReportContext2.this.cc_be_array_from_one_side(headIndexes,
						ReportContext2.this.cc_be_list_all(columnRow), true);
				boxes = ReportContext2.this.cc_be_array_from_one_side_trackFromTail(tailIndexes, boxes, false);
				offset = headIndexes[headIndexes.length - 1];
				offset = offset == 0 ? tailIndexes[tailIndexes.length - 1] : offset;
			}
			return this;
		}
	}

    private int columnCount;
    private int maxRow;
    private int counter = 0;
    private SpecificOperator operator;

    public CellNode[][] getGenealogy() {
        return cellGrid2;
    }

    public BoxElementBlock[][] getBe_beb_2D() {
        return cellGrid;
    }

    public BaseElementFactory getBoxFactory() {
        return boxFactory;
    }

    public LongMap getWrite_relation_map() {
        return cellIndexMap;
    }

    @Override
    public ReportData getBoxCase() {
        return boxCase;
    }

    public SheetSequenceExecutor getSheetSequenceExecutor() {
        return executorSequence;
    }

    public BlockSequenceExecutor getBlockSequenceExecutor() {
        return blockSequence;
    }

    public FormElementCaseExecutor getFormECSequenceExecutor() {
        return bookContext;
    }

    public TemplateElementCase getElementCase() {
        return elementCase;
    }

    public ExTool getEx_tool() {
        return exTool;
    }

    public ReportContext2(WorkSheet sheet, Map<String, Object> parameters) {
        this(sheet, parameters, null);
    }

    protected ReportContext2(WorkSheet sheet, Map<String, Object> parameters, SheetSequenceExecutor sheetSequenceExecutor) {
        super(parameters);
        initCalculator(sheet, parameters, sheet.getBook());
        elementCase = sheet;
        executorSequence = sheetSequenceExecutor;
        calculator.setAttribute(ElementCase.KEY, sheet);
        initSheetDataSource(sheet, sheet.getBook());
    }

    public ReportContext2(FormElementCase fec, Map<String, Object> parameters, SheetSequenceExecutor sheetSequenceExecutor, TableDataSource tableDataSource) {
        super(parameters);
        initCalculator(null, parameters, tableDataSource);
        elementCase = fec;
        executorSequence = sheetSequenceExecutor;
        calculator.setAttribute(ElementCase.KEY, fec);
        initFormDataSource(fec, tableDataSource);
    }

    public ReportContext2(FormElementCase fec, Map<String, Object> parameters, FormElementCaseExecutor bookSheetContext, TableDataSource tableDataSource) {
        super(parameters);
        initCalculator(null, parameters, tableDataSource);
        elementCase = fec;
        bookContext = bookSheetContext;
        calculator.setAttribute(ElementCase.KEY, fec);
        initFormDataSource(fec, tableDataSource);
    }

    public ReportContext2(WorkSheet workSheet, Map<String, Object> parameters, SheetSequenceExecutor sheetSequenceExecutor, TableDataSource tableDataSource) {
        super(parameters);
        initCalculator(workSheet, parameters, tableDataSource);
        elementCase = workSheet;
        executorSequence = sheetSequenceExecutor;
        calculator.setAttribute(ElementCase.KEY, workSheet);
        initSheetDataSource(workSheet, tableDataSource);
    }

    public ReportContext2(TemplateReport rp, PolyECBlock polyECBlock, Map<String, Object> parameters, BlockSequenceExecutor blockSequen) {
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
        ResultECBlock resultECBlock = boxCase.buildResultBlock((PolyECBlock) elementCase, actor);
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
        boxCase = new ReportData(rowCount, columnCount);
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
}
