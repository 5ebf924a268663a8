/*
 * Fills one arc shape with a two-color shade derived from color, using the inherited alpha.
 * paintStyle uses a radial gradient around the arc's bounds for arcs up to 180 degrees or when
 * cateCount is not 1. Otherwise it uses a linear gradient between a point on the bounding ellipse
 * and one arc endpoint, chosen by the arc's middle angle. The Graphics paint and composite are
 * restored before it returns.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * Arc的渐变样式
 */
public class ArcPlane3DStyle extends Plane3DChart {
    private Shape arcShape;
    private Arc2D arc;
    /**
     * The short constructor leaves these at 1 and 0, so the gradient radius comes from the arc's
     * own width and the linear case stays possible for wide arcs.
     */
    private int cateCount = 1;
    private double totalRadius = 0;

    private static final double HALF = 0.5;

    public ArcPlane3DStyle(Color color, Arc2D.Double arc, Shape shape, boolean avoidOriginDraw) {
        this.color = color;
        this.arc = arc;
        this.arcShape = shape;
        this.avoidOriginDraw = avoidOriginDraw;
    }

    /**
     * 用于显示环形块状图的构造函数
     *
     * @param color
     * @param arc
     * @param shape
     * @param avoidOriginDraw
     * @param cateCount
     * @param totalRadius
     */
    public ArcPlane3DStyle(Color color, Arc2D.Double arc, Shape shape, boolean avoidOriginDraw,
                           int cateCount, double totalRadius) {
        this.color = color;
        this.arc = arc;
        this.arcShape = shape;
        this.avoidOriginDraw = avoidOriginDraw;
        this.cateCount = cateCount;
        this.totalRadius = totalRadius;

    }

    /**
     * 样式的绘制
     *
     * @param g 画笔
     */
    @Override
    public void paintStyle(Graphics g) {
        if (this.color == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        double halfWidth = arc.getWidth() / 2;
        double radius = halfWidth;
        // A nonzero totalRadius replaces the half width as the gradient radius. Both centre
        // coordinates are offset by half the width, so the bounds are treated as a square.
        if (totalRadius != 0) {
            radius = totalRadius;
        }
        double centerX = arc.getX() + halfWidth;
        double centerY = arc.getY() + halfWidth;
        Color startColor = getStartColor();
        Color endColor = getEndColor();

        // Returns before any Graphics state is changed when the radius is zero or below as a
        // float, since a radial gradient needs a positive radius.
        if ((float) radius <= Float.MIN_VALUE) {
            return;
        }

        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();

        // A negative alpha means fully opaque (1). Any other value is used as the SRC_OVER opacity
        // and must lie in 0..1, or AlphaComposite throws.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (this.alpha >= 0 ? this.alpha : 1)));

        if (arc.getAngleExtent() <= 180 || cateCount != 1) {
            float[] fractions = new float[]{0, 1};
            Color[] colors = new Color[]{startColor, endColor};
            RadialGradientPaint rgp = new RadialGradientPaint((float) centerX, (float) centerY, (float) radius, fractions, colors);
            ((Graphics2D) g).setPaint(rgp);
            ((Graphics2D) g).fill(arcShape);
        } else {
            // 大于180
            double halfAngle = arc.getAngleStart() + arc.getAngleExtent() / 2;
            Point2D leftPoint;
            Point2D topPoint;
            // halfAngle is not wrapped into 0..360, so values of 315 or more, or under 45, fall to
            // the last branch. Example: start 0 and extent 270 give 135, so the gradient runs from
            // the left middle of the bounds to the right-most arc endpoint.
            if (halfAngle >= 45 && halfAngle < 135) {
                leftPoint = getPointWithAngle(90);
                topPoint = getBottomPoint();
            } else if (halfAngle >= 135 && halfAngle < 225) {
                leftPoint = getPointWithAngle(180);
                topPoint = getRightMostPoint();
            } else if (halfAngle >= 225 && halfAngle < 315) {
                leftPoint = getPointWithAngle(270);
                topPoint = getTopPoint();
            } else {
                leftPoint = getPointWithAngle(360);
                topPoint = getLeftMostPoint();
            }

            // The end color sits at the ellipse point and the start color at the chosen arc
            // endpoint.
            GradientPaint gp = new GradientPaint(leftPoint, endColor, topPoint, startColor);

            ((Graphics2D) g).setPaint(gp);
            ((Graphics2D) g).fill(arcShape);
        }

        // Restoring both keeps later drawing on the same Graphics from being faded or shaded.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);

    }

    // 从圆心到边的点
    private Point2D getPointWithAngle(double angle) {
        // Arc2D angles turn counterclockwise on screen while y grows downward, so the angle is
        // negated. For example, 90 gives the top centre of the bounds, 180 the left middle, 270
        // the bottom centre and 360 the right middle.
        double a = Math.toRadians(-angle);
        double x = arc.getX() + (Math.cos(a) * HALF + HALF) * arc.getWidth();
        double y = arc.getY() + (Math.sin(a) * HALF + HALF) * arc.getHeight();
        return new Point2D.Double(x, y);
    }

    /**
     * Returns the endpoint lower on screen (larger y), or the end point on a tie. The three
     * helpers below likewise pick the extreme endpoint along one axis.
     */
    private Point2D getBottomPoint() {
        Point2D leftPoint = arc.getStartPoint();
        Point2D rightPoint = arc.getEndPoint();
        return leftPoint.getY() > rightPoint.getY() ? leftPoint : rightPoint;
    }

    private Point2D getLeftMostPoint() {
        Point2D leftPoint = arc.getStartPoint();
        Point2D rightPoint = arc.getEndPoint();
        return leftPoint.getX() > rightPoint.getX() ? rightPoint : leftPoint;
    }

    private Point2D getTopPoint() {
        Point2D leftPoint = arc.getStartPoint();
        Point2D rightPoint = arc.getEndPoint();
        return leftPoint.getY() > rightPoint.getY() ? rightPoint : leftPoint;
    }

    private Point2D getRightMostPoint() {
        Point2D leftPoint = arc.getStartPoint();
        Point2D rightPoint = arc.getEndPoint();
        return leftPoint.getX() > rightPoint.getX() ? leftPoint : rightPoint;
    }

    /**
     * Both shade colors come from color with the same 0.35 factor and are computed again on each
     * paint.
     */
    private Color getStartColor() {
        return ChartUtils.getShadeStartColor(color, 0.35f);
    }

    private Color getEndColor() {
        return ChartUtils.getShadeEndColor(color, 0.35f);
    }
}
