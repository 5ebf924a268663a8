package com.fr.plugin.chart.base;

public class AttrTooltipContent {

    public Object getCategoryFormat() {
        return null;
    }

    public Object getValueFormat() {
        return null;
    }

    public Object getPercentFormat() {
        return null;
    }

    public Object getSeriesFormat() {
        return null;
    }

    public Object getChangedValueFormat() {
        return null;
    }
}
