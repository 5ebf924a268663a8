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
import com.fr.report.core.cell.context.BookSheetContext;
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

public class ReportContext2 extends SheetExecutor {

    private int currentIndex;
    private BoxElementBlock[][] cellGrid;
    private BaseElementFactory boxFactory;

    private BookSheetContext bookContext;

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
            dataModel = (DataModel) liveDataModelMap.get(hash);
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
        FormulaProvider c = provider;
        Object ret = null;
        try {
            // The locator must point at this cell's origin before evaluating, so that relative
            // references in the formula resolve from this cell.
            calculator.getLocator().updateOriginal(e.getColumnRowFrom());
            ret = c.evalValue(calculator);
        } catch (PageCalRelationRuntimeException relationEx) {
            // A page-relation failure becomes the MARK placeholder instead of an error. That
            // placeholder is among the results isFormulaReserved treats as reserved.
            ret = PageCalObj.MARK;
        } catch (UtilEvalError ex) {
            String message = "error happens at calculating formula\n"
                    + "cell is " + e.get_ce_from() + "\n"
                    + "formula expression is " + c.getContent() + "\n"
                    + "error message is " + ex.getMessage();
            // On other evaluation errors ret stays null and is still handed to dealWithBEFormula.
            FineLoggerFactory.getLogger().error(message);
        }

        return getOperator().dealWithBEFormula(ret, e, c);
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
        list.add(boxFactory.createBoxCEExtend((int[]) (int[]) rowMap.get(e), rs, e));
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
}
