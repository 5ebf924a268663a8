package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Area style "3-D plane": the area is shaded from a light tone at its top to a dark tone at its
 * base (reversed when the value axis is).
 */
public class AreaPlane3DStyle extends Plane3DChart {

    private static final long serialVersionUID = 3957712096834063361L;
    private static final float SHADE = 0.35f;

    private GeneralPath path;
    private boolean isXReverse;

    public AreaPlane3DStyle(Color color, boolean avoidOriginDraw, GeneralPath path, boolean isXReverse) {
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
        Graphics2D g2d = (Graphics2D) g;
        Rectangle2D b = path.getBounds2D();
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (alpha >= 0 ? alpha : 1)));
        Color top = ChartUtils.getShadeStartColor(color, SHADE);
        Color bottom = ChartUtils.getShadeEndColor(color, SHADE);
        float y1 = (float) (isXReverse ? b.getMaxY() : b.getY());
        float y2 = (float) (isXReverse ? b.getY() : b.getMaxY());
        g2d.setPaint(new GradientPaint((float) b.getX(), y1, top, (float) b.getX(), y2, bottom));
        g2d.fill(path);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }
}
