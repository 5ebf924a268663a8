package com.fr.plugin.chart.attr;

import com.fr.base.background.ColorBackground;

import com.fr.plugin.chart.range.VanChartRangeLegendGlyph;

public abstract class VanChartLegend {

    public void setRoundRadius(int arg) {
        
    }

    public void setShadow(boolean arg) {
        
    }

    public void setCommonLegendAttrs(VanChartRangeLegendGlyph arg) {
        
    }

    public void setBackground(ColorBackground arg) {
        
    }

    /**
     * Reads the attributes of the legend (subclasses add theirs).
     */
    protected void readAttrXML(com.fr.stable.xml.XMLableReader reader) {
    }

    /**
     * Writes the attributes of the legend (subclasses add theirs).
     */
    protected void writeAttrXML(com.fr.stable.xml.XMLPrintWriter writer) {
    }
}
