package com.fr.plugin.chart.type;

/**
 * The sub-type of a vancharts plot: plain, stacked, percent stacked, or custom.
 */
public enum VanChartPlotType {
    /**
     * NORMAL draws each series on its own, with no stacking.
     */
    NORMAL,
    STACK,
    STACK_BY_PERCENT,
    CUSTOM
}
