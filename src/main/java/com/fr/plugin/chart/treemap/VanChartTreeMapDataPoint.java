package com.fr.plugin.chart.treemap;

import com.fr.plugin.chart.multilayer.VanChartMultiPieDataPoint;

/**
 * A node of a tree map: a multi-level pie node that also has its rectangle (x, y, dx, dy) and its
 * share of the area.
 */
public class VanChartTreeMapDataPoint extends VanChartMultiPieDataPoint {

    /**
     * The rectangle spans dx and dy from (x, y). All five values are 0 until set.
     */
    private double x;
    private double y;
    private double dx;
    private double dy;
    private double area;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getDx() {
        return dx;
    }

    public void setDx(double dx) {
        this.dx = dx;
    }

    public double getDy() {
        return dy;
    }

    public void setDy(double dy) {
        this.dy = dy;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    /**
     * false until set.
     */
    private boolean centerLabel;

    public boolean isCenterLabel() {
        return centerLabel;
    }

    public void setCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
    }
}
