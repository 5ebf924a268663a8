package com.fr.plugin.chart.map.layer;

public class WMSLayer {

    public boolean isSelected() {
        return false;
    }

    public Object getLayer() {
        return null;
    }
}
