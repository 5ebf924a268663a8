/*
 * Base for chart data definitions backed by a TableData: subclasses turn a DataModel into
 * ChartData in createChartData, while this class holds the table data, builds the model and reads
 * and writes the XML. calcu4ChartData works on a clone: initDataModel builds a model from the
 * clone's table data and stores it in this instance's dataModel field. The clone's createChartData
 * then reads that model, and createTopChartData post-processes the result. createDataConfig
 * exports the table, or a remote file path, as JSON. Failures while building chart data or config
 * are logged, not thrown.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseFormula;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chartx.data.execute.ExecuteDataSetHelper;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.impl.NameTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 与TableData对应的chart定义的基类
 */
public abstract class TableDataDefinition extends TopDefinition implements BaseTableDefinition, DependenceProvider {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 6650119421972084763L;

    /**
     * 数据源.
     */
    private TableData tableData;

    /**
     * Model from the latest initDataModel call; it stays null until that call.
     */
    private DataModel dataModel;


    /**
     * Always a one-element list, so before any model is built it holds a single null entry.
     */
    @Override
    public List<DataModel> getDataModelList() {
        List<DataModel> list = new ArrayList<DataModel>();
        list.add(dataModel);
        return list;
    }

    /**
     * Casts the clone's table data to NameTableData, so other TableData kinds throw
     * ClassCastException here; calcu4ChartData catches and logs that and returns null. The model
     * is cached on the instance this is called on, not on clone4Use.
     */
    protected DataModel initDataModel(Calculator calculator, TableDataDefinition clone4Use) throws TableDataException {
        dataModel = ExecuteDataSetHelper.createDataModel(calculator, (NameTableData) clone4Use.getTableData());
        return dataModel;
    }

    /**
     * 设置数据源.
     *
     * @param tableData 数据源
     */
    @Override
    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * 取出数据源.
     *
     * @return 数据源
     */
    @Override
    public TableData getTableData() {
        return tableData;
    }

    /**
     * 生产图表数据，子类根据自己的复杂需求定义
     *
     * @param dataModel 数据模型
     * @param data      数据处理
     * @return 图表数据
     */
    public abstract ChartData createChartData(DataModel dataModel, DataProcessor data);

    /**
     * The result always carries dataType; tableData is added only when the clone has table data
     * and a model is built. A regular model is exported column by column as strings, e.g. columns
     * name and value with two rows give {"name":["a","b"],"value":["1","2"]}. A JSONDataModel
     * instead gives its file path with dataSource "remote". Any exception is logged and the
     * partial object is returned.
     */
    @Override
    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("dataType", getDataDefinitionType());
        Calculator calculator = Calculator.createCalculator();
        try {
            TableDataDefinition clone4Use = (TableDataDefinition) this.clone();
            if (clone4Use != null && clone4Use.getTableData() != null) {
                DataModel dataModel = clone4Use.getTableData().createDataModel(calculator);
                if (dataModel != null && !(dataModel instanceof JSONDataModel)){
                    JSONObject tableData = new JSONObject();
                    for (int columnIndex = 0; columnIndex < dataModel.getColumnCount(); columnIndex++) {
                        String colName = dataModel.getColumnName(columnIndex);
                        JSONArray colValues = new JSONArray();
                        int rowCount = dataModel.getRowCount();
                        for (int row = 0; row < rowCount; row++) {
                            colValues.put(Utils.objectToString(dataModel.getValueAt(row, columnIndex)));
                        }
                        tableData.put(colName, colValues);
                    }
                    jo.put("tableData", tableData);
                } else if (dataModel != null){
                    jo.put("tableData", ((JSONDataModel) dataModel).getFilePath());
                    jo.put("dataSource", "remote");
                }
            }

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        return jo;
    }


