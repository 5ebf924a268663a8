package com.fr.plugin.chart.type;

/**
 * 图例类型: one item per series, gradual colour band, or value sections.
 */
public enum LegendType {
    ORDINARY,
    /**
     * GRADUAL shows one colour band over the value range instead of items.
     */
    GRADUAL,
    SECTION
}
