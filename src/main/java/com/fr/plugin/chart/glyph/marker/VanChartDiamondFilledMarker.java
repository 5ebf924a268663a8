/*
 * A filled diamond marker: passing true makes VanChartShapeMarker fill the shape with the
 * background.
 */
package com.fr.plugin.chart.glyph.marker;

import java.awt.Shape;

/**
 * A filled diamond.
 */
public class VanChartDiamondFilledMarker extends VanChartShapeMarker {

    private static final long serialVersionUID = 1L;

    public VanChartDiamondFilledMarker() {
        super(true);
    }

    @Override
    protected Shape createShape(double x, double y, double r) {
        // The corners run top, right, bottom, left, each r from the centre.
        return polygon(new double[]{x, x + r, x, x - r}, new double[]{y - r, y, y + r, y});
    }

    @Override
    public String getMarkerType() {
        return "DiamondFilledMarker";
    }
}
