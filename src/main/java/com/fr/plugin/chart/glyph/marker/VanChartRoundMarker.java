/*
 * A hollow circle marker: passing false makes VanChartShapeMarker outline the shape with a stroke
 * 1.5 wide.
 */
package com.fr.plugin.chart.glyph.marker;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * A hollow circle.
 */
public class VanChartRoundMarker extends VanChartShapeMarker {

    private static final long serialVersionUID = 1L;

    public VanChartRoundMarker() {
        super(false);
    }

    @Override
    protected Shape createShape(double x, double y, double r) {
        // A bounding box 2r wide, starting at (x - r, y - r), centres a circle of radius r on (x,
        // y).
        return new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
    }

    @Override
    public String getMarkerType() {
        return "RoundMarker";
    }
}
