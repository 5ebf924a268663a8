package com.fr.plugin.chart.custom;

import com.fr.plugin.chart.area.VanChartAreaPlot;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.bubble.VanChartBubblePlot;
import com.fr.plugin.chart.column.VanChartColumnPlot;
import com.fr.plugin.chart.custom.type.CustomPlotType;
import com.fr.plugin.chart.line.VanChartLinePlot;
import com.fr.plugin.chart.multilayer.VanChartMultiPiePlot;
import com.fr.plugin.chart.scatter.VanChartScatterPlot;

/**
 * The parts of a combined chart: the kind of each part, a new part of a kind, and what the parts
 * share.
 */
public class CustomPlotFactory {

    /**
     * Makes the parts drawn against the shared axes use the combined chart's axes.
     */
    public static void axisSynchronization(VanChartCustomPlot customPlot) {
        // Only parts drawn on rectangle axes take the shared axes; other parts keep their own.
        for (VanChartPlot plot : customPlot.getCustomPlotList()) {
            if (plot instanceof VanChartRectanglePlot && plot.getAxisPlotType() == com.fr.plugin.chart.axis.type.AxisPlotType.RECTANGLE) {
                VanChartRectanglePlot rectanglePlot = (VanChartRectanglePlot) plot;
                // The part's lists are emptied and refilled with the same axis objects, so a later
                // change to a combined axis shows in every synchronized part.
                rectanglePlot.getXAxisList().clear();
                rectanglePlot.getXAxisList().addAll(customPlot.getXAxisList());
                rectanglePlot.getYAxisList().clear();
                rectanglePlot.getYAxisList().addAll(customPlot.getYAxisList());
            }
        }
    }

    /**
     * @return the kind of the part (null for a plot no combined chart holds)
     */
    public static CustomPlotType getCustomType(VanChartPlot plot) {
        // The first matching check wins, so order matters if one of these plot classes extends
        // another.
        if (plot instanceof VanChartColumnPlot) {
            return CustomPlotType.COLUMN;
        } else if (plot instanceof VanChartAreaPlot) {
            return CustomPlotType.AREA;
        } else if (plot instanceof VanChartBubblePlot) {
            return CustomPlotType.BUBBLE;
        } else if (plot instanceof VanChartScatterPlot) {
            return CustomPlotType.SCATTER;
        } else if (plot instanceof VanChartLinePlot) {
            return CustomPlotType.LINE;
        } else if (plot instanceof VanChartMultiPiePlot) {
            return CustomPlotType.PIE;
        }
        return null;
    }

    /**
     * Makes the part's tooltip list every series of the category pointed at.
     */
    public static void dealAttrTooltipMultiSeries(VanChartPlot plot) {
        // Parts without a tooltip attribute are left as they are.
        AttrTooltip tooltip = plot.getConditionCollection().getDefaultAttr().getExisted(AttrTooltip.class);
        if (tooltip != null) {
            tooltip.setShowMutiSeries(true);
        }
    }

    /**
     * @return a new part of the kind (null for kinds of which this tree has no plot)
     */
    public static VanChartPlot getCustomPlot(CustomPlotType type) {
        // type must not be null, since switching on null throws NullPointerException. PIE and the
        // kinds after it give null.
        switch (type) {
            case COLUMN:
                return new VanChartColumnPlot();
            case AREA:
                return new VanChartAreaPlot();
            case SCATTER:
                return new VanChartScatterPlot();
            case BUBBLE:
                return new VanChartBubblePlot();
            case LINE:
                return new VanChartLinePlot();
            default:
                return null;
        }
    }
}
