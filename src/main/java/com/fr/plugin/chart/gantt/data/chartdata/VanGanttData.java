package com.fr.plugin.chart.gantt.data.chartdata;

import com.fr.base.chart.chartdata.ChartData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a Gantt chart: the names of the process columns (the header), and the tasks of
 * each series by series name. The categories are the series names.
 */
public class VanGanttData implements ChartData {

    private final List<Object> headerNameList = new ArrayList<Object>();
    /**
     * The insertion order of the series names is the order of the categories.
     */
    private final Map<String, List<GanttData>> seriesMap = new LinkedHashMap<String, List<GanttData>>();

    public List<Object> getHeaderNameList() {
        return headerNameList;
    }

    public Map<String, List<GanttData>> getSeriesMap() {
        return seriesMap;
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        // The keys are copied on every call, so a lookup takes time linear in the number of
        // series. An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return new ArrayList<String>(seriesMap.keySet()).get(index);
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return getCategoryOriginalLabel(index);
    }

    @Override
    public int getCategoryLabelCount() {
        return seriesMap.size();
    }
}
