package com.fr.plugin.chart.area;

import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;

public class VanChartAreaPlot extends VanChartRectanglePlot {

    public void setInCustom(boolean arg) {
        
    }

    public void setCustomType(String arg) {
        
    }
}
