package com.fr.plugin.chart.glyph.axis;

import com.fr.chart.chartglyph.ValueAxisGlyph;

/**
 * The glyph of a value axis of a VanChart.
 */
public class VanChartBaseAxisGlyph extends ValueAxisGlyph {
}
