package com.fr.plugin.chart.base;

public class AttrMarkerAlpha {

    public Object getAlpha() {
        return null;
    }
}
