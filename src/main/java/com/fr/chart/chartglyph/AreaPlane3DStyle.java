package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Color;
import java.awt.geom.GeneralPath;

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
        // Nothing is painted without a colour or a path.
        if (color == null || path == null) {
            return;
        }
        // Both tones use the same factor, 0.35, so light and dark stay balanced.
        Color top = ChartUtils.getShadeStartColor(color, SHADE);
        Color bottom = ChartUtils.getShadeEndColor(color, SHADE);
        // The gradient spans the path bounds; isXReverse decides which end gets the light tone.
        paintShape((Graphics2D) g, path, null, verticalGradient(path.getBounds2D(), isXReverse, top, bottom));
    }
}
