package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Stock chart data from a data set: one row a category with open, high, low, close and volume
 * columns.
 */
public class StockTableDefinition extends TableDataDefinition {

    public static final String XML_TAG = "StockTableDefinition";

    private String categoryName;
    private String openName;
    private String highName;
    private String lowName;
    private String closeName;
    private String volumnName;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOpenName() {
        return openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public String getHighName() {
        return highName;
    }

    public void setHighName(String highName) {
        this.highName = highName;
    }

    public String getLowName() {
        return lowName;
    }

    public void setLowName(String lowName) {
        this.lowName = lowName;
    }

    public String getCloseName() {
        return closeName;
    }

    public void setCloseName(String closeName) {
        this.closeName = closeName;
    }

    public String getVolumnName() {
        return volumnName;
    }

    public void setVolumnName(String volumnName) {
        this.volumnName = volumnName;
    }

    /**
     * Always one entry per data row. A column name that is not found gives an array of nulls, so
     * all columns of a chart keep the same length.
     */
    static Object[] column(DataModel dataModel, String name) throws TableDataException {
        int index = DataCoreUtils.getColumnIndexByName(dataModel, name);
        Object[] values = new Object[dataModel.getRowCount()];
        if (index != -1) {
            for (int row = 0; row < values.length; row++) {
                values[row] = dataModel.getValueAt(row, index);
            }
        }
        return values;
    }

    @Override
    public ChartData createChartData(DataModel dataModel, DataProcessor processor) {
        try {
            // All six arrays have the row count, so index i across them is one candle.
            return new StockChartData(column(dataModel, categoryName), column(dataModel, openName),
                    column(dataModel, highName), column(dataModel, lowName), column(dataModel, closeName),
                    column(dataModel, volumnName));
        } catch (TableDataException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // A failed read yields null chart data instead of throwing.
            return null;
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The outer element wraps super's content and the Attr child that readXML looks for.
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.startTAG("Attr");
        writer.attr("category", categoryName);
        writer.attr("open", openName);
        writer.attr("high", highName);
        writer.attr("low", lowName);
        writer.attr("close", closeName);
        // "volumn" is the stored key. Writing and reading must use the same spelling, or saved
        // volume columns are lost.
        writer.attr("volumn", volumnName);
        writer.end();
        writer.end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // An attribute missing from Attr resets its field to null.
            categoryName = reader.getAttrAsString("category", null);
            openName = reader.getAttrAsString("open", null);
            highName = reader.getAttrAsString("high", null);
            lowName = reader.getAttrAsString("low", null);
            closeName = reader.getAttrAsString("close", null);
            volumnName = reader.getAttrAsString("volumn", null);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StockTableDefinition)) {
            return false;
        }
        StockTableDefinition other = (StockTableDefinition) obj;
        return ComparatorUtils.equals(categoryName, other.categoryName) && ComparatorUtils.equals(openName, other.openName)
                && ComparatorUtils.equals(highName, other.highName) && ComparatorUtils.equals(lowName, other.lowName)
                && ComparatorUtils.equals(closeName, other.closeName) && ComparatorUtils.equals(volumnName, other.volumnName)
                && super.equals(obj);
    }
}
