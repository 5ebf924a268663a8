/*
 * Pairs a DecimalFormat with the pattern text it was built from. Formatting and parsing go to the
 * wrapped format when there is one, and to this object's own parsed pattern when it is null.
 * Equality, hash code and toPattern depend on the pattern text alone.
 */
package com.fr.base;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * A DecimalFormat that keeps the pattern text it was made from; formatting and parsing go to the
 * wrapped format.
 */
public class CoreDecimalFormat extends DecimalFormat {

    private final DecimalFormat format;
    private final String pattern;

    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        // The superclass parses the pattern as well, so a malformed pattern fails here, and the
        // result is the fallback when format is null.
        super(pattern);
        this.format = format;
        this.pattern = pattern;
        if (format != null) {
            // Applies the pattern to the passed format itself, changing that object in place.
            format.applyPattern(pattern);
        }
    }

    public DecimalFormat getFormat() {
        return format;
    }

    public String toPattern() {
        return pattern;
    }

    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        return format == null ? super.format(number, result, fieldPosition) : format.format(number, result, fieldPosition);
    }

    public StringBuffer format(long number, StringBuffer result, FieldPosition fieldPosition) {
        return format == null ? super.format(number, result, fieldPosition) : format.format(number, result, fieldPosition);
    }

    public Number parse(String text, ParsePosition pos) {
        return format == null ? super.parse(text, pos) : format.parse(text, pos);
    }

    public boolean equals(Object o) {
        // Two instances with the same pattern are equal even when their wrapped formats differ in
        // symbols or settings.
        return o instanceof CoreDecimalFormat && pattern.equals(((CoreDecimalFormat) o).pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }

    public Object clone() {
        return new CoreDecimalFormat(format == null ? null : (DecimalFormat) format.clone(), pattern);
    }
}
