package com.fr.plugin.chart;

import com.fr.plugin.chart.base.Position;

/**
 * A plot glyph of a combined chart that has its own position.
 */
public interface VanChartPositionPlotGlyph {

    /**
     * Implementers report their own position; nothing here gives a default.
     */
    Position getPosition();
}
