package com.fr.chart.chartglyph;

import java.awt.Color;

/**
 * A style that shades a shape from its top to its bottom.
 */
public abstract class TopDownShadeChart extends ChartStyle {

    private static final long serialVersionUID = 2851633521327917092L;

    protected Color baseColor;

    /**
     * @return the colour of the outline, a darker tone of the base colour
     */
    public Color getLineColor() {
        // A null base colour gives null for all three colours. The outline and the end colour are
        // the same darker tone.
        return baseColor == null ? null : baseColor.darker();
    }

    /**
     * @return the colour at the top of the gradient (the base colour lightened)
     */
    public Color getStartColor() {
        return baseColor == null ? null : baseColor.brighter();
    }

    /**
     * @return the colour at the bottom of the gradient (the base colour darkened)
     */
    public Color getEndColor() {
        return baseColor == null ? null : baseColor.darker();
    }
}
