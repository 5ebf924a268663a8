package com.fr.chart.chartglyph;

import java.awt.Graphics;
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
}
