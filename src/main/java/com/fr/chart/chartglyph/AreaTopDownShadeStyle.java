/*
 * Paints an area path as a vertical gradient from the base colour at one end to a fully
 * transparent copy of it at the other, and outlines it in the inherited line colour. isXReverse
 * decides which end starts.
 */
package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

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
        // Keeping the RGB and zeroing only alpha makes the fade lose opacity without shifting hue.
        Color transparent = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 0);
        paintShape((Graphics2D) g, path, getLineColor(), verticalGradient(path.getBounds2D(), isXReverse, baseColor, transparent));
    }
}
