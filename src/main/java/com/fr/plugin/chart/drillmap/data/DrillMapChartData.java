package com.fr.plugin.chart.drillmap.data;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.plugin.chart.map.data.VanChartMapChartData;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of a drill-down map: the data of each layer, from the top down, and whether the upper
 * layers are summed up from the bottom layer's data. The categories are the bottom layer's.
 */
public class DrillMapChartData implements ChartData {

    private boolean fromBottomData;
    /**
     * The top layer comes first and the bottom layer last, in the order the layers were added.
     */
    private final List<VanChartMapChartData> eachLayerChartDataList = new ArrayList<VanChartMapChartData>();

    public void setFromBottomData(boolean fromBottomData) {
        this.fromBottomData = fromBottomData;
    }

    public boolean isFromBottomData() {
        return fromBottomData;
    }

    public void addSingleLayerChartData(VanChartMapChartData layerData) {
        eachLayerChartDataList.add(layerData);
    }

    /**
     * @return the data of the deepest layer (null without layers)
     */
    public VanChartMapChartData getBottomChartData() {
        return eachLayerChartDataList.isEmpty() ? null : eachLayerChartDataList.get(eachLayerChartDataList.size() - 1);
    }

    public List<VanChartMapChartData> getEachLayerChartDataList() {
        return eachLayerChartDataList;
    }

    @Override
    public Object getCategoryOriginalLabel(int index) {
        // Category labels come from the bottom layer and need at least one layer. Only the count
        // falls back to 0 when there are no layers.
        return getBottomChartData().getCategoryOriginalLabel(index);
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return getBottomChartData().getCategoryPresentLabel(index);
    }

    @Override
    public int getCategoryLabelCount() {
        return getBottomChartData() == null ? 0 : getBottomChartData().getCategoryLabelCount();
    }
}
