/*
 * Combined-chart data holding one ChartData per plot kind, in insertion order; category queries go
 * to the first entry.
 */
package com.fr.plugin.chart.custom;

import com.fr.base.chart.chartdata.ChartData;

public class CustomChartData implements ChartData {

    private final java.util.Map<com.fr.plugin.chart.custom.type.CustomPlotType, com.fr.base.chart.chartdata.ChartData> chartDataMap = new java.util.LinkedHashMap<com.fr.plugin.chart.custom.type.CustomPlotType, com.fr.base.chart.chartdata.ChartData>();

    public java.util.Map<com.fr.plugin.chart.custom.type.CustomPlotType, com.fr.base.chart.chartdata.ChartData> getChartDataMap() {
        return chartDataMap;
    }

    /**
     * @return the data of the first kind of plot, whose categories the combined chart shows
     */
    private com.fr.base.chart.chartdata.ChartData first() {
        // The LinkedHashMap keeps insertion order, so "first" is the kind put in first; an empty
        // map gives null.
        return chartDataMap.isEmpty() ? null : chartDataMap.values().iterator().next();
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        // Requires a non-empty map, because first() returns null otherwise; the same holds for
        // getCategoryPresentLabel.
        return first().getCategoryOriginalLabel(index);
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return first().getCategoryPresentLabel(index);
    }

    @Override
    public int getCategoryLabelCount() {
        // Returns 0 when the map is empty.
        return first() == null ? 0 : first().getCategoryLabelCount();
    }
}
