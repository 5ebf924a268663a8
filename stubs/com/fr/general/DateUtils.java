// Stand-in for the maker's general library: date creation and lenient date parsing.
package com.fr.general;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** yyyy-MM-dd; safe to share between threads (each thread formats with its own format). */
    public static final DateFormat DATEFORMAT1 = new DateFormat() {
        private final ThreadLocal<SimpleDateFormat> local = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

        @Override
        public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return local.get().format(date, toAppendTo, pos);
        }

        @Override
        public Date parse(String source, ParsePosition pos) {
            return local.get().parse(source, pos);
        }
    };

    private static final String[] SMART_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMdd",
            "yyyy-MM", "yyyy/MM", "HH:mm:ss", "HH:mm", "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /** Month is 1-based, as callers write it. */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /** Parses date text; with isSmart every known pattern is tried, else only yyyy-MM-dd forms. */
    public static Date string2Date(String text, boolean isSmart) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String t = text.trim();
        int count = isSmart ? SMART_PATTERNS.length : 4;
        for (int i = 0; i < count; i++) {
            SimpleDateFormat format = new SimpleDateFormat(SMART_PATTERNS[i], java.util.Locale.US);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(t, pos);
            if (d != null && pos.getIndex() == t.length()) {
                return d;
            }
        }
        return null;
    }

    /** A Date as it is, a number as milliseconds, text parsed as a date; otherwise null. */
    public static Date object2Date(Object value, boolean isSmart) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTime();
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value == null ? null : string2Date(value.toString(), isSmart);
    }
}
