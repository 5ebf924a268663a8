package com.fr.plugin.chart;

public interface VanChartPositionPlotGlyph {
}
