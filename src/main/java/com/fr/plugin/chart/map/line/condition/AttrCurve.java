package com.fr.plugin.chart.map.line.condition;

public class AttrCurve {

    public Object getLineWidth() {
        return null;
    }

    public double getAlpha() {
        return 0;
    }

    public double getBending() {
        return 0;
    }
}
