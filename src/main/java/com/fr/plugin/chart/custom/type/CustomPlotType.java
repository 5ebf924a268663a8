package com.fr.plugin.chart.custom.type;

/**
 * The kinds of plot a combined chart can hold.
 */
public enum CustomPlotType {
    /**
     * Parts are saved by name() and read back with valueOf, so renaming a constant breaks saved
     * charts.
     */
    COLUMN,
    LINE,
    AREA,
    SCATTER,
    BUBBLE,
    PIE,
    RING,
    POINTER_360,
    POINTER_180,
    SLOT,
    CUVETTE,
    RADAR,
    STACK_RADAR
}
