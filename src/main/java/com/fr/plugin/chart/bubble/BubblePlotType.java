package com.fr.plugin.chart.bubble;

/**
 * Layout of a bubble chart: bubbles on x / y axes, or a force layout packing them together.
 */
public enum BubblePlotType {
    /**
     * The order of the constants sets ordinal(), and their names set name().
     */
    NORMAL,
    FORCE
}
