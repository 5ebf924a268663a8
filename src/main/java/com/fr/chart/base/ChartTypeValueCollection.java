package com.fr.chart.base;

/**
 * The kinds of the built-in charts.
 */
public enum ChartTypeValueCollection {
    COLUMN,
    BAR,
    LINE,
    AREA,
    PIE,
    DONUT,
    METER,
    STOCK,
    BUBBLE,
    SCATTER,
    FUNNEL,
    RADAR,
    RANGE,
    GANTT,
    MAP,
    GIS,
    CUSTOM
}
