package com.fr.plugin.chart.custom;

import com.fr.plugin.chart.area.VanChartAreaPlot;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.column.VanChartColumnPlot;
import com.fr.plugin.chart.custom.type.CustomPlotType;
import com.fr.plugin.chart.line.VanChartLinePlot;

public class CustomPlotFactory {

    public static void axisSynchronization(VanChartCustomPlot arg) {
        
    }

    public static CustomPlotType getCustomType(VanChartPlot arg) {
        return null;
    }

    public static void dealAttrTooltipMultiSeries(VanChartColumnPlot arg) {
        
    }

    public static void dealAttrTooltipMultiSeries(VanChartLinePlot arg) {
        
    }

    public static void dealAttrTooltipMultiSeries(VanChartAreaPlot arg) {
        
    }

    public static VanChartPlot getCustomPlot(CustomPlotType arg) {
        return null;
    }
}
