package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * No marker.
 */
public class NullMarker extends Marker {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // a null marker leaves the point unmarked
    }

    @Override
    public boolean isNullMarker() {
        // Matches paintMarker, which draws nothing.
        return true;
    }

    @Override
    public String getMarkerType() {
        return "NullMarker";
    }
}
