/*
 * Holds four names that configure a bubble chart built from a table dataset, and turns a DataModel
 * into BubbleChartData by resolving each name to a column index. The series name is either a real
 * column, whose distinct values become the series, or literal text used as a single series. The X,
 * Y and size columns are then collected per series through the inherited addValueInColumnWithName.
 * The same four names are exported in the JSON data config, written to and read from a nested XML
 * child tag, and compared in equals.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 泡泡图的表定义
 */
public class BubbleTableDefinition extends TableDataDefinition {
    private static final long serialVersionUID = 436020717477422721L;
    public static final String XML_TAG = "BubbleTableDefinition";
    /**
     * Resolved against the dataset's columns only when chart data is created; if no column has
     * this name, the text itself becomes the only series.
     */
    private String seriesName;//series的列名或是指定的名称
    private String bubbleX;//X轴的指标列。
    private String bubbleY;//Y轴的指标列。
    private String bubbleSize;//泡泡大小的列名。

    public BubbleTableDefinition() {

    }

    public void setSeriesName(String serName) {
        this.seriesName = serName;
    }

    public String getSeriesName() {
        return this.seriesName;
    }

    public void setBubbleX(String bubbleX) {
        this.bubbleX = bubbleX;
    }

    public String getBubbleX() {
        return this.bubbleX;
    }

    public void setBubbleY(String bubbleY) {
        this.bubbleY = bubbleY;
    }

    public String getBubbleY() {
        return this.bubbleY;
    }

    public void setBubbleSize(String size) {
        this.bubbleSize = size;
    }

    public String getBubbleSize() {
        return this.bubbleSize;
    }

    /**
     * create chart data
     *
     * @param data     报表或枚举数据集
     * @param switcher 数据列切换器
     * @return 图表数据
     */
    public ChartData createChartData(DataModel data, DataProcessor switcher) {
        ArrayList<Object> seriesList = new ArrayList<Object>();
        ArrayList<Object> xList = new ArrayList<Object>();
        ArrayList<Object> yList = new ArrayList<Object>();
        ArrayList<Object> sizeList = new ArrayList<Object>();
        try {

            // getColumnIndexByName gives -1 when the name is not a column of data, and that -1 is
            // still passed on as serIndex to each per-column collection below.
            int serIndex = DataCoreUtils.getColumnIndexByName(data, seriesName);//系列列索引
            if (serIndex != -1) {//series的列名是当前报表数据集的列
                // Each value returned by switcher.getDistinctValues becomes one series, e.g.
                // series column rows A, B, A give the series A and B.
                seriesList.addAll(Arrays.asList(switcher.getDistinctValues(data, serIndex)));//得到每个类别
            } else {//series的列名是指定的名称
                seriesList.add(seriesName);
            }

            int columnXIndex = DataCoreUtils.getColumnIndexByName(data, bubbleX);
            // A name that is not a column leaves xList empty instead of failing; the Y and size
            // lookups below behave the same way.
            if (columnXIndex != -1) {
                addValueInColumnWithName(seriesList, data, xList, serIndex, columnXIndex);
            }

            int columnYIndex = DataCoreUtils.getColumnIndexByName(data, bubbleY);
            if (columnYIndex != -1) {
                addValueInColumnWithName(seriesList, data, yList, serIndex, columnYIndex);
            }
            int sizeIndex = DataCoreUtils.getColumnIndexByName(data, bubbleSize);
            if (sizeIndex != -1) {
                addValueInColumnWithName(seriesList, data, sizeList, serIndex, sizeIndex);
            }
            BubbleChartData bubbleChartData = new BubbleChartData();
            // Called while X, Y and size are still lists, before they are turned into 2D arrays
            // for initsData.
            bubbleChartData.dealRepeatedPoints(xList, yList, sizeList);
            bubbleChartData.initsData(seriesList.toArray(), BaseUtils.list2Array2D(xList), BaseUtils.list2Array2D(yList),
                    BaseUtils.list2Array2D(sizeList));
            return bubbleChartData;
        } catch (TableDataException e) {
            // Any TableDataException while reading the dataset yields placeholder data instead of
            // an error: one empty series name and one empty X, Y and size cell.
            return new BubbleChartData(new String[]{""}, new String[][]{{""}}, new String[][]{{""}}
                    , new String[][]{{""}});
        }
    }


    /**
     * 图表转换成JSON用于更新数据集部分
     *
     * @return 成功则返回构造出的JSON
     * @throws JSONException 构造JSON出现异常
     */
    public JSONObject createDataConfig() throws JSONException {
        // Adds the four names to the parent's JSON under keys of the same names.
        JSONObject dataJo = super.createDataConfig();
        dataJo.put("seriesName", seriesName);
        dataJo.put("bubbleX", bubbleX);
        dataJo.put("bubbleY", bubbleY);
        dataJo.put("bubbleSize", bubbleSize);
        return dataJo;
    }

    /**
     * 返回当前表定义的类型
     *
     * @return 返回表定义类型
     */
    public String getDataDefinitionType() {
        return "BubbleDefinition";
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        // The four names go as attributes on a child tag nested inside XML_TAG, after the parent's
        // content; readXML matches this exact child tag name.
        writer.startTAG("BubbleTableDefinition201109")
                .attr("seriesName", getSeriesName())
                .attr("bubbleX", getBubbleX())
                .attr("bubbleY", getBubbleY())
                .attr("bubbleSize", getBubbleSize())
                .end();
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the child tag written by writeXML is handled here. Each attribute falls back to the
        // current value when absent, so a partial tag keeps the other names.
        if (reader.isChildNode() && "BubbleTableDefinition201109".equals(reader.getTagName())) {
            setSeriesName(reader.getAttrAsString("seriesName", getSeriesName()));
            setBubbleX(reader.getAttrAsString("bubbleX", getBubbleX()));
            setBubbleY(reader.getAttrAsString("bubbleY", getBubbleY()));
            setBubbleSize(reader.getAttrAsString("bubbleSize", getBubbleSize()));
        }
    }


    /**
     * Compares the four names and then the parent's state; all must match.
     */
    public boolean equals(Object obj) {
        return obj instanceof BubbleTableDefinition
                && ComparatorUtils.equals(((BubbleTableDefinition) obj).getSeriesName(), this.getSeriesName())
                && ComparatorUtils.equals(((BubbleTableDefinition) obj).getBubbleX(), this.getBubbleX())
                && ComparatorUtils.equals(((BubbleTableDefinition) obj).getBubbleY(), this.getBubbleY())
                && ComparatorUtils.equals(((BubbleTableDefinition) obj).getBubbleSize(), this.getBubbleSize())
                && super.equals(obj);
    }

    /**
     * Only the parent's clone is used; the four String fields need no deep copy because strings
     * are immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
