package com.fr.plugin.chart.gantt.data.chartdata;

import com.fr.base.chart.chartdata.ChartData;

import java.util.List;
import java.util.Map;

public class VanGanttData implements ChartData {

    public List<Object> getHeaderNameList() {
        return null;
    }

    public Map<String, List<GanttData>> getSeriesMap() {
        return null;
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
