package com.fr.plugin.chart.custom;

import com.fr.base.chart.chartdata.ChartData;

public class CustomChartData implements ChartData {

    public boolean getChartDataMap() {
        return false;
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        return null;
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return null;
    }
}
