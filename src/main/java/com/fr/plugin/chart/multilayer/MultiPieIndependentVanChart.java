/*
 * Supplies the single chart type for the multi-level pie. It builds a VanChart around a
 * VanChartMultiPiePlot that has rotation enabled, the default style, tooltip and series-border
 * conditions, and all tools switched off.
 */
package com.fr.plugin.chart.multilayer;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.plugin.chart.vanchart.AbstractIndependentVanChartProvider;
import com.fr.plugin.chart.vanchart.VanChart;

public class MultiPieIndependentVanChart extends AbstractIndependentVanChartProvider {
    
    /**
     * Built once when the class loads, so getChartTypes hands out this same array, holding the
     * same Chart instance, on every call.
     */
    public static Chart[] MultilayerVanChartTypes = initMultilayerCharts();

    @Override
    public Chart[] getChartTypes() {
        return MultilayerVanChartTypes;
    }
    
    private static Chart[] initMultilayerCharts() {
        Chart[] charts = new Chart[1];
        charts[0] = createVanChartMultilayer();
        return charts;
    }
    
    public static Chart createVanChartMultilayer() {
        VanChartMultiPiePlot plot = new VanChartMultiPiePlot();
        plot.setSupportRotation(true);
        createDefaultCondition(plot);
        VanChart vanChart = new VanChart(plot);
        setToolsAllFalse(vanChart);
        return vanChart;
    }
    
    /**
     * The plot style is set up before the default condition attribute is fetched and given its
     * tooltip and series-border settings.
     */
    private static void createDefaultCondition(VanChartMultiPiePlot pie) {
        createDefaultPlotStyleAttr(pie);
        ConditionAttr conditionAttr = pie.getConditionCollection().getDefaultAttr();
        createDefaultTooltipCondition(conditionAttr, pie);
        createDefaultSeriesBorderCondition(conditionAttr);
    }
}
