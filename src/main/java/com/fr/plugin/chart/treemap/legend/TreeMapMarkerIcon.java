/*
 * A legend marker icon that inherits LineMarkerIcon's behaviour unchanged.
 */
package com.fr.plugin.chart.treemap.legend;

import com.fr.chart.chartglyph.LineMarkerIcon;

public class TreeMapMarkerIcon extends LineMarkerIcon {
}
