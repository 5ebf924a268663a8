package com.fr.plugin.chart.glyph.marker;

import com.fr.chart.chartglyph.Marker;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A marker showing an image (its background) of a given size, centred on the point.
 */
public class CustomImageMarker extends Marker {

    private static final long serialVersionUID = 1L;

    private double width;
    private double height;

    public CustomImageMarker(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void paintMarker(Graphics2D g2d, double x, double y) {
        // The top-left corner is moved back by half the size so the image is centred. A 20×10
        // image at (100, 50) fills the area from (90, 45) to (110, 55).
        background.paint(g2d, new Rectangle2D.Double(x - width / 2, y - height / 2, width, height));
    }

    @Override
    public String getMarkerType() {
        return "CustomImageMarker";
    }
}
