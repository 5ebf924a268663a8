/*
 * Four constants with no fields or methods: none, inside, outside, crossing.
 */
package com.fr.plugin.chart.type;

/**
 * 坐标轴刻度线的位置.
 */
public enum AxisTickLineType {
    TICK_LINE_NONE,
    TICK_LINE_INSIDE,
    TICK_LINE_OUTSIDE,
    TICK_LINE_CROSS
}
