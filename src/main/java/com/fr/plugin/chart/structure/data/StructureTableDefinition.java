/*
 * Builds tree-chart data from a data set by column names: node ID, name, value and parent ID.
 * `createChartData` finds each column's index and turns every row into one node. A column that
 * cannot be found falls back to a default. The settings and the data function's class name persist
 * as attributes of one Attr element.
 */
package com.fr.plugin.chart.structure.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.chart.chartdata.TableDataDefinition;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Structure (tree) chart data from a data set: node id, node name, parent id and node value
 * columns; rows become nodes under their parents.
 */
public class StructureTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "StructureTableDefinition";

    private String seriesName;
    private String nodeID;
    private String nodeName;
    private String nodeValue;
    private String parentID;
    /**
     * Persisted as its class name under the "function" attribute and read back from the same Attr
     * element.
     */
    private DataFunction dataFunction;

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeValue() {
        return nodeValue;
    }

    public void setNodeValue(String nodeValue) {
        this.nodeValue = nodeValue;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public DataFunction getDataFunction() {
        return dataFunction;
    }

    public void setDataFunction(DataFunction dataFunction) {
        this.dataFunction = dataFunction;
    }

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        StructureChartData data = new StructureChartData();
        data.setSeriesName(seriesName);
        try {
            // An index of -1 means the column was not found; each use below checks for it.
            int id = DataCoreUtils.getColumnIndexByName(dataModel, nodeID);
            int name = DataCoreUtils.getColumnIndexByName(dataModel, nodeName);
            int value = DataCoreUtils.getColumnIndexByName(dataModel, nodeValue);
            int parent = DataCoreUtils.getColumnIndexByName(dataModel, parentID);
            for (int row = 0; row < dataModel.getRowCount(); row++) {
                // Without an ID column, the row index serves as the ID: row 0 gets "0".
                String idText = id == -1 ? String.valueOf(row) : String.valueOf(dataModel.getValueAt(row, id));
                // Without a name column, the node is named by its ID text.
                Object nameValue = name == -1 ? idText : dataModel.getValueAt(row, name);
                // Without a parent column, or with a null parent cell, the parent is null and the
                // row becomes a root.
                String parentText = parent == -1 || dataModel.getValueAt(row, parent) == null ? null : String.valueOf(dataModel.getValueAt(row, parent));
                Object v = value == -1 ? null : dataModel.getValueAt(row, value);
                data.addStructureData(idText, parentText, String.valueOf(nameValue), v == null ? 0 : toDouble(v));
            }
        } catch (TableDataException e) {
            // A `TableDataException` stops the loop; rows already added stay, and the partial data
            // is still returned.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return data;
    }

    /**
     * Numbers convert directly and other values are parsed as text. For example, "3.5" gives 3.5
     * and "n/a" gives 0.
     */
    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr");
        writer.attr("seriesName", seriesName);
        writer.attr("nodeID", nodeID);
        writer.attr("nodeName", nodeName);
        writer.attr("nodeValue", nodeValue);
        writer.attr("parentID", parentID);
        // The function attribute is written only when a function is set.
        if (dataFunction != null) {
            writer.attr("function", dataFunction.getClass().getName());
        }
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            seriesName = reader.getAttrAsString("seriesName", null);
            nodeID = reader.getAttrAsString("nodeID", null);
            nodeName = reader.getAttrAsString("nodeName", null);
            nodeValue = reader.getAttrAsString("nodeValue", null);
            parentID = reader.getAttrAsString("parentID", null);
            try {
                // The data function is read from the same Attr element. A failure is logged, and
                // the fields read above are kept.
                dataFunction = DataCoreXmlUtils.readXMLDataFunction(reader);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }
}
