/*
 * Paints a 3D pie from a list of Cylinder slices, drawing the whole pie one face at a time in a
 * fixed back-to-front order: bottoms, backs, sorted side walls, fronts, then tops. Each later face
 * covers the earlier ones, so the order gives the depth effect. The cylinder list is the only
 * drawing state, filled through addCylinder and emptied through clearCylinder. Darker faces are
 * made by briefly changing the color held in each slice's ColorInfo and then setting it back.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.batik.ext.awt.RadialGradientPaint;

/**
 * 3D饼图--实体修饰.
 *
 */
public class Pie3D extends SpecialGlyph implements Object3D {

    private static final long serialVersionUID = 4123668892673753116L;
    private Projection projection = new Projection();
    /**
     * Holds Cylinder objects only, since getCylinder casts each element to Cylinder.
     */
    private List cylinderList = new ArrayList();

    /**
     * <p/>
     * Draw this cylinder's in the bottom.
     *
     * @param g2d 画布
     */
    private void drawBottom(Graphics2D g2d) {
        for (int i = 0; i < this.getCylinderCount(); i++) {
            Cylinder cylinder = this.getCylinder(i);
            if (cylinder.getExtent() != 0) {
                ColorInfo colorInfo = cylinder.getColorInfo();
                Color seriesColor = colorInfo.getSeriesAttrColor().getSeriesColor();
                if (seriesColor != null) {
                    // Darkening twice shades the hidden bottom face; the shared series color is
                    // changed only for this paint call.
                    colorInfo.getSeriesAttrColor().setSeriesColor(seriesColor.darker().darker());
                }
                colorInfo.paint(g2d, cylinder.bottom());
                // Puts back the saved color, even when it was null, so later faces and other users
                // of this ColorInfo see the original.
                colorInfo.getSeriesAttrColor().setSeriesColor(seriesColor);
            }
        }
    }

    /**
     * <p/>
     * Draw the cylinders on the back.
     *
     * @param g2d 画布
     */
    private void drawBack(Graphics2D g2d) {
        for (int i = 0; i < this.getCylinderCount(); i++) {
            Cylinder cylinder = this.getCylinder(i);
            if (cylinder.getExtent() != 0) {
                ColorInfo colorInfo = cylinder.getColorInfo();
                Color seriesColor = colorInfo.getSeriesAttrColor().getSeriesColor();
                if (seriesColor != null) {
                    colorInfo.getSeriesAttrColor().setSeriesColor(seriesColor.darker().darker());
                }
                colorInfo.paint(g2d, cylinder.back());
                colorInfo.getSeriesAttrColor().setSeriesColor(seriesColor);
            }
        }
    }

    /**
     * Draw the "side" surface.
     */
    private void drawSide(Graphics2D g2d, Cylinder.CylinderSide[] cylinderSides) {
        // The sides arrive already sorted by sortCylinderSide, so walls painted later cover
        // earlier ones.
        for (int i = 0; i < cylinderSides.length; i++) {
            Cylinder cylinder = cylinderSides[i].cylinder;
            if (cylinder.getExtent() != 0) {
                ColorInfo colorInfo = cylinder.getColorInfo();
                Color seriesColor = colorInfo.getSeriesAttrColor().getSeriesColor();
                if (seriesColor != null) {
                    colorInfo.getSeriesAttrColor().setSeriesColor(seriesColor.darker().darker());
                }
                // isStart picks which of the slice's two flat walls to paint.
                if (cylinderSides[i].isStart) {
                    colorInfo.paint(g2d, cylinder.getStartSide());
                } else {
                    colorInfo.paint(g2d, cylinder.getEndSide());
                }
                colorInfo.getSeriesAttrColor().setSeriesColor(seriesColor);
            }
        }
    }


    private Cylinder.CylinderSide[] sortCylinderSide() {
        // Each cylinder gives two entries, its start wall at index 2i and its end wall at 2i+1.
        Cylinder.CylinderSide[] css = new Cylinder.CylinderSide[this.getCylinderCount() * 2];
        for (int i = 0; i < this.getCylinderCount(); i++) {
            css[i * 2] = new Cylinder.CylinderSide(this.getCylinder(i), true);
            css[i * 2 + 1] = new Cylinder.CylinderSide(this.getCylinder(i), false);
        }
        // Sorting uses the natural ordering of CylinderSide, which decides the painting order of
        // the walls.
        Arrays.sort(css);
        return css;
    }

