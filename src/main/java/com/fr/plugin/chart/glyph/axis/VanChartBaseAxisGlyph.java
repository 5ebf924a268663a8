package com.fr.plugin.chart.glyph.axis;

public class VanChartBaseAxisGlyph {

    public boolean isPercentage() {
        return false;
    }

    public void initMinMaxValue(int arg0, int arg1) {
        
    }

    public void initMinMaxValue(double arg0, double arg1) {
        
    }

    public Object getMinValue() {
        return null;
    }

    public Object getMaxValue() {
        return null;
    }
}
