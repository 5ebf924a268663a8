package com.fr.plugin.chart.vanchart;

import com.fr.chart.chartattr.Chart;

import com.fr.plugin.chart.bubble.VanChartBubblePlot;
import com.fr.plugin.chart.multilayer.VanChartMultiPiePlot;
import com.fr.plugin.chart.scatter.VanChartScatterPlot;

public class VanChart extends Chart {

    public VanChart() {
    }

    public VanChart(com.fr.chart.chartattr.Plot plot) {
        super(plot);
    }





    public void covertToTopDefinition() {
        
    }
}
