package com.fr.plugin.chart.attr;

import com.fr.chart.chartattr.Legend;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * The legend of a VanChart: a legend with rounded corners whose glyph the kind of legend makes
 * (createLegendGlyph). Its own attributes are written after the plain legend, under
 * ATTR_XML_TAG.
 */
public abstract class VanChartLegend extends Legend {

    public static final String ATTR_XML_TAG = "VanChartLegendAttr";

    private int roundRadius;

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * @return the glyph of this legend for the plot glyph (null when the legend is hidden)
     */
    public abstract VanChartLegendGlyph createLegendGlyph(PlotGlyph plotGlyph);

    /**
     * Hands the glyph what every VanChart legend has: font, position, visibility, background,
     * border, shadow and corner radius.
     */
    public void setCommonLegendAttrs(VanChartLegendGlyph glyph) {
        glyph.setFont(getFRFont());
        glyph.setGeneralInfo(this);
        glyph.setPosition(getPosition());
        glyph.setVisible(isLegendVisible());
        // The radius is passed on as stored; nothing here limits its range.
        glyph.setRoundRadius(roundRadius);
    }

    /**
     * Reads the attributes of the legend (subclasses add theirs).
     */
    protected void readAttrXML(XMLableReader reader) {
        if (reader.isChildNode() && "VanChartLegend".equals(reader.getTagName())) {
            // Only the VanChartLegend child is taken, and other nodes leave the radius unchanged.
            // A missing attribute reads as 0.
            roundRadius = reader.getAttrAsInt("roundRadius", 0);
        }
    }

    /**
     * Writes the attributes of the legend (subclasses add theirs).
     */
    protected void writeAttrXML(XMLPrintWriter writer) {
        writer.startTAG("VanChartLegend").attr("roundRadius", roundRadius).end();
    }

    /**
     * Writes the plain legend, then its VanChart attributes.
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // The plain legend is written first and the VanChart attributes after it.
        // VanChartPlot.readPlotXML expects "Legend" to be read before ATTR_XML_TAG.
        super.writeXML(writer);
        writer.startTAG(ATTR_XML_TAG);
        writeAttrXML(writer);
        writer.end();
    }

    /**
     * Reads the VanChart attributes from the element the reader stands on (ATTR_XML_TAG).
     */
    public void readAttrElement(XMLableReader reader) {
        // Reading goes through readAttrXML, so subclasses that override it read their own
        // attributes here too.
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                readAttrXML(reader);
            }
        });
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VanChartLegend && super.equals(obj) && ((VanChartLegend) obj).roundRadius == roundRadius;
    }
}
