package com.fr.chart.chartglyph;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Area style "top down shade": the full colour at the top fades out towards the base.
 */
public class AreaTopDownShadeStyle extends TopDownShadeChart {

    private static final long serialVersionUID = -3211447025599102286L;

    private GeneralPath path;
    private boolean isXReverse;

    public AreaTopDownShadeStyle(Color baseColor, boolean avoidOriginDraw, GeneralPath path, boolean isXReverse) {
        this.baseColor = baseColor;
        this.avoidOriginDraw = avoidOriginDraw;
        this.path = path;
        this.isXReverse = isXReverse;
    }

    @Override
    public void paintStyle(Graphics g) {
        if (baseColor == null || path == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D b = path.getBounds2D();
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (alpha >= 0 ? alpha : 1)));
        Color transparent = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 0);
        float y1 = (float) (isXReverse ? b.getMaxY() : b.getY());
        float y2 = (float) (isXReverse ? b.getY() : b.getMaxY());
        g2d.setPaint(new GradientPaint((float) b.getX(), y1, baseColor, (float) b.getX(), y2, transparent));
        g2d.fill(path);
        g2d.setPaint(getLineColor());
        g2d.draw(path);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
