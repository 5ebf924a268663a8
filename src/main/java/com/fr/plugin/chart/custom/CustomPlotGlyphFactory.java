package com.fr.plugin.chart.custom;

import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.pie.VanChartPiePlotGlyph;

/**
 * How the parts of a combined chart go into its JSON.
 */
public class CustomPlotGlyphFactory {

    /**
     * @return whether the part's plot options travel with each of its series: parts not drawn
     * against the shared x and y axes carry their own
     */
    public static boolean isAddPlotOption4Series(VanChartPlotGlyph glyph) {
        // Any axis type other than RECTANGLE, null included, counts as carrying its own options.
        return glyph.getAxisPlotType() != AxisPlotType.RECTANGLE;
    }

    /**
     * @return whether the categories of the part become its series: the slices of a pie
     */
    public static boolean isToCate4Series(VanChartPlotGlyph glyph) {
        // Subclasses of VanChartPiePlotGlyph count too.
        return glyph instanceof VanChartPiePlotGlyph;
    }
}
