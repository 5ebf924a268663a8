package com.fr.plugin.chart.map.data;

import com.fr.base.chart.chartdata.ChartData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data of a map layer: for each series (by name, in order) its areas or points with their
 * values. The categories are the area names of all series.
 */
public class VanChartMapChartData implements ChartData {

    /**
     * The map keeps series in the order they were added. Adding a name again replaces its list but
     * keeps its place.
     */
    private final Map<Object, List<MapAreaNameValue>> seriesMap = new LinkedHashMap<Object, List<MapAreaNameValue>>();

    /**
     * Sets the list of the areas of the series: the list itself is kept, so areas that the caller
     * adds to it afterwards belong to the series.
     */
    public void addSeries(Object seriesName, List<MapAreaNameValue> areaNameValues) {
        // A null list is stored as an empty one, so the category methods never meet a null list.
        seriesMap.put(seriesName, areaNameValues == null ? new ArrayList<MapAreaNameValue>() : areaNameValues);
    }

    /**
     * @return the areas of the series, null for a series the data does not have
     */
    public List<MapAreaNameValue> getSeries(Object seriesName) {
        return seriesMap.get(seriesName);
    }

    public List getSeriesNameList() {
        // This is a copy, so changes to it do not touch the data.
        return new ArrayList<Object>(seriesMap.keySet());
    }

    private List<Object> areaNames() {
        // Distinct area names in first-seen order: series A with [X, Y] and B with [Y, Z] give X,
        // Y, Z. Rows keyed by coordinates share one null name, which is one category. The list is
        // rebuilt on each call.
        Set<Object> names = new LinkedHashSet<Object>();
        for (List<MapAreaNameValue> list : seriesMap.values()) {
            for (MapAreaNameValue value : list) {
                names.add(value.getAreaName());
            }
        }
        return new ArrayList<Object>(names);
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        // An index outside 0 to count - 1 throws IndexOutOfBoundsException.
        return areaNames().get(index);
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return getCategoryOriginalLabel(index);
    }

    @Override
    public int getCategoryLabelCount() {
        return areaNames().size();
    }
}
