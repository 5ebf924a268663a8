package com.fr.plugin.chart.attr;

import com.fr.plugin.chart.attr.axis.VanChartAxis;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The default axes of new VanCharts.
 */
public class DefaultAxisHelper {

    public static final Color DEFAULT_MAIN_GRID_COLOR = new Color(0xE6E6E6);

    private DefaultAxisHelper() {
    }

    private static VanChartAxis axis() {
        // Every call builds a new axis, so the axes and lists returned are separate and callers
        // may change them.
        VanChartAxis axis = new VanChartAxis();
        axis.setMainGridColor(DEFAULT_MAIN_GRID_COLOR);
        return axis;
    }

    /**
     * @return the x axis of a scatter chart (a value axis)
     */
    public static List<VanChartAxis> createScatterXAxisList() {
        List<VanChartAxis> list = new ArrayList<VanChartAxis>();
        list.add(axis());
        return list;
    }

    /**
     * @return the y axis of a chart
     */
    public static List<VanChartAxis> createDefaultYAxisList() {
        List<VanChartAxis> list = new ArrayList<VanChartAxis>();
        VanChartAxis axis = axis();
        // The two default y axes differ only in their side: the first is on the left, the second
        // on the right.
        axis.setPosition(com.fr.chart.chartglyph.AxisGlyph.LEFT);
        list.add(axis);
        return list;
    }

    /**
     * @return a second (right) y axis
     */
    public static VanChartAxis createDefaultY2Axis() {
        VanChartAxis axis = axis();
        axis.setPosition(com.fr.chart.chartglyph.AxisGlyph.RIGHT);
        return axis;
    }
}
