package com.fr.plugin.chart.attr.axis;

import com.fr.chart.chartattr.Axis;

import com.fr.plugin.chart.glyph.axis.VanChartBaseAxisGlyph;
import com.fr.plugin.chart.type.AxisTickLineType;

/**
 * An axis of a VanChart: a value axis whose glyph the browser draws from its JSON.
 */
public class VanChartAxis extends Axis {

    /**
     * Sets where the main tick lines stand (none, inside, outside or across the axis line), the
     * tick mark types in that order.
     */
    public void setMainTickLine(AxisTickLineType tickLineType) {
        // Relies on the declaration order of AxisTickLineType matching the tick mark types, so
        // reordering the enum changes the stored type. A null argument throws.
        setTickMarkType(tickLineType.ordinal());
    }

    @Override
    public com.fr.chart.chartglyph.AxisGlyph createAxisGlyph(com.fr.base.chart.chartdata.ChartData data) {
        VanChartBaseAxisGlyph glyph = new VanChartBaseAxisGlyph();
        initAxisGlyph(glyph);
        return glyph;
    }
}
