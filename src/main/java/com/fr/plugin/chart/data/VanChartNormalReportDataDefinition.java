package com.fr.plugin.chart.data;

import com.fr.chart.chartdata.NormalReportDataDefinition;

import com.fr.chart.chartdata.SeriesDefinition;

public class VanChartNormalReportDataDefinition extends NormalReportDataDefinition {

    public int getMoreCateSize() {
        return 0;
    }

    public Object getCategoryName() {
        return null;
    }

    public Object getMoreCateWithIndex(int arg) {
        return null;
    }

    public int size() {
        return 0;
    }

    public SeriesDefinition get(int arg) {
        return null;
    }
}
