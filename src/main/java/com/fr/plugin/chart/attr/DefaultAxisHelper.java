package com.fr.plugin.chart.attr;

public class DefaultAxisHelper {
    public static final Object DEFAULT_MAIN_GRID_COLOR = null;

    public static Object createScatterXAxisList() {
        return null;
    }

    public static Object createDefaultYAxisList() {
        return null;
    }

    public static Object createDefaultY2Axis() {
        return null;
    }
}
