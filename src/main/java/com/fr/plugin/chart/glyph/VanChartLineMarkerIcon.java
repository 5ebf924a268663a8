package com.fr.plugin.chart.glyph;

import com.fr.chart.chartglyph.LineMarkerIcon;

/**
 * The icon of a VanChart series in its legend: a marker over a line.
 */
public class VanChartLineMarkerIcon extends LineMarkerIcon {
}
