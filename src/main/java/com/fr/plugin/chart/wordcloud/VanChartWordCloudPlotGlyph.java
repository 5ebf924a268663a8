/*
 * Declares a public class with no fields, methods or declared supertype.
 */
package com.fr.plugin.chart.wordcloud;

public class VanChartWordCloudPlotGlyph {
}
