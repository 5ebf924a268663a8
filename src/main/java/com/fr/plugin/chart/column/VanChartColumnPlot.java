package com.fr.plugin.chart.column;

import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

public class VanChartColumnPlot extends VanChartRectanglePlot {

    public void setInCustom(boolean arg) {
        
    }

    public void setCustomType(String arg) {
        
    }
}
