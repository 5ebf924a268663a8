package com.fr.chart.chartglyph;

import java.awt.Color;

/**
 * A style that shades a shape from a light to a dark tone of its colour, for a 3-D look.
 */
public abstract class Plane3DChart extends ChartStyle {

    private static final long serialVersionUID = -6110930436521307337L;

    /**
     * Null until a subclass or caller assigns it.
     */
    protected Color color;
}
