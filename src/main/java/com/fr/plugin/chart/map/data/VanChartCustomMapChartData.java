package com.fr.plugin.chart.map.data;

import com.fr.base.chart.chartdata.ChartData;

import java.util.List;

public class VanChartCustomMapChartData implements ChartData {

    public void setAreaMapChartData(VanChartMapChartData arg) {
        
    }

    public void setPointMapCartData(VanChartMapChartData arg) {
        
    }

    public void setLineMapChartData(VanChartMapChartData arg) {
        
    }

    public List getAreaSeriesNameList() {
        return null;
    }

    public List getPointSeriesNameList() {
        return null;
    }

    public List getLineSeriesNameList() {
        return null;
    }

    public List<MapAreaNameValue> getAreaSeries(Object arg) {
        return null;
    }

    public List getPointSeries(Object arg) {
        return null;
    }

    public List getLineSeries(Object arg) {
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
