/*
 * Describes the process table of a Gantt chart: whether its width is a custom share of the chart,
 * that share as a percentage, and the cell styles for the vertical header, the horizontal header
 * and the body. VanChartGanttPlotGlyph reads these values when it builds the processes JSON. The
 * class saves itself as a GanttProcessAxis element with a GanttProcessAttr child and one wrapped
 * GanttAxisStyleAttr per style. clone copies each style rather than sharing it.
 */
package com.fr.plugin.chart.gantt.attr;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class GanttProcessAxis implements XMLable {

    public static final String XML_TAG = "GanttProcessAxis";

    //自定义比例
    private boolean customProportion = false;
    //比例
    private double proportion = 30;
    //纵向表头样式
    private GanttAxisStyleAttr verticalHeaderStyle = new GanttAxisStyleAttr(new Color(247, 247, 247), new Color(39, 139, 58), 60);
    //横向表头样式
    private GanttAxisStyleAttr horizontalHeaderStyle = new GanttAxisStyleAttr(new Color(247, 247, 247), new Color(62, 149, 176), 80);
    //主体样式
    private GanttAxisStyleAttr bodyStyle = new GanttAxisStyleAttr(new Color(160, 160, 160), new Color(201, 201, 201), 20);

    public boolean isCustomProportion() {
        return customProportion;
    }

    public void setCustomProportion(boolean customProportion) {
        this.customProportion = customProportion;
    }

    public double getProportion() {
        return proportion;
    }

    public void setProportion(double proportion) {
        this.proportion = proportion;
    }

    public GanttAxisStyleAttr getVerticalHeaderStyle() {
        return verticalHeaderStyle;
    }

    public void setVerticalHeaderStyle(GanttAxisStyleAttr verticalHeaderStyle) {
        this.verticalHeaderStyle = verticalHeaderStyle;
    }

    public GanttAxisStyleAttr getHorizontalHeaderStyle() {
        return horizontalHeaderStyle;
    }

    public void setHorizontalHeaderStyle(GanttAxisStyleAttr horizontalHeaderStyle) {
        this.horizontalHeaderStyle = horizontalHeaderStyle;
    }

    public GanttAxisStyleAttr getBodyStyle() {
        return bodyStyle;
    }

    public void setBodyStyle(GanttAxisStyleAttr bodyStyle) {
        this.bodyStyle = bodyStyle;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each style is cloned, so editing a style on the copy leaves this axis unchanged; the
        // flag and the number are plain values.
        GanttProcessAxis processAxis = new GanttProcessAxis();
        processAxis.setCustomProportion(this.isCustomProportion());
        processAxis.setProportion(this.getProportion());
        processAxis.setVerticalHeaderStyle((GanttAxisStyleAttr) this.getVerticalHeaderStyle().clone());
        processAxis.setHorizontalHeaderStyle((GanttAxisStyleAttr) this.getHorizontalHeaderStyle().clone());
        processAxis.setBodyStyle((GanttAxisStyleAttr) this.getBodyStyle().clone());
        return processAxis;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GanttProcessAxis
                && ComparatorUtils.equals(((GanttProcessAxis) o).isCustomProportion(), this.isCustomProportion())
                && ComparatorUtils.equals(((GanttProcessAxis) o).getProportion(), this.getProportion())
                && ComparatorUtils.equals(((GanttProcessAxis) o).getVerticalHeaderStyle(), this.getVerticalHeaderStyle())
                && ComparatorUtils.equals(((GanttProcessAxis) o).getHorizontalHeaderStyle(), this.getHorizontalHeaderStyle())
                && ComparatorUtils.equals(((GanttProcessAxis) o).getBodyStyle(), this.getBodyStyle());
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Handles one child element per call. When customproportion is missing from
        // GanttProcessAttr it reads as true, and a missing proportion reads as 30. A style element
        // that is absent leaves its field's default in place.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("GanttProcessAttr")) {
                setCustomProportion(reader.getAttrAsBoolean("customproportion", true));
                setProportion(reader.getAttrAsDouble("proportion", 30));
            } else if (tagName.equals("verticalheaderstyle")) {
                // GeneralXMLTools reads the wrapped object, and the cast expects a
                // GanttAxisStyleAttr, matching what writeXML stores under these tags.
                this.setVerticalHeaderStyle((GanttAxisStyleAttr) GeneralXMLTools.readXMLable(reader));
            } else if (tagName.equals("horizontalheaderstyle")) {
                this.setHorizontalHeaderStyle((GanttAxisStyleAttr) GeneralXMLTools.readXMLable(reader));
            } else if (tagName.equals("bodystyle")) {
                this.setBodyStyle((GanttAxisStyleAttr) GeneralXMLTools.readXMLable(reader));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("GanttProcessAttr")
                .attr("customproportion", this.customProportion).attr("proportion", this.proportion)
                .end();
        // These tag names must match the ones readXML checks, or the styles fall back to their
        // defaults on load.
        GeneralXMLTools.writeXMLable(writer, this.verticalHeaderStyle, "verticalheaderstyle");
        GeneralXMLTools.writeXMLable(writer, this.horizontalHeaderStyle, "horizontalheaderstyle");
        GeneralXMLTools.writeXMLable(writer, this.bodyStyle, "bodystyle");
        writer.end();
    }
}
