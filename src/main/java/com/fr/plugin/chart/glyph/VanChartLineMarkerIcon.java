package com.fr.plugin.chart.glyph;

public class VanChartLineMarkerIcon {

    public void setAlpha(float arg) {
        
    }
}
