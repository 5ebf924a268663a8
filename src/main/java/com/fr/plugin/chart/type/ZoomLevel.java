package com.fr.plugin.chart.type;

/**
 * 地图缩放级别: AUTO fits the map, the others are fixed levels. Saved by ordinal.
 */
public enum ZoomLevel {
    /**
     * AUTO comes first, so ordinal n holds level n - 1. For example, ordinal 1 is ZERO and ordinal
     * 5 is FOUR. New constants go only at the end.
     */
    AUTO(-1), ZERO(0), ONE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8),
    NINE(9), TEN(10), ELEVEN(11), TWELVE(12), THIRTEEN(13), FOURTEEN(14), FIFTEEN(15),
    SIXTEEN(16), SEVENTEEN(17), EIGHTEEN(18);

    private final int level;

    ZoomLevel(int level) {
        this.level = level;
    }

    /**
     * @return the zoom level, -1 for AUTO
     */
    public int getLevel() {
        return level;
    }

    /**
     * @return the level saved under this ordinal, AUTO for an unknown one
     */
    public static ZoomLevel parseInt(int ordinal) {
        ZoomLevel[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : AUTO;
    }
}
