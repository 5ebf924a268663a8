package com.fr.plugin.chart.attr;

import com.fr.chart.chartattr.Title;

/**
 * The title of a VanChart: a title (text, style, visibility, background, opacity).
 */
public class VanChartTitle extends Title {
}
