package com.fr.plugin.chart.base;

public class VanChartTools {

    public boolean isSort() {
        return false;
    }

    public boolean isExport() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public Object isHidden() {
        return null;
    }
}
