package com.fr.plugin.chart.custom;

import com.fr.base.chart.chartdata.ChartData;

public class CustomChartData implements ChartData {

    private final java.util.Map<com.fr.plugin.chart.custom.type.CustomPlotType, com.fr.base.chart.chartdata.ChartData> chartDataMap = new java.util.LinkedHashMap<com.fr.plugin.chart.custom.type.CustomPlotType, com.fr.base.chart.chartdata.ChartData>();

    public java.util.Map<com.fr.plugin.chart.custom.type.CustomPlotType, com.fr.base.chart.chartdata.ChartData> getChartDataMap() {
        return chartDataMap;
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        return null;
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return null;
    }

    @Override
    public int getCategoryLabelCount() {
        return 0;
    }
}