    /**
     * <p/>
     * Draw the front of the cylinders.
     *
     * @param g2d 画布
     */
    private void drawPositive(Graphics2D g2d) {
        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cylinder = getCylinder(i);
            if (cylinder.getExtent() != 0) {
                Color seriesColor = cylinder.getColorInfo().getSeriesAttrColor().getSeriesColor();

                if (seriesColor != null) {
                    Paint p = g2d.getPaint();
                    // The front uses an adjusted shade of the series color rather than
                    // ColorInfo.paint, and the previous paint is restored straight after.
                    g2d.setPaint(ChartUtils.getColorFromBaseColor(seriesColor,
                            0.0, 0.1, -0.1));
                    g2d.fill(cylinder.front());
                    g2d.setPaint(p);
                }
            }
        }
    }

    /**
     * <p/>
     * Draw the cylinders on the top.
     *
     * @param g2d 画布
     */
    private void drawTop(Graphics2D g2d) {
        Paint original_paint = g2d.getPaint();
        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cylinder = getCylinder(i);
            if (cylinder.getExtent() != 0) {
                Color seriesColor = cylinder.getColorInfo().getSeriesAttrColor().getSeriesColor();

                if (seriesColor != null) {
                    Arc2D arc = cylinder.top();
                    double w = arc.getWidth();
                    double h = arc.getHeight();
                    // Since radius is w / 2, scaleX always works out to 1 and scaleY to h / w; for
                    // a 200 by 80 top, scaleY is 0.4.
                    double radius = arc.getWidth() / 2;
                    //先将画布缩小到与饼图高度一致
                    double scaleX = (w / 2) / radius;
                    double scaleY = (h / 2) / radius;
                    // Squashing the canvas lets the top be drawn as a true circle with a round
                    // radial gradient, which the scale then turns into the flat ellipse.
                    g2d.scale(scaleX, scaleY);
                    Color bgColor = ChartUtils.getColorFromBaseColor(seriesColor,
                            0.0, -0.2, .25);
                    float[] dist = {.0f, 1.0f};
                    Color[] colors = {bgColor, seriesColor};
                    // A radius this small cannot carry a gradient, so the slice's top is not
                    // painted.
                    if((float)radius < Float.MIN_VALUE) {
                        continue;
                    }
                    // The center is divided by the scale factors because it is given in the scaled
                    // space; for a center y of 100 and scaleY 0.4, the gradient center is 250.
                    g2d.setPaint(new RadialGradientPaint((float) (arc.getCenterX() / scaleX),
                            (float) (arc.getCenterY() / scaleY),
                            (float) radius,
                            dist,
                            colors));
                    // Drawn as a w by w circle in scaled space, it shows as w by h on screen.
                    g2d.fill(new Arc2D.Double(arc.getX() / scaleX,
                            arc.getY() / scaleY,
                            w,
                            w,
                            arc.getAngleStart(), arc.getAngleExtent(), arc.getArcType()));
                    //恢复缩小时的倍率
                    g2d.scale(1 / scaleX, 1 / scaleY);
                }
            }
        }
        // Restored once after the loop, because each gradient paint replaces the one before it.
        g2d.setPaint(original_paint);
    }

    @Override
    public void draw(Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        // Faces that are further back are painted first so nearer faces cover them.
        this.drawBottom(g2d);
        this.drawBack(g2d);

        this.drawSide(g2d, this.sortCylinderSide());

        this.drawPositive(g2d);
        this.drawTop(g2d);
    }

    public void drawWithoutSide(Graphics g, int index) {
        Graphics2D g2d = (Graphics2D) g;
        Composite original = g2d.getComposite();

        // The first slice's alpha is used for the whole pie; an empty pie stays fully opaque.
        float alpha = 1f;
        if (getCylinderCount() > 0) {
            alpha = this.getCylinder(0).getColorInfo().getSeriesAttrAlpha().getAlpha();
        }
        //新画笔不能小于0
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha >= 0 ? alpha : 1f));

        // Only the front and top are drawn here, with no bottom, back or side walls.
        this.drawPositive(g2d);

        this.drawTop(g2d);

        // Gives the caller back its own composite so later drawing is not made translucent.
        g2d.setComposite(original);


    }

    /**
     * Returns the shape.
     *
     * @return The shape.
     */
    @Override
    public Shape getShape() {
        GeneralPath gp = new GeneralPath();
        for (int i = 0; i < getCylinderCount(); i++) {
            Cylinder cylinder = this.getCylinder(i);
            // Passing false keeps each slice's outline as its own piece instead of joining it to
            // the previous one.
            gp.append(cylinder.getShape(), false);
        }

        return gp;
    }

    /**
     * Adds a cylinder.
     *
     * @param cylinder Cylinder to be added
     */
    public void addCylinder(Cylinder cylinder) {
        this.cylinderList.add(cylinder);
    }

    /**
     * Returns the ith cylinder.
     *
     * @param index The index.
     * @return The ith cylinder.
     */
    public Cylinder getCylinder(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getCylinderCount() - 1, since
        // the list is an ArrayList.
        return (Cylinder) this.cylinderList.get(index);
    }


    /**
     * Returns numbers of cylinders.
     *
     * @return The number of cylinders.
     */
    public int getCylinderCount() {
        return this.cylinderList.size();
    }


    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * Clear all calinders
     */
    public void clearCylinder() {
        this.cylinderList.clear();
    }

    /**
     * equals
     *
     * @param t 比较对象
     * @return boolean 是否相等
     */
    @Override
    public boolean equals(Object t) {
        if (!(t instanceof Pie3D)) {
            return false;
        }
        Pie3D pi3d = (Pie3D) t;
        if (!ComparatorUtils.equals(pi3d.getProjection(), this.getProjection())) {
            return false;
        }
        if (pi3d.getCylinderCount() != this.getCylinderCount()) {
            return false;
        }
        for (int i = 0; i < pi3d.getCylinderCount(); i++) {
            // Only slots where the other pie's cylinder is non-null are compared; a null there
            // counts as a match.
            if (pi3d.getCylinder(i) != null && (!ComparatorUtils.equals(pi3d.getCylinder(i), this.getCylinder(i)))) {
                return false;
            }
        }

        return true;
    }


    public Point2D topCenterPoint(Point2D p) {
        // Uses the first slice only, so it throws IndexOutOfBoundsException when the pie has no
        // cylinders.
        return getCylinder(0).topCenterPoint(p);
    }
}
