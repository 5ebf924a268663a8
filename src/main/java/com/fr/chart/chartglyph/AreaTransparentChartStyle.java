/*
 * Paints an area path in one colour, with the fill at half the opacity of the outline. It saves
 * the graphics paint and composite, sets one composite for the fill and another for the outline,
 * then restores both.
 */
package com.fr.chart.chartglyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;

/**
 * Area style "transparent": the area half transparent with a full colour outline.
 */
public class AreaTransparentChartStyle extends ChartStyle {

    private static final long serialVersionUID = 7195212858305606779L;
    private static final float FILL_ALPHA = 0.5f;

    private Color color;
    private GeneralPath path;

    public AreaTransparentChartStyle(Color color, boolean avoidOriginDraw, GeneralPath path) {
        this.color = color;
        this.avoidOriginDraw = avoidOriginDraw;
        this.path = path;
    }

    @Override
    public void paintStyle(Graphics g) {
        if (color == null || path == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        // A negative inherited alpha counts as fully opaque; alpha 0.8 gives a fill at 0.4 and an
        // outline at 0.8.
        float a = (float) (alpha >= 0 ? alpha : 1);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a * FILL_ALPHA));
        g2d.setPaint(color);
        g2d.fill(path);
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
        // The outline uses the same paint as the fill, so it differs only in opacity.
        g2d.draw(path);
        // Restoring both keeps this style's composite and paint from leaking into later drawing.
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
