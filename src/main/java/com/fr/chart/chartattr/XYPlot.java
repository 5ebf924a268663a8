package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.chartdata.TopChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;

/**
 * A plot over two value axes: x at the bottom, y on the left.
 */
public abstract class XYPlot extends RectanglePlot {

    private static final long serialVersionUID = -3760367883823051216L;
    /**
     * Width given to an axis whose x values span nothing.
     */
    private static final double EMPTY_RANGE = 10;

    public XYPlot() {
        // Position 3 puts x at the bottom, 2 puts y on the left.
        setxAxis(new ValueAxis(3));
        setyAxis(new ValueAxis(2));
    }

    /**
     * Creates the x axis glyph from the x values and the y axis glyph from the y values.
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData data) {
        AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(data);
        double[] xRange = getXRange(data);
        xAxisGlyph.initMinMaxValue(xRange[0], xRange[1]);
        xAxisGlyph.setAxisType(X_AXIS);
        plotGlyph.setxAxisGlyph(xAxisGlyph);

        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(data);
        // The y minimum depends on whether the axis is logarithmic, so the glyph must exist before
        // the range is set.
        yAxisGlyph.initMinMaxValue(getMinValueFromData(data, yAxisGlyph.isLog(), ChartAxisPosition.AXIS_LEFT),
                getMaxValueFromData(data, ChartAxisPosition.AXIS_LEFT));
        yAxisGlyph.setAxisType(Y_AXIS);
        plotGlyph.setyAxisGlyph(yAxisGlyph);
    }

    /**
     * @return the smallest (at most 0) and largest x value of the data
     */
    protected double[] getXRange(ChartData data) {
        // Starting from 0 keeps 0 inside the range: x values 5..20 give 0..20, values -8..-2 give
        // -8..0.
        double min = 0;
        double max = 0;
        // Other data types leave 0..0, which becomes 0..10 below.
        if (data instanceof TopChartData) {
            TopChartData top = (TopChartData) data;
            for (int s = 0; s < top.getItemCount(); s++) {
                for (int c = 0; c < data.getCategoryLabelCount(); c++) {
                    Number x = top.getX(s, c);
                    if (x != null) {
                        min = Math.min(min, x.doubleValue());
                        max = Math.max(max, x.doubleValue());
                    }
                }
            }
        }
        // Because min <= 0 <= max, both are equal only when they stayed 0. That happens with no
        // data or all x = 0, giving 0..10.
        if (max == min) {
            max = min + EMPTY_RANGE;
        }
        return new double[]{min, max};
    }

    private static final double DEFAULT_MARKER_SIZE = 8;

    /**
     * @return the size in pixels of the point markers
     */
    protected double getMarkerSize() {
        // Subclasses override this for other marker sizes.
        return DEFAULT_MARKER_SIZE;
    }
}
