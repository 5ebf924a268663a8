// Stand-in for the maker's general library: tells whether text reads as a date.
package com.fr.general;

public class CommonDateUtils {

    public static boolean isDate(String text) {
        return DateUtils.string2Date(text, true) != null;
    }
}
