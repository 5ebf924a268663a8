/*
 * Paints an area path in one colour with a lighter band shining down from its top edge, or up from
 * the bottom edge when isXReverse is set. The band is a vertical gradient that blends from a
 * brightened colour into the plain colour over part of the area's height. Drawing is left to the
 * inherited paintShape.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Area style "highlight": the area in its colour, with a light band shining along its top.
 */
public class AreaHighLightChartStyle extends ChartStyle {

    private static final long serialVersionUID = -1850616104000779302L;
    /**
     * LIGHTER is passed to ChartUtils.brighterWithFactor; BAND is the share of the bounds' height
     * the gradient spans.
     */
    private static final double LIGHTER = 0.5;
    private static final double BAND = 0.35;

    private Color color;
    private GeneralPath path;
    private boolean isXReverse;

    public AreaHighLightChartStyle(Color color, boolean avoidOriginDraw, GeneralPath path, boolean isXReverse) {
        this.color = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.path = path;
        this.isXReverse = isXReverse;
    }

    @Override
    public void paintStyle(Graphics g) {
        if (color == null || path == null) {
            return;
        }
        Rectangle2D b = path.getBounds2D();
        Color light = ChartUtils.brighterWithFactor(color, LIGHTER);
        // With bounds at y 100 and height 200, the light colour sits at 100 and full colour at
        // 170; past that the acyclic gradient holds the plain colour.
        double bandEnd = isXReverse ? b.getMaxY() - b.getHeight() * BAND : b.getY() + b.getHeight() * BAND;
        float y1 = (float) (isXReverse ? b.getMaxY() : b.getY());
        GradientPaint band = new GradientPaint((float) b.getX(), y1, light, (float) b.getX(), (float) bandEnd, color);
        paintShape((Graphics2D) g, path, null, color, band);
    }
}
