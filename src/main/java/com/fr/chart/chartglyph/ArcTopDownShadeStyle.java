/*
 * Fills one arc shape with a two-color shade derived from baseColor, then outlines it with the
 * inherited line color, with the inherited alpha applied to both steps. It picks a radial or a
 * linear gradient by the same rules as ArcPlane3DStyle, but places the two colors the other way
 * round. The private helpers are used only in the linear case, and the Graphics paint and
 * composite are restored at the end.
 */
package com.fr.chart.chartglyph;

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
 * 上下渐变样式
 */
public class ArcTopDownShadeStyle extends TopDownShadeChart {
    private static final double HALF = 0.5;
    private Arc2D.Double arc;
    private Shape arcShape;
    /**
     * The short constructor leaves these at 1 and 0, so the gradient radius comes from the arc's
     * own width and arcs wider than 180 degrees get the linear gradient.
     */
    private int cateCount = 1;
    private double totalRadius = 0;

    /**
     * 构造函数
     *
     * @param baseColor
     * @param arc
     * @param shape
     * @param avoidOriginDraw
     */
    public ArcTopDownShadeStyle(Color baseColor, Arc2D.Double arc, Shape shape, boolean avoidOriginDraw) {
        this.baseColor = baseColor;
        this.arc = arc;
        this.arcShape = shape;
        this.avoidOriginDraw = avoidOriginDraw;
    }

    /**
     * 用于显示环形块状图的构造函数
     *
     * @param baseColor
     * @param arc
     * @param shape
     * @param avoidOriginDraw
     * @param cateCount
     * @param totalRadius
     */
    public ArcTopDownShadeStyle(Color baseColor, Arc2D.Double arc, Shape shape, boolean avoidOriginDraw,
                                int cateCount, double totalRadius) {
        this.baseColor = baseColor;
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
        if (this.baseColor == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        double halfWidth = arc.getWidth() / 2;
        double radius = halfWidth;
        // A nonzero totalRadius replaces the half width as the gradient radius. Both centre
        // coordinates use half the width, so the bounds are treated as a square.
        if (totalRadius != 0) {
            radius = totalRadius;
        }
        double centerX = arc.getX() + halfWidth;
        double centerY = arc.getY() + halfWidth;
        Color endColor = this.getEndColor();
        Color startColor = this.getStartColor();

        // Returns before touching paint or composite when the radius is not positive as a float,
        // since the radial gradient cannot be built from it.
        if ((float) radius <= Float.MIN_VALUE) {
            return;
        }
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();

        // A negative alpha means fully opaque (1). Any other value must lie in 0..1, or
        // AlphaComposite throws.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (this.alpha >= 0 ? this.alpha : 1)));


        if (arc.getAngleExtent() <= 180 || cateCount != 1) {
            float[] fractions = new float[]{0, 1};
            // The end color is at the centre and the start color at the radius, the reverse of
            // ArcPlane3DStyle.
            Color[] colors = new Color[]{endColor, startColor};
            RadialGradientPaint rgp = new RadialGradientPaint((float) centerX, (float) centerY, (float) radius, fractions, colors);
            ((Graphics2D) g).setPaint(rgp);
            ((Graphics2D) g).fill(arcShape);
        } else {
            // 大于180
            double halfAngle = arc.getAngleStart() + arc.getAngleExtent() / 2;
            Point2D leftPoint;
            Point2D topPoint;
            // halfAngle is not wrapped, so values of 315 or more, or under 45, reach the last
            // branch. Example: start 90 and extent 270 give 225, so the third bucket pairs the
            // bottom centre with the upper arc endpoint.
            if (halfAngle >= 45 && halfAngle < 135) {
                leftPoint = this.getPointWithAngle(90);
                topPoint = this.getBottomPoint();
            } else if (halfAngle >= 135 && halfAngle < 225) {
                leftPoint = this.getPointWithAngle(180);
                topPoint = this.getRightMostPoint();
            } else if (halfAngle >= 225 && halfAngle < 315) {
                leftPoint = this.getPointWithAngle(270);
                topPoint = this.getTopPoint();
            } else {
                leftPoint = this.getPointWithAngle(360);
                topPoint = this.getLeftMostPoint();
            }

            // The start color is at the ellipse point and the end color at the arc endpoint.
            GradientPaint gp = new GradientPaint(leftPoint, startColor, topPoint, endColor);

            ((Graphics2D) g).setPaint(gp);
            ((Graphics2D) g).fill(arcShape);
        }
        // The outline is drawn after the fill and under the same composite, so it sits on top of
        // the gradient and is faded by the same alpha.
        g2d.setPaint(getLineColor());
        g2d.draw(arcShape);

        // Restoring both keeps later drawing on the same Graphics free of this gradient and
        // opacity.
        g2d.setPaint(oldPaint);
        g2d.setComposite(oldComposite);
    }

    // 从圆心到边的点
    private Point2D getPointWithAngle(double angle) {
        // The angle is negated because Arc2D angles turn counterclockwise while screen y grows
        // downward. For angle 270, cos is 0 and sin is 1, giving the horizontal centre on the
        // bottom edge.
        double a = Math.toRadians(-angle);
        double x = this.arc.getX() + (Math.cos(a) * HALF + HALF) * this.arc.getWidth();
        double y = this.arc.getY() + (Math.sin(a) * HALF + HALF) * this.arc.getHeight();
        return new Point2D.Double(x, y);
    }

    // 圆弧起点和终点中靠下的一个
    private Point2D getBottomPoint() {
        Point2D leftPoint = this.arc.getStartPoint();
        Point2D rightPoint = this.arc.getEndPoint();
        // On equal y the end point is returned.
        return leftPoint.getY() > rightPoint.getY() ? leftPoint : rightPoint;
    }

    // 圆弧起点和终点中靠左的一个
    private Point2D getLeftMostPoint() {
        Point2D leftPoint = this.arc.getStartPoint();
        Point2D rightPoint = this.arc.getEndPoint();
        // On equal x the start point is returned.
        return leftPoint.getX() > rightPoint.getX() ? rightPoint : leftPoint;
    }

    // 圆弧起点和终点中靠上的一个
    private Point2D getTopPoint() {
        Point2D leftPoint = this.arc.getStartPoint();
        Point2D rightPoint = this.arc.getEndPoint();
        // On equal y the start point is returned.
        return leftPoint.getY() > rightPoint.getY() ? rightPoint : leftPoint;
    }

    // 圆弧起点和终点中靠右的一个
    private Point2D getRightMostPoint() {
        Point2D leftPoint = this.arc.getStartPoint();
        Point2D rightPoint = this.arc.getEndPoint();
        // On equal x the end point is returned.
        return leftPoint.getX() > rightPoint.getX() ? leftPoint : rightPoint;
    }
}
