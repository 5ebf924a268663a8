package com.fr.base.headerfooter;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * A header or footer element placed at a point, ready to paint.
 */
public abstract class HFPaintable {

    private Point2D paintLocation = new Point2D.Double(0, 0);

    public abstract HFElement getHFElement();

    public Point2D getPaintLocation() {
        return paintLocation;
    }

    public void setPaintLocation(Point2D paintLocation) {
        this.paintLocation = paintLocation;
    }

    public abstract void paint(Graphics2D g, int resolution);
}