    /**
     * Returns null when there is no table data, when createChartData returns null, or when any
     * step throws; createTopChartData runs only on non-null chart data.
     */
    @Override
    public ChartData calcu4ChartData(Calculator calculator, DataProcessor data) {
        ChartData chartData = null;
        try {
            TableDataDefinition clone4Use = (TableDataDefinition) this.clone();
            if (clone4Use != null) {
                if (clone4Use.getTableData() != null){
                    initDataModel(calculator, clone4Use);
                    chartData = clone4Use.createChartData(dataModel, data);
                }
                if (chartData != null) {
                    chartData = clone4Use.createTopChartData(chartData, calculator);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(),e);
        }
        return chartData;
    }

    /**
     * 按序列名称从数据模型中取出各序列的值
     *
     * @param seriesNameList        序列名称
     * @param dataModel             数据模型
     * @param returnValueList       各序列的值
     * @param seriesNameColumnIndex 序列名所在列, -1表示不按序列名筛选
     * @param columnValueIndex      值所在列
     * @throws TableDataException
     */
    protected void addValueInColumnWithName(ArrayList seriesNameList, DataModel dataModel,
                                            ArrayList returnValueList, int seriesNameColumnIndex,
                                            int columnValueIndex) throws TableDataException {
        // 先按序列检索值
        for (int i = 0; i < seriesNameList.size(); i++) {
            // One list per series name is appended to returnValueList, in seriesNameList order,
            // scanning all rows for each name. With a name column, only matching rows contribute:
            // names [A,B] and rows (A,1),(B,2),(A,3) give [[1,3],[2]]. A duplicate name yields a
            // duplicate list, and a name with no match yields an empty list. With -1, every series
            // gets the whole value column.
            Object seriesName = seriesNameList.get(i);
            ArrayList seriesValueList = new ArrayList();
            // 再按序列名检索相应序列的值
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                // 直接取序列值
                if (seriesNameColumnIndex == -1) {
                    seriesValueList.add(dataModel.getValueAt(row,
                            columnValueIndex));
                } else if (ComparatorUtils.equals(seriesName,
                        dataModel.getValueAt(row, seriesNameColumnIndex))) {
                    // 序列值列
                    seriesValueList.add(dataModel.getValueAt(row,
                            columnValueIndex));
                }
            }
            returnValueList.add(seriesValueList);
        }
    }

    /**
     * Table data is written after the parent's content and only when present; readXML picks it up
     * from a TableData child.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (tableData != null) {
            DataCoreXmlUtils.writeXMLTableData(writer, tableData);
        }
    }

    /**
     * 读取xml.
     *
     * @param reader XML读取对象
     */
    @Override
    public void readXML(XMLableReader reader) {
        // A TableData child that reads as null leaves any existing table data in place.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tableName = reader.getTagName();
            if ("TableData".equals(tableName)) {
                TableData tableData = DataCoreXmlUtils.readXMLTableData(reader);
                if (tableData != null) {
                    setTableData(tableData);
                }
            }
        }
    }

    /**
     * Lists each parameter name, with "$" added unless already present, so "area" becomes "$area".
     * A parameter whose value is a formula also adds that formula's dependencies. No table data or
     * no parameters gives an empty array, and the provider is cast to Calculator for
     * getParameters.
     */
    @Override
    public String[] dependence(CalculatorProvider ob) {
        // table data may be null when data set delete
        if (getTableData() == null) {
            return new String[0];
        }

        ParameterProvider[] ps = getTableData().getParameters((Calculator) ob);
        if (ps == null) {
            return new String[0];
        }

        List dependenceList = new ArrayList();
        for (int i = 0; i < ps.length; i++) {
            dependenceList.add(ps[i].getName().startsWith("$") ? ps[i].getName() : "$" + ps[i].getName());
            if (ps[i].getValue() instanceof BaseFormula) {
                dependenceList.addAll(Arrays.asList(((BaseFormula) ps[i].getValue()).dependence(ob)));
            }
        }
        return (String[]) dependenceList.toArray(new String[dependenceList.size()]);
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        processor.dealWith(this);
    }

    /**
     * Only named table data adds a name; other kinds contribute nothing.
     */
    @Override
    public void addDataSetNames(Set<String> datasetNameSet) {
        if (this.getTableData() instanceof NameTableData) {
            datasetNameSet.add(((NameTableData) (this.getTableData())).getName());
        }
    }

    /**
     * 等于
     *
     * @param obj 等于的另一图表定义
     * @return 若某些属性无区别，则返回true
     */
    @Override
    public boolean equals(Object obj) {
        // Compares the table data and the parent's fields, not the cached data model.
        return obj instanceof TableDataDefinition &&
                ComparatorUtils.equals(((TableDataDefinition) obj).tableData, tableData) &&
                super.equals(obj);

    }

    /**
     * Builds a fresh model with a new calculator on each call; only a JSONDataModel returns true,
     * and no table data returns false.
     */
    @Override
    public boolean isSupportAutoRefresh(){
        Calculator calculator = Calculator.createCalculator();
        DataModel model = null;
        if (getTableData() != null){
            model = getTableData().createDataModel(calculator);
            return model instanceof JSONDataModel;
        }
        return false;
    }
}
