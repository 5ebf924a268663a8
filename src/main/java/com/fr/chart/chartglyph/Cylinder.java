package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A slice of a 3-D pie: a piece of a flat cylinder seen from above at an angle. The top is an
 * elliptic arc; the bottom is the same arc lower by the height; the sides join them. Angles are
 * those of Arc2D (degrees, counter-clockwise from three o'clock); on screen the lower half of
 * the ellipse (180 to 360 degrees) faces the viewer.
 */
public class Cylinder implements Serializable {

    private static final long serialVersionUID = -4163245637823466125L;
    /**
     * Each curved wall is drawn as 48 straight segments.
     */
    private static final int STEPS = 48;

    private double centerX;
    private double centerY;
    private double radiusX;
    private double radiusY;
    private double height;
    private double start;
    private double extent;
    private ColorInfo colorInfo = new ColorInfo();

    /**
     * @param centerX centre of the top ellipse
     * @param centerY centre of the top ellipse
     * @param radiusX horizontal radius
     * @param radiusY vertical radius (flattened by the view angle)
     * @param height  thickness of the pie
     * @param start   start angle in degrees
     * @param extent  extent in degrees, negative for clockwise
     */
    public Cylinder(double centerX, double centerY, double radiusX, double radiusY, double height, double start, double extent) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.height = height;
        this.start = start;
        this.extent = extent;
    }

    public double getExtent() {
        return extent;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public void setColorInfo(ColorInfo colorInfo) {
        this.colorInfo = colorInfo;
    }

    private Point2D point(double angle, double dy) {
        double rad = Math.toRadians(angle);
        // y subtracts the sine because screen y grows downward, so 90 degrees is the top of the
        // ellipse. dy moves the point down by the thickness. For example, angle 270, centerY 100,
        // radiusY 40 gives y = 140.
        return new Point2D.Double(centerX + radiusX * Math.cos(rad), centerY - radiusY * Math.sin(rad) + dy);
    }

    public Arc2D top() {
        return new Arc2D.Double(centerX - radiusX, centerY - radiusY, 2 * radiusX, 2 * radiusY, start, extent, Arc2D.PIE);
    }

    public Shape bottom() {
        // The same ellipse as the top, moved down by the thickness.
        return new Arc2D.Double(centerX - radiusX, centerY - radiusY + height, 2 * radiusX, 2 * radiusY, start, extent, Arc2D.PIE);
    }

    /**
     * The outer wall between two angles (in either order).
     */
    private GeneralPath wall(double from, double to) {
        GeneralPath path = new GeneralPath();
        Point2D p = point(from, 0);
        path.moveTo((float) p.getX(), (float) p.getY());
        for (int i = 1; i <= STEPS; i++) {
            p = point(from + (to - from) * i / STEPS, 0);
            path.lineTo((float) p.getX(), (float) p.getY());
        }
        // The top edge runs forward and the bottom edge runs back, so the path encloses the band
        // without crossing itself.
        for (int i = STEPS; i >= 0; i--) {
            p = point(from + (to - from) * i / STEPS, height);
            path.lineTo((float) p.getX(), (float) p.getY());
        }
        path.closePath();
        return path;
    }

    private double low() {
        // Holds for either sign of extent. For example, start 90 with extent -120 gives low -30
        // and high 90.
        return Math.min(start, start + extent);
    }

    private double high() {
        return Math.max(start, start + extent);
    }

    /**
     * Appends the parts of the slice's outer wall that lie in the half [halfStart, halfStart +
     * 180] (taken every turn).
     */
    private GeneralPath wallInHalf(double halfStart) {
        GeneralPath path = new GeneralPath();
        double lo = low();
        double hi = high();
        // Starts at the last half-start at or below lo so that a half beginning before the slice
        // but reaching into it is still clipped. For example, halfStart 180, lo -30, hi 90 gives
        // turn -180 and the wall from -30 to 0.
        for (double turn = Math.floor((lo - halfStart) / 360) * 360 + halfStart; turn < hi; turn += 360) {
            double a = Math.max(lo, turn);
            double b = Math.min(hi, turn + 180);
            // A slice that misses this half in a given turn adds nothing.
            if (b > a) {
                path.append(wall(a, b), false);
            }
        }
        return path;
    }

    /**
     * @return the outer wall facing the viewer
     */
    public Shape front() {
        // The 180 to 360 half lies toward the viewer.
        return wallInHalf(180);
    }

    /**
     * @return the outer wall at the back
     */
    public Shape back() {
        return wallInHalf(0);
    }

    private GeneralPath side(double angle) {
        GeneralPath path = new GeneralPath();
        Point2D edgeTop = point(angle, 0);
        Point2D edgeBottom = point(angle, height);
        // The side runs from the top centre out to the rim, down by the thickness, and back to the
        // bottom centre.
        path.moveTo((float) centerX, (float) centerY);
        path.lineTo((float) edgeTop.getX(), (float) edgeTop.getY());
        path.lineTo((float) edgeBottom.getX(), (float) edgeBottom.getY());
        path.lineTo((float) centerX, (float) (centerY + height));
        path.closePath();
        return path;
    }

    public Shape getStartSide() {
        return side(start);
    }

    public Shape getEndSide() {
        return side(start + extent);
    }

    /**
     * @return the whole slice outline: top and front wall
     */
    public Shape getShape() {
        // The back wall and the straight sides are left out because the top and front cover them.
        GeneralPath path = new GeneralPath();
        path.append(top(), false);
        path.append(front(), false);
        return path;
    }

    /**
     * @return the middle of the top edge of the slice, moved by the given offset
     */
    public Point2D topCenterPoint(Point2D offset) {
        // Uses the mid angle of the slice on the top ellipse. A null offset means no shift.
        Point2D p = point(start + extent / 2, 0);
        double dx = offset == null ? 0 : offset.getX();
        double dy = offset == null ? 0 : offset.getY();
        return new Point2D.Double(p.getX() + dx, p.getY() + dy);
    }

    /**
     * A straight side of a slice; sides further back sort first, so they are painted first.
     */
    public static class CylinderSide implements Comparable<CylinderSide> {

        public final Cylinder cylinder;
        public final boolean isStart;

        public CylinderSide(Cylinder cylinder, boolean isStart) {
            this.cylinder = cylinder;
            this.isStart = isStart;
        }

        private double depth() {
            double angle = isStart ? cylinder.start : cylinder.start + cylinder.extent;
            // Angles near 90 (the back) give about -1 and sort first. Angles near 270 (the front)
            // give about 1 and sort last.
            return -Math.sin(Math.toRadians(angle));
        }

        @Override
        public int compareTo(CylinderSide other) {
            return Double.compare(depth(), other.depth());
        }
    }
}
