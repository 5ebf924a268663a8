package com.fr.plugin.chart.structure.data;

import com.fr.base.chart.chartdata.ChartData;

import java.util.List;

public class StructureChartData implements ChartData {
    public enum Data {
    }

    public String getSeriesName() {
        return null;
    }

    public List<StructureChartData.Data> getList() {
        return null;
    }

    public void setSeriesName(String arg) {
        
    }

    public void addStructureData(String arg0, Object arg1, String arg2, int arg3) {
        
    }

    public void addStructureData(String arg0, String arg1, String arg2, int arg3) {
        
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        return null;
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return null;
    }
}
