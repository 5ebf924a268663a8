package com.fr.plugin.chart.drillmap.data;

import java.util.List;
import com.fr.base.chart.chartdata.ChartData;

import com.fr.plugin.chart.map.data.VanChartMapChartData;

public class DrillMapChartData implements ChartData {

    public void setFromBottomData(boolean arg) {
        
    }

    public void addSingleLayerChartData(VanChartMapChartData arg) {
        
    }

    public boolean isFromBottomData() {
        return false;
    }

    public VanChartMapChartData getBottomChartData() {
        return null;
    }

    public List<VanChartMapChartData> getEachLayerChartDataList() {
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
