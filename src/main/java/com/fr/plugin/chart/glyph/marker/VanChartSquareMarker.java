/*
 * A hollow square marker: passing false makes VanChartShapeMarker outline the shape with a stroke
 * 1.5 wide.
 */
package com.fr.plugin.chart.glyph.marker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A hollow square.
 */
public class VanChartSquareMarker extends VanChartShapeMarker {

    private static final long serialVersionUID = 1L;

    public VanChartSquareMarker() {
        super(false);
    }

    @Override
    protected Shape createShape(double x, double y, double r) {
        // Each side is 2r long, so the square is centred on (x, y).
        return new Rectangle2D.Double(x - r, y - r, 2 * r, 2 * r);
    }

    @Override
    public String getMarkerType() {
        return "SquareMarker";
    }
}
