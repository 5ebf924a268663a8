package com.fr.plugin.chart.axis.type;

/**
 * The kind of axes a vancharts plot uses: none (pie, map ...), rectangular x/y axes, or its own
 * axes (gauge, radar) that every sub-plot of a combined chart has apart.
 */
public enum AxisPlotType {
    /**
     * NONE has no keys; getDiffAxisGlyphKey answers it, and null, with an empty string, never
     * null.
     */
    NONE(null, null),
    RECTANGLE("xAxis", "yAxis"),
    /**
     * A gauge names its one axis list by the same key for x and y.
     */
    GAUGE("gaugeAxis", "gaugeAxis"),
    POLAR("angleAxis", "radiusAxis");

    private final String xKey;
    private final String yKey;

    AxisPlotType(String xKey, String yKey) {
        this.xKey = xKey;
        this.yKey = yKey;
    }

    /**
     * @return whether each plot of this type has axes of its own
     */
    public static boolean isDiffAxis(AxisPlotType type) {
        return type == GAUGE || type == POLAR;
    }

    /**
     * @return the option key of the axis list of this type
     */
    public static String getDiffAxisGlyphKey(AxisPlotType type, boolean isXAxis) {
        if (type == null || type == NONE) {
            return "";
        }
        return isXAxis ? type.xKey : type.yKey;
    }

    /**
     * @return the series key that names the axis index, e.g. "xAxis" for rectangular series
     */
    public static String getDiffAxisGlyphIndexKey4Series(AxisPlotType type, boolean isXAxis) {
        // A series names its axis index under the same key as the axis list.
        return getDiffAxisGlyphKey(type, isXAxis);
    }
}
