/*
 * Declares the funnel plot glyph type, which has no members yet.
 */
package com.fr.plugin.chart.funnel;

public class VanChartFunnelPlotGlyph {
}
