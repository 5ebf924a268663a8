package com.fr.chart.chartglyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A decoration painted over (or instead of) a point or series shape: shading, highlights,
 * 3-D looks.
 */
public abstract class ChartStyle implements Serializable {

    private static final long serialVersionUID = 3155563123470913539L;

    /** alpha of the style; a negative value paints opaque */
    protected double alpha = -1;
    /** whether the style replaces the normal drawing of the shape */
    protected boolean avoidOriginDraw = false;

    public abstract void paintStyle(Graphics g);

    public boolean isAvoidOriginDraw() {
        return avoidOriginDraw;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    /**
     * Paints the shape at the style's alpha: fills it with each fill in turn, then outlines it
     * when an outline paint is given; the graphics get their paint and composite back.
     */
    protected void paintShape(Graphics2D g2d, Shape shape, Paint outline, Paint... fills) {
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // A negative alpha maps to 1 (opaque), otherwise it is used as given. For example, 0.4
        // lets 60% of what lies beneath show through every fill and the outline.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (alpha >= 0 ? alpha : 1)));
        // With no fills, only the outline is drawn. With no fills and a null outline, nothing is
        // drawn.
        for (Paint fill : fills) {
            g2d.setPaint(fill);
            g2d.fill(shape);
        }
        if (outline != null) {
            g2d.setPaint(outline);
            g2d.draw(shape);
        }
        // Restored so that later drawing on the same graphics does not inherit this style's paint
        // or transparency.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    /**
     * A gradient from the top of the bounds (the bottom when reversed) to the other end.
     */
    protected static GradientPaint verticalGradient(Rectangle2D b, boolean reverse, Color start, Color end) {
        // Both ends share the left x, so the gradient runs straight up or down. Reversing swaps
        // which edge gets the start colour.
        float y1 = (float) (reverse ? b.getMaxY() : b.getY());
        float y2 = (float) (reverse ? b.getY() : b.getMaxY());
        return new GradientPaint((float) b.getX(), y1, start, (float) b.getX(), y2, end);
    }
}
