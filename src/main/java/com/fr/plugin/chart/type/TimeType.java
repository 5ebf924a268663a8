package com.fr.plugin.chart.type;

/**
 * 时间单位 of date axes; the numbers are those of the axis main and second types.
 */
public enum TimeType {
    TIME_DAY(1, 86400000L),
    /**
     * The L keeps the product in long: 30 * 86400000 is 2,592,000,000, which is beyond int range.
     * Month and year are fixed lengths of 30 and 365 days.
     */
    TIME_MONTH(2, 30L * 86400000L),
    TIME_YEAR(3, 365L * 86400000L),
    TIME_HOUR(4, 3600000L),
    TIME_MINUTE(5, 60000L),
    TIME_SECOND(6, 1000L);

    private final int type;
    private final long milliSecond;

    TimeType(int type, long milliSecond) {
        this.type = type;
        this.milliSecond = milliSecond;
    }

    public int getType() {
        return type;
    }

    public long getMilliSecond() {
        return milliSecond;
    }

    /**
     * @return the unit of an axis type number, TIME_DAY for an unknown one
     */
    public static TimeType parseInt(int type) {
        for (TimeType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return TIME_DAY;
    }
}
