/*
 * Builds meter chart data from a table data model: the name column supplies distinct categories,
 * and for each category the value column of the first row whose name cell equals it supplies its
 * value. When the name column is not found, the name string itself becomes the single category.
 * Three protected hooks, getColumnIndex, dealNameList and changePresentName, let subclasses change
 * column lookup, the category list and the shown labels; writeAttr likewise lets them extend the
 * XML. Name, value and meter type round-trip through a "MeterTable201109" element and appear in
 * the JSON data config.
 */
package com.fr.chart.chartdata;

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
import java.util.List;

public class MeterTableDefinition extends TableDataDefinition {
    private static final long serialVersionUID = -7755647424945479497L;

    public static final String XML_TAG = "MeterTableDefinition";

    /**
     * Defaults to 1 on construction, whereas readXML uses 0 when the attribute is missing.
     */
    private int meterType = 1;

    private String name = null;
    private String value = null;

    public MeterTableDefinition() {

    }

    public ChartData createChartData(DataModel dm, DataProcessor model) {
        List categories = new ArrayList();
        List values = new ArrayList();
        try {
            int cindex = getColumnIndex(dm);
            if (cindex != -1) {
                // Categories are the distinct values of the name column as returned by the data
                // processor.
                categories.addAll(Arrays.asList(model.getDistinctValues(dm, cindex)));
            } else {
                // Without a name column, the configured name itself becomes the one category.
                categories.add(name);
            }
            // The hook runs before matching, so the adjusted category list decides which values
            // are looked up.
            categories = dealNameList(categories);

            // The value column is resolved once and reused for every category.
            int vindex = DataCoreUtils.getColumnIndexByName(dm, value);
            for (int i = 0; i < categories.size(); i++) {
                Object cate = categories.get(i);
                int rcount = dm.getRowCount();
                for (int j = 0; j < rcount; j++) {
                    // Only the first matching row counts. Example: rows (A,5), (A,7), (B,2) give
                    // categories [A,B] and values [5,2]; a category with no matching row adds no
                    // value, so later values shift to earlier indices.
                    if (ComparatorUtils.equals(cate, dm.getValueAt(j, cindex))) {
                        values.add(dm.getValueAt(j, vindex));
                        break;
                    }
                }
            }

            // Labels are changed only after matching, so matching always uses the raw cell values.
            categories = changePresentName(categories);

            return new MeterChartData(categories.toArray(), values.toArray());
        } catch (TableDataException e) {
            // On a table error, whatever categories and values were collected so far are returned.
            return new MeterChartData(categories.toArray(), values.toArray());
        }
    }

    protected List changePresentName(List categories) {
        return categories;
    }

    protected List dealNameList(List categories) {
        return categories;
    }

    protected int getColumnIndex(DataModel dm) throws TableDataException {
        return DataCoreUtils.getColumnIndexByName(dm, name);
    }

    public JSONObject createDataConfig() throws JSONException {
        JSONObject jo = super.createDataConfig();
        jo.put("itemName", name);
        jo.put("value", value);
        return jo;
    }

    public String getDataDefinitionType() {
        return "MeterDefinition";
    }

    /**
     * set meter type.
     *
     * @param meterType meterType
     */
    public void setMeterType(int meterType) {
        this.meterType = meterType;
    }

    /**
     * get meter TYpe.
     *
     * @return meterType
     */
    public int getMeterType() {
        return this.meterType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("MeterTable201109".equals(reader.getTagName())) {
                // Missing attributes leave name and value null.
                setName(reader.getAttrAsString("name", null));
                setValue(reader.getAttrAsString("value", null));
                setMeterType(reader.getAttrAsInt("meterType", 0));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Subclasses override writeAttr rather than writeXML, so the XML_TAG wrapper stays the
        // same.
        writeAttr(writer);
        writer.end();
    }

    protected void writeAttr(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("MeterTable201109").attr("meterType", getMeterType())
                .attr("name", getName()).attr("value", getValue()).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Own fields are Strings and an int, so nothing extra is copied here.
        return super.clone();
    }

    public boolean equals(Object ob) {
        // Equal only when value, name, meter type and superclass state all match.
        return ob instanceof MeterTableDefinition &&
                ComparatorUtils.equals(this.getValue(), ((MeterTableDefinition) ob).getValue())
                && ComparatorUtils.equals(this.getName(), ((MeterTableDefinition) ob).getName())
                && ((MeterTableDefinition) ob).getMeterType() == this.getMeterType() && super.equals(ob);
    }
}
