package com.fr.plugin.chart;

import com.fr.plugin.chart.axis.type.AxisPlotType;

public class AxisPlotTypeWithIndex {

    public AxisPlotTypeWithIndex(AxisPlotType arg0, int arg1) {
    }

    public AxisPlotType getAxisPlotType() {
        return null;
    }

    public Object getIndex() {
        return null;
    }
}
