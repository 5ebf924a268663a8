/*
 * Holds the map data of three layers and answers the chart's category questions from the area
 * layer alone, so points and flow lines add no categories. Each layer starts as empty data and its
 * setter turns null into empty data, so no field is ever null and every getter can delegate
 * without a check.
 */
package com.fr.plugin.chart.map.data;

import com.fr.base.chart.chartdata.ChartData;

import java.util.List;

/**
 * The data of a map of several layers: its areas, its points and its flow lines, each the data of
 * a map layer (an absent layer has no series). The categories are those of the areas.
 */
public class VanChartCustomMapChartData implements ChartData {

    /**
     * With two area series, one on areas X and Y and one on Y and Z, the categories are X, Y and
     * Z, and getCategoryLabelCount gives 3; each category call rebuilds that list from the series.
     */
    private VanChartMapChartData areaMapChartData = new VanChartMapChartData();
    private VanChartMapChartData pointMapChartData = new VanChartMapChartData();
    private VanChartMapChartData lineMapChartData = new VanChartMapChartData();

    private static VanChartMapChartData orEmpty(VanChartMapChartData data) {
        return data == null ? new VanChartMapChartData() : data;
    }

    public void setAreaMapChartData(VanChartMapChartData areaMapChartData) {
        this.areaMapChartData = orEmpty(areaMapChartData);
    }

    public void setPointMapCartData(VanChartMapChartData pointMapChartData) {
        this.pointMapChartData = orEmpty(pointMapChartData);
    }

    public void setLineMapChartData(VanChartMapChartData lineMapChartData) {
        this.lineMapChartData = orEmpty(lineMapChartData);
    }

    public List getAreaSeriesNameList() {
        return areaMapChartData.getSeriesNameList();
    }

    public List getPointSeriesNameList() {
        return pointMapChartData.getSeriesNameList();
    }

    public List getLineSeriesNameList() {
        return lineMapChartData.getSeriesNameList();
    }

    /**
     * Returns null for a series name the layer lacks, as VanChartMapChartData.getSeries does; an
     * absent layer is empty data, so it returns null for every name.
     */
    public List<MapAreaNameValue> getAreaSeries(Object seriesName) {
        return areaMapChartData.getSeries(seriesName);
    }

    public List<MapAreaNameValue> getPointSeries(Object seriesName) {
        return pointMapChartData.getSeries(seriesName);
    }

    public List<MapAreaNameValue> getLineSeries(Object seriesName) {
        return lineMapChartData.getSeries(seriesName);
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        return areaMapChartData.getCategoryOriginalLabel(index);
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return areaMapChartData.getCategoryPresentLabel(index);
    }

    @Override
    public int getCategoryLabelCount() {
        return areaMapChartData.getCategoryLabelCount();
    }
}
