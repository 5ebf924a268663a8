package com.fr.plugin.chart;

public class AxisGlyphProviderInterface {

    public Object getXAxisGlyphList() {
        return null;
    }

    public Object getYAxisGlyphList() {
        return null;
    }
}
