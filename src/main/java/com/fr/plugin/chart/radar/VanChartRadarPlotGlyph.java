package com.fr.plugin.chart.radar;

public class VanChartRadarPlotGlyph {

    public boolean getPosition() {
        return false;
    }

    public Object getRadarType() {
        return null;
    }
}
