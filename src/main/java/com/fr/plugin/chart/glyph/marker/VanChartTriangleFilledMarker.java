/*
 * A filled triangle marker: passing true makes VanChartShapeMarker fill the shape with the
 * background.
 */
package com.fr.plugin.chart.glyph.marker;

import java.awt.Shape;

/**
 * A filled triangle.
 */
public class VanChartTriangleFilledMarker extends VanChartShapeMarker {

    private static final long serialVersionUID = 1L;

    public VanChartTriangleFilledMarker() {
        super(true);
    }

    @Override
    protected Shape createShape(double x, double y, double r) {
        // The apex sits r above the centre, and the base lies r below it and is 2r wide.
        return polygon(new double[]{x, x + r, x - r}, new double[]{y - r, y + r, y + r});
    }

    @Override
    public String getMarkerType() {
        return "TriangleFilledMarker";
    }
}
