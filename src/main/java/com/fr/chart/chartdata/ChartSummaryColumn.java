/*
 * Describes one summary column of a chart: the dataset column name, an optional display name and
 * an optional DataFunction that aggregates it. It is written to XML as a ChartSummaryColumn tag
 * with name, the function's class name and customName as attributes, and read back from those
 * attributes. toJSONObject exports only the two names. clone deep-copies the function, so a copy
 * can change its aggregate without touching the original.
 */
package com.fr.chart.chartdata;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 图表汇总列的信息
 */
public class ChartSummaryColumn implements XMLable {
    private static final long serialVersionUID = -2135888529314245155L;
    private String name = null;//列名
    private String customName;//自定义的名字
    /**
     * null means no aggregate; writeXML then leaves out the function attribute.
     */
    private DataFunction function = null;

    public ChartSummaryColumn() {

    }

    public ChartSummaryColumn(String name) {
        this(name, null);
    }

    public ChartSummaryColumn(String name, DataFunction function) {
        this.setName(name);
        this.setFunction(function);
    }

    public ChartSummaryColumn(String name, String customName, DataFunction function) {
        this.setName(name);
        this.setCustomName(customName);
        this.setFunction(function);
    }

    /**
     * 转换成JSON用于更新数据集部分
     *
     * @return 成功则返回构造出的JSON
     * @throws JSONException 构造JSON出现异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject js = new JSONObject();
        // The display name goes under the key seriesName and the column name under columnName; the
        // function is not exported.
        js.put("seriesName", customName);
        js.put("columnName", name);
        return js;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String n) {
        this.name = n;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getCustomName() {
        return this.customName;
    }

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public boolean equals(Object obj) {
        return obj instanceof ChartSummaryColumn
                && ComparatorUtils.equals(((ChartSummaryColumn) obj).getName(), this.getName())
                && ComparatorUtils.equals(((ChartSummaryColumn) obj).getFunction(), this.getFunction())
                && ComparatorUtils.equals(((ChartSummaryColumn) obj).getCustomName(), this.getCustomName());
    }

    public Object clone() throws CloneNotSupportedException {
        ChartSummaryColumn csColumn = (ChartSummaryColumn) super.clone();
        // The function is cloned, so a copy does not share aggregate state with the original; the
        // two String fields are shared since strings are immutable.
        if (this.getFunction() != null) {
            csColumn.setFunction((DataFunction) this.getFunction().clone());
        }

        return csColumn;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String n = null;
            // Absent attributes leave the current values as they are, so values set before reading
            // survive.
            if ((n = reader.getAttrAsString("name", null)) != null) {
                this.name = n;
            }
            // This attribute only signals that a function is present; readXMLDataFunction builds
            // it from the reader, and any failure becomes a RuntimeException that keeps the cause.
            if (reader.getAttrAsString("function", null) != null) {
                try {
                    this.setFunction(DataCoreXmlUtils.readXMLDataFunction(reader));
                } catch (Exception e) {
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            String customName = null;
            if ((customName = reader.getAttrAsString("customName", null)) != null) {
                this.setCustomName(customName);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ChartSummaryColumn")
                .attr("name", this.getName());

        if (this.getFunction() != null) {
            // The function is written only as its fully qualified class name.
            writer.attr("function", this.getFunction().getClass().getName());
        }
        writer.attr("customName", this.getCustomName());
        writer.end();
    }
}
