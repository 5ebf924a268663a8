/*
 * Builds chart data for a single value column, one row per series with one value per category,
 * from a table data model. createChartData prepares the category labels and the series names, then
 * picks one of two paths. When the model has no category column, whenOneCate aggregates each
 * series into a single value. Otherwise whenNormal uses addValuesInValueList to bucket the raw
 * values by series and then by category index, and aggregates each bucket. Both paths use one
 * DataFunction instance, which is reset after each aggregated cell. The result is wrapped in a
 * NormalChartData that also carries the second and third category levels.
 */
package com.fr.chart.chartdata;

import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一组值.用于单一序列. 比如说 序列 1 有A, B, C个点.
 */
public class OneValueCDDefinition extends NormalTableDataDefinition {

	private static final long serialVersionUID = 2093363235824337628L;
	
	/**
	 * Element name used by writeXML. It is written around this class's attributes and the
	 * superclass content.
	 */
	public static final String XML_TAG = "OneValueCDDefinition";

    // 列名
    private String seriesColumnName;
    /**
     * Name of the column whose cells are aggregated into chart values. When a label or series name
     * is null, this name is also used as its display text.
     */
    private String valueColumnName;
    /**
     * Aggregator shared by both fill paths. It accumulates through addData, yields getResult and
     * must be reset before the next cell, so every use below ends with reset.
     */
    private DataFunction dataFunction = null;

    public OneValueCDDefinition() {
    }

   

    /**
     * Applies each argument through its setter, so the values end up where the no-argument
     * constructor plus setters would put them.
     */
    public OneValueCDDefinition(TableData tableData, String categoryName,
                                String seriesName, String valueColumnName, DataFunction dataFunction) {
        setTableData(tableData);
        setCategoryName(categoryName);
        setSeriesColumnName(seriesName);
        setValueColumnName(valueColumnName);
        setDataFunction(dataFunction);
    }
    

