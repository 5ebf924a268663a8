package com.fr.plugin.chart.vanchart;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.plugin.chart.bubble.VanChartBubblePlot;
import com.fr.plugin.chart.multilayer.VanChartMultiPiePlot;
import com.fr.plugin.chart.scatter.VanChartScatterPlot;

public abstract class AbstractIndependentVanChartProvider {

    public Chart[] getChartTypes() {
        return null;
    }

    public static void createDefaultPlotStyleAttr(VanChartBubblePlot arg) {
        
    }

    public static void setToolsSortFalse(VanChart arg) {
        
    }

    public static void createDefaultPlotStyleAttr(VanChartScatterPlot arg) {
        
    }

    public static void createDefaultTooltipCondition(ConditionAttr arg0, VanChartScatterPlot arg1) {
        
    }

    public static void setToolsAllFalse(VanChart arg) {
        
    }

    public static void createDefaultPlotStyleAttr(VanChartMultiPiePlot arg) {
        
    }

    public static void createDefaultTooltipCondition(ConditionAttr arg0, VanChartMultiPiePlot arg1) {
        
    }

    public static void createDefaultSeriesBorderCondition(ConditionAttr arg) {
        
    }
}
