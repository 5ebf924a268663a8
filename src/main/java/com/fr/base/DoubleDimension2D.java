/*
 * Keeps a width and height as doubles with no range checks, so negative or NaN sizes are stored as
 * given.
 */
package com.fr.base;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * A Dimension2D with double precision.
 */
public class DoubleDimension2D extends Dimension2D implements Serializable {

    private double width;
    private double height;

    public DoubleDimension2D() {
        this(0, 0);
    }

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object o) {
        // Compares by value with any Dimension2D, so it can equal another Dimension2D type of the
        // same size. A NaN size never equals anything, not even this object, since == is false for
        // NaN.
        return o instanceof Dimension2D && ((Dimension2D) o).getWidth() == width && ((Dimension2D) o).getHeight() == height;
    }

    public int hashCode() {
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    public String toString() {
        return "[" + width + "," + height + "]";
    }
}
