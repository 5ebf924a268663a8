package com.fr.chart.base;

/**
 * Enumerations of the chart attributes.
 */
public class ChartEnumDefinitions {

    /**
     * Only holds nested enums and is never instantiated.
     */
    private ChartEnumDefinitions() {
    }

    /**
     * 地图类型: plain map, or a bubble, pie or column chart on every area.
     */
    public enum MapType {
        Map_Normal,
        Map_Bubble,
        Map_Pie,
        Map_Column
    }
}
