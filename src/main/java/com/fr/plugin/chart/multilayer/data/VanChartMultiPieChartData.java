package com.fr.plugin.chart.multilayer.data;

import com.fr.data.util.function.NoneFunction;

import com.fr.base.chart.chartdata.ChartData;

public class VanChartMultiPieChartData implements ChartData {

    public VanChartNode getTree() {
        return null;
    }

    public VanChartMultiPieChartData(String arg0, String[][] arg1, NoneFunction arg2) {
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
