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
}
