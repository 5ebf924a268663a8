package com.fr.report.core.utils;

import java.util.Locale;

/**
 * A CSS length (number and unit, or "auto"), turned into pixels where it is used.
 */
public class WebUnit {

    private final float number;
    private final String unit;

    private WebUnit(float number, String unit) {
        this.number = number;
        this.unit = unit;
    }

    /**
     * Reads "12px", "9pt", "1.5em", "50%", "2cm", "auto"; a number without unit is pixels.
     */
    public static WebUnit parse(String text) {
        // Locale.ENGLISH keeps unit names such as "in" and "mm" matching whatever the default
        // locale is.
        String s = text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
        if (s.isEmpty() || "auto".equals(s)) {
            return new WebUnit(0, "auto");
        }
        int end = 0;
        // The number is the leading run of digits, signs and dots. "px" alone gives 0 pixels, and
        // "1-2px" makes Float.parseFloat throw NumberFormatException.
        while (end < s.length() && ("+-.".indexOf(s.charAt(end)) >= 0 || Character.isDigit(s.charAt(end)))) {
            end++;
        }
        float number = end == 0 ? 0 : Float.parseFloat(s.substring(0, end));
        return new WebUnit(number, s.substring(end).trim());
    }

    /**
     * The length in pixels: a percentage is a share of percentBase, em counts font sizes, the
     * print units go through dpi, and "auto" gives autoValue.
     */
    public float toFloatValue(float percentBase, int fontSize, int dpi, float autoValue) {
        // Example: "9pt" at dpi 96 gives 9 * 96 / 72 = 12. "px" and any unknown unit return the
        // number as it is.
        switch (unit) {
            case "auto":
                return autoValue;
            case "%":
                return percentBase * number / 100;
            case "em":
                return number * fontSize;
            case "pt":
                return number * dpi / 72;
            case "in":
                return number * dpi;
            case "cm":
                return number * dpi / 2.54f;
            case "mm":
                return number * dpi / 25.4f;
            default:
                return number;
        }
    }
}
