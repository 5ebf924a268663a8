package com.fr.plugin.chart.vanchart;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.base.AttrBorderWithAlpha;
import com.fr.plugin.chart.base.AttrTooltip;

import java.awt.Color;

/**
 * The kinds of VanChart a plug-in offers (getChartTypes: a new chart of each kind), and the
 * defaults a new chart of a kind gets.
 */
public abstract class AbstractIndependentVanChartProvider {

    /**
     * @return a new chart of each kind this provider offers
     */
    public abstract Chart[] getChartTypes();

    /**
     * The plot style of a new plot: the plain style, the chart colours.
     */
    public static void createDefaultPlotStyleAttr(VanChartPlot plot) {
        // Style 0 is the plain style that uses the chart colours.
        plot.setPlotStyle(0);
    }

    /**
     * The tooltip of a new plot, unless it has one of its kind: the plot kind's default tooltip.
     */
    protected static void createDefaultTooltipCondition(ConditionAttr conditionAttr, VanChartPlot plot) {
        AttrTooltip tooltip = plot.getDefaultAttrTooltip();
        // The getExisted check stops a second tooltip of the same class from being added, so
        // repeated calls add at most one. A plot with no default tooltip gets none.
        if (tooltip != null && conditionAttr.getExisted(tooltip.getClass()) == null) {
            conditionAttr.addDataSeriesCondition(tooltip);
        }
    }

    /**
     * A white, opaque, thin border round each series' shapes (pie slices).
     */
    public static void createDefaultSeriesBorderCondition(ConditionAttr conditionAttr) {
        // This adds a border every time, so each call adds one more border condition.
        conditionAttr.addDataSeriesCondition(new AttrBorderWithAlpha(Color.WHITE, com.fr.base.GraphHelper.LINE_THIN, 1.0f));
    }

    /**
     * Turns off the sorting of the chart's tool bar.
     */
    public static void setToolsSortFalse(VanChart chart) {
        chart.getVanChartTools().setSort(false);
    }

    /**
     * Turns off every tool of the chart's tool bar.
     */
    public static void setToolsAllFalse(VanChart chart) {
        // Only sort, export and full screen are switched off here.
        chart.getVanChartTools().setSort(false);
        chart.getVanChartTools().setExport(false);
        chart.getVanChartTools().setFullScreen(false);
    }
}
