package com.fr.base;

import com.fr.general.FRFont;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * Default values of the engine: the date-time format and the font.
 */
public class DefaultValues {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public Format getDateTimeFormat() {
        // A new format on each call, because SimpleDateFormat is not thread-safe; callers may
        // change theirs freely.
        return new SimpleDateFormat(DATE_TIME_PATTERN);
    }

    public FRFont getFRFont() {
        return FRFont.getInstance();
    }
}
