/*
 * Turns formulas and cell values taken straight from a report into the flat lists that chart data
 * is built from. calculateChartDataDefinition evaluates a category or series definition with a
 * Calculator and returns an FArray. dealFArrayInList then flattens that array into a list of value
 * text and records, for extended cells, which report rows produced each text.
 * getObjectFromRowIndex later uses that row map to match entries by row, falling back to list
 * position. Subclasses supply createChartData(Calculator), and
 * calculateChartDataWithFormCalculator runs it on a clone before createTopChartData.
 * dealDefinition4Map shows the same pipeline feeding map area and title values.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.BaseReportDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BEProvider;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.base.ChartUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 报表块数据定义。即直接使用cptr文件数据定义
 *
 */
public abstract class ReportDataDefinition extends TopDefinition implements BaseReportDefinition {

    private static final long serialVersionUID = -7944306985328284088L;

    public static final String XML_TAG = "ReportDataDefinition";

    /**
     * Holds either a BaseFormula, a string that may start with "=", or a plain object. It is read
     * from XML as an object or as a formula string.
     */
    private Object categoryName = null;

    /**
     * Constructor
     */
    public ReportDataDefinition() {
    }

    /**
     * 序列化名称定义
     *
     * @param categoryName 序列化名称定义
     */
    public void setCategoryName(Object categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * 获取名称定义
     *
     * @return 返回 序列化名称定义
     */
    public Object getCategoryName() {
        return this.categoryName;
    }


    /**
     * 处理分类名公式
     *
     * @param processor 处理公式工具接口
     */
    @Override
    public void dealFormula(FormulaProcessor processor) {
        if (this.categoryName != null) {
            // A null category name is skipped, so the processor only sees definitions that exist.
            processor.dealWith(categoryName);
        }
    }

    /**
     * 增加数据集名称
     *
     * @param s 数据集名称,单一图表设置则放入这单一值.
     */
    @Override
    public void addDataSetNames(Set<String> s) {
    }


    /**
     * 产生一个数据对象。
     *
     * @param calculator 解析公式
     */
    abstract public ChartData createChartData(Calculator calculator);

    @Override
    public ChartData executeData(SuperExecutor dataExecutor, BoxCEProvider boxCEProvider, Calculator calculator, CalculatorKey cacheKey, DataProcessor dataProcessor) {
        // The DataProcessor is dropped and the call goes to the four-argument executeData.
        return executeData(dataExecutor, boxCEProvider, calculator, cacheKey);
    }

    /**
     * 计算公式
     *
     * @param obje       要计算的值
     * @param calculator 计算器
     * @return 计算后的值
     */
    protected FArray calculateChartDataDefinition(Object obje, Calculator calculator) {
        // Example: the string "East" returns [East] unevaluated, "=A1" is evaluated as formula A1,
        // and a BaseFormula is evaluated as is.
        BaseFormula form = null;
        if (obje instanceof String) {
            String formula = (String) obje;
            if (!formula.startsWith("=")) {
                Object[] objects = new Object[]{obje};
                return new FArray(objects);
            }
            formula = formula.substring(1);
            StringBuffer forStr = new StringBuffer(formula);
            form = BaseFormula.createFormulaBuilder().build(forStr.toString());
        } else if (obje instanceof BaseFormula) {
            form = (BaseFormula) obje;
        }else{
            // Values that are neither a String nor a BaseFormula, including null, give an empty
            // FArray.
            return new FArray();
        }
        Object oj = null;
        try {
            oj = calculator.eval(form.getContent());
        } catch (UtilEvalError e) {
            // An evaluation error is logged and treated as an empty result, so the caller still
            // gets an FArray.
            oj = new FArray();
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        FArray valueFArray = null;
        if (oj instanceof FArray) {
            valueFArray = (FArray) oj;
        } else {
            // A single result is wrapped in a one-element FArray, so callers always iterate an
            // array.
            valueFArray = new FArray(new Object[]{oj});
        }
        return valueFArray;
    }

    /**
     * 处理放入链表
     *
     * @param tpList     链表
     * @param valueArray 待处理值
     * @param calculator 计算器
     * @return
     */
    protected HashMap<String, IntegerWrapper> dealFArrayInList(ArrayList tpList,
                                                        FArray valueArray, Calculator calculator) {

        // Maps each extended cell's value text to the report rows it covers. tpList receives the
        // flattened values in order.
        HashMap<String, IntegerWrapper> box_content_row = new HashMap<String, IntegerWrapper>();
        //这里当BoxCELocation的作特殊处理.符号位置处理如下:
        //(1)在单一分组的情况下, 要考虑是否要对[]的元素做符号位置的处理
        //(2)[]里面为复杂单元格(复杂单元格完全可当成一个元素处理,无需向下递归),
        //      则无需[]中要考虑符号位置,因为复杂单元格本就是按照符号位置来找的,由此找到的位置与符号位置已经对应
        //(3)[]里面为非复杂单元格,则要首先判断是否要做符号位置处理: [作为图表值: 字段或者公式] [图表--符号位置-行];解法如下:
        //(4)[作为图表值: 字段或者公式 --符号位置-图表] 作为图表序列名或图表属性名,则 允许存在符号
        if (checkAllBoxCE(valueArray)) {//若值均为复杂格
            // This path is taken only when every element is a List of cells. An empty array counts
            // as all lists and adds nothing.
            dealWidthAllBoxCE(tpList, valueArray, calculator, box_content_row);
        } else {
            for (int n = 0, len = valueArray.length(); n < len; n++) {
                Object subValue = valueArray.elementAt(n);
                // In mixed content, nested lists contribute only their BoxCEProvider elements.
                // Other objects inside those lists are dropped.
                if (subValue instanceof List) {
                    List subList = (List) subValue;
                    for (int m = 0, size = subList.size(); m < size; m++) {
                        if (subList.get(m) instanceof BoxCEProvider) {
                            putToMapAndList(subList.get(m), calculator, box_content_row, tpList);
                        }
                    }
                } else if (subValue instanceof BoxCEProvider) {
                    putToMapAndList(subValue, calculator, box_content_row, tpList);
                } else {
                    // Primitive.NULL is kept as the marker rather than turned into text, so later
                    // code can still tell it apart.
                    if(ComparatorUtils.equals(subValue, Primitive.NULL)){
                        tpList.add(subValue);
                    } else {
                        tpList.add(Utils.objectToString(subValue));
                    }
                }
            }
        }
        return box_content_row;
    }

    /**
     * The same for a list and a value of calculateChartDataDefinition held as less specific types.
     */
    protected HashMap<String, IntegerWrapper> dealFArrayInList(List tpList, Object valueArray, Calculator calculator) {
        // The arguments must really be an ArrayList and an FArray, or the casts throw
        // ClassCastException.
        return dealFArrayInList((ArrayList) tpList, (FArray) valueArray, calculator);
    }

    /**
     * Rows of an extended cell are recorded under the cell's value text.
     */
    private void putToMapAndList(Object obj, Calculator calculator, HashMap<String, IntegerWrapper>  box_content_row, ArrayList tpList){
        // The cell value is evaluated through dealChartValueFormula first, so the recorded text is
        // the computed value.
        BoxCEProvider boxCE = (BoxCEProvider) obj;
        String valueStr = Utils.objectToString(dealChartValueFormula(boxCE.getValue(), calculator));
        // Row positions are recorded only for extended cells. Other cells add their text to tpList
        // with no row entry.
        if(boxCE.isExtend()) { //只有扩展出来的才处理
            putIntoMap(box_content_row, valueStr, boxCE.getRows());
        }
        tpList.add(valueStr);
    }

    private void dealWidthAllBoxCE(ArrayList tpList, FArray valueArray, Calculator calculator, HashMap<String, IntegerWrapper>  box_content_row) {
        // Cells are taken in reading order, top to bottom and then left to right, whatever order
        // the nested lists held.
        for (BoxCEProvider b : collectAndSortAsBoxArray(valueArray, false)) {
            if (!(b.getValue() instanceof Primitive)) {
                // A merged cell (span above 1) yields one entry however many grid cells it covers.
                if (b.getColumnSpan() > 1 || b.getRowSpan() > 1) {
                    String valueStr = Utils.objectToString(dealChartValueFormula(b.getValue(), calculator));
                    tpList.add(valueStr);
                    if(b.isExtend()) { //只有扩展出来的才处理
                        putIntoMap(box_content_row, valueStr, b.getRows());
                    }
                } else {
                    BEProvider rootProvider = b.getBeFrom();
                    // Example: a 1×1 cell whose origin cell is also 1×1 gives (1-1)+(1-1)+1 = 1
                    // entry.
                    int expendSize = b.getColumnSpan() - rootProvider.get_ce_from().getColumnSpan()
                            + b.getRowSpan() - rootProvider.get_ce_from().getRowSpan() + 1;
                    for (int i = 0; i < expendSize; i++) {
                        String valueStr = Utils.objectToString(dealChartValueFormula(b.getValue(), calculator));
                        tpList.add(valueStr);
                        if(b.isExtend()) { //只有扩展出来的才处理
                            putIntoMap(box_content_row, valueStr, b.getRows());
                        }
                    }
                }
            } else {
                // A Primitive cell value becomes Primitive.NULL in the list, and its rows are
                // recorded under the empty string.
                tpList.add(Primitive.NULL);
                if(b.isExtend()) { //只有扩展出来的才处理
                    putIntoMap(box_content_row, "", b.getRows());
                }
            }
        }
    }

    private void putIntoMap(HashMap<String, IntegerWrapper>  box_content_row, String valueStr, int[] rows) {
        if(box_content_row == null) {box_content_row = new HashMap<String, IntegerWrapper>();}
        // Cells without row information add no map entry.
        if(rows == null) {return;}
        if (!box_content_row.containsKey(valueStr)) {
            box_content_row.put(valueStr, new IntegerWrapper(rows));
        } else {
            //合并数组
            int[] value = ArrayUtils.addAll(box_content_row.get(valueStr).values, rows);
            box_content_row.remove(valueStr);
            box_content_row.put(valueStr, new IntegerWrapper(value));
        }
    }

    //选出Chart内部中含有的分组的值中含有的公式
    private Object dealChartValueFormula(Object value, Calculator calculator) {
        Object valueObj = null;
        if (value instanceof FormulaProvider && value != null) {
            FormulaProvider o = (FormulaProvider) value;
            try {
                //复杂格的在执行前如果, 如果计算过后,result就有值了.这时候就不要从新计算
                if (o.getResult() != null) {
                    valueObj = o.getResult();
                } else {
                    valueObj = o.evalValue(calculator);
                }
            } catch (UtilEvalError e) {
                // On an evaluation error the value stays null and the error is only logged.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        } else {
            valueObj = value;
        }

        return valueObj;
    }

    private boolean checkAllBoxCE(FArray valueArray) {
        for (int i = 0, len = valueArray.length(); i < len; i++) {
            Object subValue = valueArray.elementAt(i);
            // A single non-List element sends the array down the mixed-content path.
            if (!(subValue instanceof List)) {
                return false;
            }
        }
        return true;
    }

    private BoxCEProvider[] collectAndSortAsBoxArray(FArray valueArray, boolean isSet) {
        if (valueArray == null || valueArray.length() == 0) {
            return new BoxCEProvider[0];
        }
        // With isSet the cells are deduplicated by a HashSet. This class passes false, which keeps
        // duplicates.
        Collection bcols = isSet ? new HashSet() : new ArrayList();
        for (int i = 0, len = valueArray.length(); i < len; i++) {
            if (valueArray.elementAt(i) instanceof List) {
                List list = (List) valueArray.elementAt(i);
                if (!list.isEmpty()) {
                    bcols.addAll(list);
                }
            }
        }
        BoxCEProvider[] bocs = (BoxCEProvider[]) bcols.toArray(new BoxCEProvider[bcols.size()]);
        //从上到下,从左到右排序
        Arrays.sort(bocs, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                BoxCEProvider box1 = (BoxCEProvider) a;
                BoxCEProvider box2 = (BoxCEProvider) b;

                // Row is compared first and column only breaks ties, which gives reading order.
                if (box1.getRow() != box2.getRow()) {
                    return box1.getRow() - box2.getRow();
                } else {
                    return box1.getColumn() - box2.getColumn();
                }
            }
        });

        return bocs;
    }

    /**
     * 处理二级分组值，output则为最终的结果。
     */
    protected void dealValue2DList(FArray value, ArrayList output, Calculator calculator) {
        // The flattened values of one group become one inner list of output. The row map is
        // discarded here.
        ArrayList tpList = new ArrayList();
        dealFArrayInList(tpList, value, calculator);
        output.add(tpList);
    }


    public ChartData calculateChartDataWithFormCalculator(Calculator calculator) {
        ChartData chartData = null;
        try {
            // Work is done on a clone, so fields set while building the data do not change this
            // definition.
            ReportDataDefinition rdd = (ReportDataDefinition) this.clone();
            if (rdd != null) {
                chartData = rdd.createChartData(calculator);
            }
            if (chartData != null) {
                chartData = rdd.createTopChartData(chartData, calculator);
            }
        } catch (Exception e) {
            // Any exception is logged and whatever was built so far, possibly null, is returned.
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        return chartData;

    }

    /**
     * 读取XML
     *
     * @param reader XML读取器
     */
    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "Category")) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader2) {
                        if (reader2.isChildNode()
                                && ComparatorUtils.equals("O", reader2.getTagName())) {
                            // Only an "O" child inside "Category" is read, as a serialized object.
                            categoryName = GeneralXMLTools.readObject(reader2);
                        }
                    }
                });
            } else if (ComparatorUtils.equals(tagName, "CategoryDefinition") ||
                    ComparatorUtils.equals(tagName, "CategoryDefintion")) { //CategoryDefintion是原来的拼写错误,此处做兼容
                String cate = reader.getAttrAsString("value", null);
                if (cate != null) {
                    this.setCategoryName(ChartUtils.string2FormulaStr(cate));

                }
            }

        }
    }

    @Override
    public JSONObject createDataConfig() throws JSONException {
        // The base config is empty. Subclasses can build on it.
        return new JSONObject();
    }

    /**
     * 写入XML
     *
     * @param writer XML打印书写器
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The category is written only when it is set, and before the superclass content.
        if (this.getCategoryName() != null) {
            writer.startTAG("Category");
            GeneralXMLTools.writeObject(writer, this.getCategoryName());
            writer.end();
        }
        super.writeXML(writer);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ReportDataDefinition rdd = (ReportDataDefinition) super.clone();
        // A cloneable category such as a formula is copied deeply, so the clone can be changed on
        // its own. Other values are shared.
        if (this.categoryName instanceof FCloneable) {
            rdd.categoryName = ((FCloneable) this.categoryName).clone();
        } else {
            rdd.setCategoryName(this.getCategoryName());
        }
        return rdd;
    }

    /**
     * 比较是否相等
     *
     * @param obj 比较对象
     * @return 是返回true，否则返回false
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ReportDataDefinition
                && ComparatorUtils.equals(((ReportDataDefinition) obj).categoryName, this.categoryName)
                && super.equals(obj);
    }

    /**
     * 生成的集合中Key值都是唯一的，若生成的值集合中Key值不唯一即存在两个及以上的空（or null）的Key值，
     * 则将这两个Key值合并成一个空的或null
     */
    protected void dealDouble(ArrayList list, HashMap<String, IntegerWrapper> keyValueMapping){
        // A size mismatch means some texts repeated, such as several empty cells under the key "".
        // The list is then rebuilt from the map keys in HashMap iteration order.
        if(list.size() != keyValueMapping.size()){
            list.clear();
            for (Object s : keyValueMapping.keySet()) {
                list.add(s);
            }
        }
    }

    /**
     * 是否支持自动更新
     *
     * @return true if support
     */
    @Override
    public boolean isSupportAutoRefresh() {
        // Report-block definitions always report that auto refresh is not supported.
        return false;
    }

    protected void dealDefinition4Map(MapSingleLayerReportDefinition singleMapRDF, MapChartData mcd, Calculator calculator) {
        // Area names come from evaluating the category definition. Each series then gives a list
        // of values in the same positional order.
        ArrayList areaNames = getAreaNameWithDefinition(singleMapRDF, calculator);

        int size = singleMapRDF.getTitleValueSize();

        ArrayList<ArrayList> titleValue2DList = new ArrayList<ArrayList>();
        ArrayList<Object> seriesNameList = new ArrayList<Object>();
        for (int i = 0; i < size; i++) {
            BaseSeriesDefinition definition = singleMapRDF.getTitleValueWithIndex(i);
            seriesNameList.add(definition.getSeriesName());
            ArrayList<Object> titleList = new ArrayList<Object>();
            Object obj = definition.getValue();
            dealFArrayInList(titleList, calculateChartDataDefinition(obj, calculator), calculator);
            titleValue2DList.add(titleList);
        }

        // Area index a indexes into each series list, so an area name skipped as empty still uses
        // up its position.
        int areaNameSize = areaNames.size();
        for (int a = 0; a < areaNameSize; a++) {
            Object name = areaNames.get(a);
            if(name == null || StringUtils.isEmpty(name.toString())){
                continue;
            }
            BaseMapAreaValue mapAreaData = StableFactory.getMarkedInstanceObjectFromClass("BaseMapAreaValue", BaseMapAreaValue.class);
            mcd.addMapData(name, mapAreaData);
            // Only as many series as there are both names and value lists are read.
            int capacity = Math.min(seriesNameList.size(), titleValue2DList.size());
            for (int t = 0; t < capacity; t++) {
                Object seriesName = seriesNameList.get(t);
                ArrayList valueList = titleValue2DList.get(t);
                // A series with fewer values than areas adds no title value for the extra areas.
                if(a >= valueList.size()){
                    continue;
                }
                Object objValue = valueList.get(a);
                if(seriesName == null || StringUtils.isEmpty(seriesName.toString())){
                    continue;
                }
                // The series value is converted to a number and stored as a double under the
                // series name as title.
                Number value = Utils.objectToNumber(objValue, false);
                BaseMapTitleValue mapData = StableFactory.getMarkedInstanceObjectFromClass("BaseMapTitleValue", BaseMapTitleValue.class);
                mapData.setTitle(seriesName.toString());
                mapData.setValue(value.doubleValue());
                mapAreaData.addTitleValue(mapData);
            }
        }
    }

    private ArrayList getAreaNameWithDefinition(MapSingleLayerReportDefinition singleMapRDF, Calculator calculator) {
        ArrayList<Object> areaNames = new ArrayList<Object>();
        if(singleMapRDF != null) {
            dealFArrayInList(areaNames, calculateChartDataDefinition(singleMapRDF.getCategoryName(), calculator), calculator);
        }
        return areaNames;
    }

    protected Object getObjectFromRowIndex(int index, List output, Map<String, IntegerWrapper> rows_content_index){
        // Without row data the entry is looked up by position only.
        if(rows_content_index == null || rows_content_index.isEmpty()){
            return getObjectFromList(index, output);
        } else {
            // Returns the first entry whose recorded rows contain index. Example: output
            // ["East","West"] with East→[3] and index 3 gives "East", where the position lookup
            // would return null.
            for(Object obj : output){
                IntegerWrapper wrapper = rows_content_index.get(Utils.objectToString(obj));
                if(wrapper != null){
                    int[] rows = wrapper.getValues();
                    for(int r : rows){
                        if(index == r){
                            return obj;
                        }
                    }
                }
            }
            return getObjectFromList(index, output);
        }
    }

    protected Object getObjectFromList(int index, List output) {
        // An index past the end, or a null list, gives null rather than an exception.
        if(output != null && output.size() > index) {
            return output.get(index);
        }
        return null;
    }

    /**
     * Holds the row numbers for one value text. The field is read directly when the rows are
     * merged.
     */
    public static class IntegerWrapper{

        int[] values;

        public int[] getValues(){
            return values;
        }

        public IntegerWrapper(int[] values){
            this.values = values;
        }
    }

}
