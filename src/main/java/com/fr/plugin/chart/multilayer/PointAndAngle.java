package com.fr.plugin.chart.multilayer;

/**
 * A slice with an outside label and the angle of the middle of the slice, by which the labels of
 * a quarter of the pie are ordered.
 */
public class PointAndAngle {

    /**
     * Both fields are final, so a sort keyed on the angle cannot have its key change. The angle is
     * in degrees: 0 points right and angles grow counter-clockwise, as the plot glyph places
     * labels.
     */
    private final VanChartMultiPieDataPoint dataPoint;
    private final double angle;

    public PointAndAngle(VanChartMultiPieDataPoint dataPoint, double angle) {
        this.dataPoint = dataPoint;
        this.angle = angle;
    }

    public VanChartMultiPieDataPoint getDataPoint() {
        return dataPoint;
    }

    public double getAngle() {
        return angle;
    }
}
