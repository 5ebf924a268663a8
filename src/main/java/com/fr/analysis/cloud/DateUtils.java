package com.fr.analysis.cloud;

import java.util.Calendar;
import java.util.Date;

/**
 * Day bounds for the collection queries: the previous day runs from its first instant up to (not
 * including) the first instant of today.
 */
public class DateUtils {

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private DateUtils() {
    }

    /**
     * 00:00:00.000 of the day before today.
     */
    public static Date getPrevDayFirst() {
        Calendar c = startOfToday();
        // Calendar carries the change into month and year, so on 1 March this gives the last day
        // of February.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    /**
     * 00:00:00.000 of today, the end (exclusive) of the previous day.
     */
    public static Date getPrevDayLast() {
        return startOfToday().getTime();
    }

    private static Calendar startOfToday() {
        // The calendar uses the JVM's default time zone, so "today" is the local day of the
        // server.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
