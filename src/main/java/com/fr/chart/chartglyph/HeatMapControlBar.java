package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

/**
 * The control bar a heat map draws over its chart (ChartGlyph draws it last).
 */
public interface HeatMapControlBar {

    /**
     * Called after the rest of the chart is drawn, so it paints on top.
     */
    void draw(Graphics2D g2d, int drawMode);
}
