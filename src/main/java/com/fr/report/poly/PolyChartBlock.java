/*
 * Holds a chart block's name and charts and reads and writes them as XML: the name goes in an
 * attribute and the charts in a ChartCollection child tag. It clones the collection separately
 * when copied.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A chart block of a poly template sheet: its name and its charts.
 */
public abstract class PolyChartBlock implements TemplateBlock {

    private String blockName;
    private BaseChartCollection chartCollection;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return false;
    }

    public BaseChartCollection getChartCollection() {
        return chartCollection;
    }

    public void setChartCollection(BaseChartCollection chartCollection) {
        this.chartCollection = chartCollection;
    }

    /**
     * The block's own tag gives the name, and the current name stays when the attribute is absent.
     * A ChartCollection child is kept only if it reads back as a BaseChartCollection; anything
     * else leaves the charts unchanged.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            blockName = reader.getAttrAsString("blockName", blockName);
        } else if ("ChartCollection".equals(reader.getTagName())) {
            Object charts = GeneralXMLTools.readXMLable(reader);
            if (charts instanceof BaseChartCollection) {
                chartCollection = (BaseChartCollection) charts;
            }
        }
    }

    /**
     * A null name writes no attribute. The charts are written only when the collection is XMLable,
     * so a null or non-XMLable collection is missing on read.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (blockName != null) {
            writer.attr("blockName", blockName);
        }
        if (chartCollection instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) chartCollection, "ChartCollection");
        }
    }

    /**
     * The clone gets its own copy of the collection only when the collection is XMLable; otherwise
     * both blocks share the same collection.
     */
    public Object clone() throws CloneNotSupportedException {
        PolyChartBlock cloned = (PolyChartBlock) super.clone();
        if (chartCollection instanceof XMLable) {
            cloned.chartCollection = (BaseChartCollection) ((XMLable) chartCollection).clone();
        }
        return cloned;
    }
}
