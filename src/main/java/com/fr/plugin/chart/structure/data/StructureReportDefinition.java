/*
 * Builds tree-chart data from four cell or formula definitions: ID, name, value and parent ID.
 * `createChartData` evaluates each into a list and joins them by position into a
 * `StructureChartData`. Persistence writes the four definitions and the series name as string
 * attributes of an Attr element.
 */
package com.fr.plugin.chart.structure.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.chart.chartdata.ReportDataDefinition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Structure (tree) chart data from cells or formulas: node ids, names, parent ids and values.
 */
public class StructureReportDefinition extends ReportDataDefinition {

    public static final String XML_TAG = "StructureReportDefinition";

    private String seriesName;
    /**
     * Typed Object so a cell reference or formula can be held; after `readXML` each is the string
     * that was written.
     */
    private Object nodeID;
    private Object nodeName;
    private Object nodeValue;
    private Object parentID;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public Object getNodeID() {
        return nodeID;
    }

    public void setNodeID(Object nodeID) {
        this.nodeID = nodeID;
    }

    public Object getNodeName() {
        return nodeName;
    }

    public void setNodeName(Object nodeName) {
        this.nodeName = nodeName;
    }

    public Object getNodeValue() {
        return nodeValue;
    }

    public void setNodeValue(Object nodeValue) {
        this.nodeValue = nodeValue;
    }

    public Object getParentID() {
        return parentID;
    }

    public void setParentID(Object parentID) {
        this.parentID = parentID;
    }

    @Override
    public ChartData createChartData(Calculator calculator) {
        ArrayList ids = new ArrayList();
        ArrayList names = new ArrayList();
        ArrayList values = new ArrayList();
        ArrayList parents = new ArrayList();
        // Each definition is calculated, then flattened into its own list in order.
        dealFArrayInList(ids, calculateChartDataDefinition(nodeID, calculator), calculator);
        dealFArrayInList(names, calculateChartDataDefinition(nodeName, calculator), calculator);
        dealFArrayInList(values, calculateChartDataDefinition(nodeValue, calculator), calculator);
        dealFArrayInList(parents, calculateChartDataDefinition(parentID, calculator), calculator);
        StructureChartData data = new StructureChartData();
        data.setSeriesName(seriesName);
        // The ID list sets the node count. Shorter lists are filled in with fallbacks below.
        for (int i = 0; i < ids.size(); i++) {
            Object v = i < values.size() ? values.get(i) : null;
            double value;
            try {
                // A number is used as is and anything else is parsed as text. A missing value
                // becomes "null", which fails to parse, so it becomes 0. For example, "12.5" gives
                // 12.5 and "abc" gives 0.
                value = v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(String.valueOf(v));
            } catch (NumberFormatException e) {
                value = 0;
            }
            // A missing or null parent gives a null parent ID, which makes a root. A missing name
            // falls back to the ID: with IDs [1, 2] and names [A], the names are "A" and "2".
            data.addStructureData(String.valueOf(ids.get(i)),
                    i < parents.size() && parents.get(i) != null ? String.valueOf(parents.get(i)) : null,
                    String.valueOf(i < names.size() ? names.get(i) : ids.get(i)), value);
        }
        return data;
    }

    @Override
    public ChartData executeData(SuperExecutor executor, BoxCEProvider box, Calculator calculator, CalculatorKey key) {
        // The result depends only on the calculator; executor, box and key do not enter into it.
        return createChartData(calculator);
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr");
        writer.attr("seriesName", seriesName);
        // `Objects.toString` with a null default keeps an unset definition as null rather than
        // "null".
        writer.attr("nodeID", Objects.toString(nodeID, null));
        writer.attr("nodeName", Objects.toString(nodeName, null));
        writer.attr("nodeValue", Objects.toString(nodeValue, null));
        writer.attr("parentID", Objects.toString(parentID, null));
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            seriesName = reader.getAttrAsString("seriesName", null);
            // Definitions come back as strings, whatever object type they had when written.
            nodeID = reader.getAttrAsString("nodeID", null);
            nodeName = reader.getAttrAsString("nodeName", null);
            nodeValue = reader.getAttrAsString("nodeValue", null);
            parentID = reader.getAttrAsString("parentID", null);
        }
    }
}
