/*
 * Formats any value as its plain text through Utils.objectToString, where null becomes "" and
 * arrays are joined by commas. Parsing returns the source string unchanged, and one shared
 * instance serves every caller.
 */
package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The "text" format: a value is shown as its plain text.
 */
public class TextFormat extends Format {

    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        return toAppendTo.append(Utils.objectToString(obj));
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Setting the index to the end marks the whole text as consumed. For empty text the index
        // stays at 0, which Format.parseObject(String) treats as a parse failure.
        pos.setIndex(source.length());
        return source;
    }

    public boolean equals(Object o) {
        return o instanceof TextFormat;
    }

    public int hashCode() {
        return TextFormat.class.hashCode();
    }
}
