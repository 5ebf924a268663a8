package com.fr.plugin.chart.scatter.attr;

public class ScatterAttrTooltipContent {

    public Object getXFormat() {
        return null;
    }

    public Object getYFormat() {
        return null;
    }

    public Object getSizeFormat() {
        return null;
    }

    public Object getSeriesFormat() {
        return null;
    }

    public Object getChangeSizeFormat() {
        return null;
    }
}
