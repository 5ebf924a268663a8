package com.fr.plugin.chart;

import com.fr.plugin.chart.axis.type.AxisPlotType;

/**
 * The kind of own axes a part of a combined chart has, and which axes of that kind are its.
 */
public class AxisPlotTypeWithIndex {

    private final AxisPlotType axisPlotType;
    private final int index;

    /**
     * Both fields are final, so the pair never changes once built. The index is kept as given and
     * is not checked.
     */
    public AxisPlotTypeWithIndex(AxisPlotType axisPlotType, int index) {
        this.axisPlotType = axisPlotType;
        this.index = index;
    }

    public AxisPlotType getAxisPlotType() {
        return axisPlotType;
    }

    public int getIndex() {
        return index;
    }
}
