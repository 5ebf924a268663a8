package com.fr.plugin.chart.attr.axis;

import com.fr.chart.chartattr.Axis;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.plugin.chart.type.AxisTickLineType;

public class VanChartAxis extends Axis {


    public void setMainTickLine(AxisTickLineType arg) {
        
    }





    @Override
    public com.fr.chart.chartglyph.AxisGlyph createAxisGlyph(com.fr.base.chart.chartdata.ChartData data) {
        com.fr.chart.chartglyph.ValueAxisGlyph glyph = new com.fr.chart.chartglyph.ValueAxisGlyph();
        initAxisGlyph(glyph);
        return glyph;
    }
}