    /**
     * 产生一个数据对象。
     *
     * @param dataModel 模型
     * @return 图表数据
     */
    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor di) {
        NormalChartData normalChartData = null;
        List valueList = new ArrayList();
        try {
            // Runs first because whenOneCate and whenNormal read categoryLabels, and whenNormal
            // walks every index of it.
            this.initAllCateLabels(dataModel, di);
            List seriesValues = new ArrayList();
            // Collects the distinct series values into seriesValues and returns the series column
            // index, which both fill paths use to read each row's series cell.
            int seriesIndex = this.add2ColumnListWithName(dataModel,
                    seriesValues, seriesColumnName, di);
            Object[] seriesNames = seriesValues.toArray();
            //如果没有分类,则只需要将值填充到一行
            if (DataCoreUtils.getColumnIndexByName(dataModel, this.getCategoryName()) == -1) {
                // A category column that is not found (index -1) sends control to the
                // one-value-per-series path.
                whenOneCate(dataModel, valueList, seriesNames, seriesIndex);
            } else {
                whenNormal(dataModel, valueList, seriesNames, seriesIndex);
            }

            // Each entry of valueList is one series row. Its length is the number of categories,
            // or 1 on the single-category path.
            Object[][] val = (Object[][]) valueList.toArray(new Object[valueList.size()][]);
            // 假如只有一个分类,则名字对不上.
            if (this.categoryLabels.length == 1 && this.categoryLabels[0] == null) {
                // A lone null category label, as when no category column exists, is shown as the
                // value column name.
                this.categoryLabels[0] = this.getValueColumnName();
            }
            // 显示用null也没有用的.
            if (seriesNames.length == 1 && seriesNames[0] == null) {
                // Same fallback for series: a lone null series name becomes the value column name.
                seriesNames[0] = this.getValueColumnName();
            }
            // Subclasses can override getNormalChartData to build a different NormalChartData from
            // the same names and values.
            normalChartData = getNormalChartData(seriesNames, val);
        } catch (TableDataException e) {
            // A TableDataException is only logged, so callers get null instead of an exception.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return normalChartData;
    }

    /**
     * The category labels array is passed as is, so the label substitutions made in
     * createChartData show in the chart.
     */
    protected NormalChartData getNormalChartData(Object[] seriesNames, Object[][] val) {
        NormalChartData nc = new NormalChartData(this.categoryLabels, seriesNames, val);
        nc.setSecondCates(this.secondLabels);
        nc.setThirdCates(this.thirdLabels);
        return nc;
    }

    // 只有一个分类列的处理
    private void whenOneCate(DataModel dataModel, List valueList,
                             Object[] seriesNames, int seriesIndex) throws TableDataException {
        // Without a category column each series gets exactly one aggregated value drawn from all
        // of its rows.
        int valueIndex = DataCoreUtils.getColumnIndexByName(dataModel,
                this.getValueColumnName());
        // 行数
        int rowCount = dataModel.getRowCount();
        DataFunction df = this.getDataFunction();

        //分类列为空时categoryLabels中会有一个空串，不能根据length == 1来区分，两种情形都是走这里
        if (categoryLabels != null && categoryLabels.length == 1) {
            // Rows are matched with equals_exactly against each series name. For example, series A
            // on rows 0 and 2 with values 3 and 4 and a sum function gives the row [7].
            for (int i = 0, size = seriesNames.length; i < size; i++) {
                // 这里对相同的系列名的行,进行遍历,使用dataFunction汇总.
                for (int j = 0; j < rowCount; j++) {
                    // Every row is scanned once per series, so the work is series count × row
                    // count.
                    if (ComparatorUtils.equals_exactly(dataModel.getValueAt(j, seriesIndex), seriesNames[i])) {
                        df.addData(dataModel.getValueAt(j, valueIndex));
                    }
                }
                valueList.add(new Object[]{df.getResult()});
                // Clears the accumulated data so the next series starts empty.
                df.reset();
            }
        }
    }

    /**
     * Fills seriesMap as series value → (category index → list of raw values), in row order. The
     * seriesNames argument is not read here.
     */
    private void addValuesInValueList(DataModel dataModel, Object[] seriesNames, int seriesIndex, Map seriesMap, Object nullObj) throws TableDataException {
        // 值列,列号,用于通过 index得到 值
        int valueIndex = DataCoreUtils.getColumnIndexByName(dataModel,
                this.getValueColumnName());
        int rowCount = dataModel.getRowCount();

        // 这个循环主要是为了将每个Series 对应的值存好.
        for (int i = 0; i < rowCount; i++) {

            // Null series cells are stored under the sentinel nullObj, so they share one bucket,
            // which whenNormal looks up the same way.
            Object seriesValue = dataModel.getValueAt(i, seriesIndex);
            if (seriesValue == null) {
                seriesValue = nullObj;
            }

            // 取缓存map. categoryIndex 对应 值.
            Map categoryMap = (Map) seriesMap.get(seriesValue);
            // Inner maps and value lists are created lazily, the first time a series or a category
            // appears.
            if (categoryMap == null) {
                categoryMap = new HashMap();
                seriesMap.put(seriesValue, categoryMap);
            }

            // 得到分类所在列
            int categoryIndex = getCategoryIndex(dataModel, i);

            // 再通过 分类对应的列, 得到值.
            List categoryValueList = (List) categoryMap.get(new Integer(
                    categoryIndex));
            if (categoryValueList == null) {
                categoryValueList = new ArrayList();
                categoryMap.put(new Integer(categoryIndex), categoryValueList);
            }

            // Raw values, including null or empty ones, are kept so that whenNormal can tell an
            // all-empty bucket from a real one.
            categoryValueList.add(dataModel.getValueAt(i, valueIndex));
        }
    }

    // 如果是普通情况则不需要二次转化,只用遍历模型.
    private void whenNormal(DataModel dataModel, List valueList,
                            Object[] seriesNames, int seriesIndex) throws TableDataException {
        // seriesMap is private to this call and is rebuilt on every createChartData run.
        Map seriesMap = new HashMap();
        // A fresh Object is the sentinel, so it cannot collide with any real series value used as
        // a key.
        Object nullObj = new Object();
        addValuesInValueList(dataModel, seriesNames, seriesIndex, seriesMap, nullObj);

        // 一维的值数组.
        Object[] valueArray = null;

        //对每一个Series
        for (int i = 0, size = seriesNames.length; i < size; i++) {
            // One entry per category label, in label order, so columns line up across series. A
            // series missing from seriesMap gives an empty row.
            List categoryValues = new ArrayList();

            // 得到当前Series的缓存值.
            Map categoryMap = (Map) seriesMap.get(seriesNames[i] == null ?nullObj:seriesNames[i] );
            //遍历所有的分类列取值
            if (categoryMap != null) {
                // Example for series A with categories 0 and 1: the values [5, ""] in category 0
                // count 1 empty out of 2, so they are aggregated; the values [null] in category 1
                // count 1 out of 1, so the cell is null.
                for (int j = 0, len = this.categoryLabels.length; j < len; j++) {
                    if (categoryMap.containsKey(new Integer(j))) {
                        // 得到当前 行 分类 的所有值, 可能是一个,也可能多个.
                        List valueListP = (List) categoryMap.get(new Integer(j));
                        if(valueListP != null && !valueListP.isEmpty()){
                            // 维护一个 nullCount, 统计空值个数
                            int nullCount = 0;
                            int vListSize = valueListP.size();
                            for (int k = 0; k < vListSize; k++) {
                                // Values that are null or whose text form is empty count as empty.
                                // They are still passed to dataFunction.
                                if (valueListP.get(k) == null || StringUtils.isEmpty(Utils.objectToString(valueListP.get(k)))) {
                                    nullCount++;
                                }
                                // This uses the field directly, so a definition without a data
                                // function cannot reach this line.
                                dataFunction.addData(valueListP.get(k));
                            }
                            //全为null
                            if(nullCount == valueListP.size()){
                                // A bucket whose values are all empty becomes a null cell rather
                                // than an aggregate of nothing.
                                categoryValues.add(null);
                            }else{
                                // 计算,可能只有一个值需要计算.即实现 1对1的转化.
                                categoryValues.add(StableUtils.string2Number(StableUtils
                                        .convertNumberStringToString(Utils.objectToNumber(
                                                dataFunction.getResult(), false))));
                            }
                        }else{
                            categoryValues.add(null);
                        }
                        // Reset after each category, so the next bucket is aggregated from
                        // scratch.
                        dataFunction.reset();
                    } else {
                        // categoryMap里面没有这列,则加一个"null"
                        categoryValues.add("null");
                    }
                }
            }

            // Values are appended in series order, which matches the seriesNames passed to
            // NormalChartData.
            valueArray = categoryValues.toArray();//用列表返回结果
            valueList.add(valueArray);
        }
    }
    @Override
    public JSONObject createDataConfig() throws JSONException {
        // Adds this class's column names to the parent's config, under the keys "seriesName" and
        // "value".
        JSONObject jo = super.createDataConfig();
        jo.put("seriesName", seriesColumnName);
        jo.put("value", valueColumnName);
        return jo;
    }

    /**
     * 返回数据定义类型
     *
     * @return 数据定义类型.
     */
    @Override
    public String getDataDefinitionType() {
        // This type string differs from XML_TAG.
        return "SingleColumnDefinition";
    }

    /**
     * 设置每个分类为一个Series, 但是只有一个.
     *
     * @param seriesName 每个分类.
     */
    public void setSeriesColumnName(String seriesName) {
        this.seriesColumnName = seriesName;
    }

    public String getSeriesColumnName() {
        return this.seriesColumnName;
    }

    /**
     * 设置值的名字
     *
     * @param valueColumnName
     */
    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }

    public String getValueColumnName() {
        return this.valueColumnName;
    }

    /**
     * 设置dataFunction
     *
     * @param dataFunction
     */
    public void setDataFunction(DataFunction dataFunction) {
        this.dataFunction = dataFunction;
    }

    public DataFunction getDataFunction() {
        return this.dataFunction;
    }

    /**
     * 输出 XML
     *
     * @param writer
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (this.seriesColumnName != null) {
            // 系列是系列列名
            writer.attr("seriesName", seriesColumnName);
        }
        if (this.getValueColumnName() != null) {
            writer.attr("valueName", this.getValueColumnName());
        }
        if (this.getDataFunction() != null) {
            // Only the class name of the data function is written here. readXML uses the
            // attribute's presence as the signal to rebuild the function from the reader.
            writer.attr("function", this.getDataFunction().getClass().getName());
        }
        super.writeXML(writer);
        writer.end();
    }

    /**
     * 读取 XML
     *
     * @param reader
     */
    @Override
    public void readXML(XMLableReader reader) {
        // The superclass reads first and sees every attribute and child node before the fields
        // below.
        super.readXML(reader);
        if (reader.isAttr()) {
            String tmp = null;
            if ((tmp = reader.getAttrAsString("seriesName", null)) != null) {
                this.seriesColumnName = tmp;
            }
            if ((tmp = reader.getAttrAsString("valueName", null)) != null) {
                this.setValueColumnName(tmp);
            }
            tmp = reader.getAttrAsString("function", null);
            if (tmp != null) {
                try {
                    // Any failure while restoring the function is rethrown unchecked, which stops
                    // the XML read.
                    DataFunction df = DataCoreXmlUtils.readXMLDataFunction(reader);
                    this.setDataFunction(df);
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String tmp = null;
            if ("SeriesColumn".equals(tagName)) {
                // The child element's own tag name is used as the attribute key.
                if ((tmp = reader.getAttrAsString(tagName, null)) != null) {
                    this.seriesColumnName = tmp;
                }
            }
        }
    }

    /**
     * 克隆.
     *
     * @return 克隆后的
     * @throws CloneNotSupportedException 不支持克隆则抛出
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        OneValueCDDefinition cd = (OneValueCDDefinition) super.clone();
        if (this.getDataFunction() != null) {
            // The function is cloned because it holds accumulation state, so sharing one instance
            // would mix aggregations between the copies.
            cd.setDataFunction((DataFunction) this.getDataFunction().clone());
        }

        return cd;
    }

    /**
     * 比较对象
     *
     * @param obj 需要比较的对象.
     * @return 如果上层定义相同,此Column是相同的 returns true.
     */
    @Override
    public boolean equals(Object obj) {
        // Two definitions are equal only when the function, both column names and the superclass
        // state all match.
        return obj instanceof OneValueCDDefinition &&
                ComparatorUtils.equals(((OneValueCDDefinition) obj).dataFunction, this.dataFunction) &&
                ComparatorUtils.equals(((OneValueCDDefinition) obj).valueColumnName, this.valueColumnName) &&
                ComparatorUtils.equals(((OneValueCDDefinition) obj).seriesColumnName, this.seriesColumnName) &&
                super.equals(obj);
    }


}
