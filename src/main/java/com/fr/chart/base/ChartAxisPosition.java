package com.fr.chart.base;

/**
 * 坐标轴位置: 左轴 or 右轴 (the second value axis).
 */
public enum ChartAxisPosition {
    /**
     * The lowercase names are the saved form that parse matches. Renaming one makes old values
     * read back as AXIS_LEFT.
     */
    AXIS_LEFT("left"),
    AXIS_RIGHT("right");

    private final String axisPosition;

    ChartAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public String getAxisPosition() {
        return axisPosition;
    }

    /**
     * @return the position of a saved name, AXIS_LEFT for an unknown one
     */
    public static ChartAxisPosition parse(String position) {
        for (ChartAxisPosition p : values()) {
            // The match runs on the stored name, so a null position matches nothing and ends at
            // AXIS_LEFT.
            if (p.axisPosition.equals(position)) {
                return p;
            }
        }
        return AXIS_LEFT;
    }
}
