package com.fr.plugin.chart.map.data;

import com.fr.base.chart.chartdata.ChartData;

import java.util.List;

public class VanChartMapChartData implements ChartData {

    public void addSeries(String arg0, List<MapAreaNameValue> arg1) {
        
    }

    public List<MapAreaNameValue> getSeries(Object arg) {
        return null;
    }

    public void addSeries(Object arg0, List<MapAreaNameValue> arg1) {
        
    }

    public List<MapAreaNameValue> getSeries(String arg) {
        return null;
    }


    public List getSeriesNameList() {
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
