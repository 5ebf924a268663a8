// Stand-in for the maker's stable library (com.fr.stable.CommonUtils): the few helpers callers use.
package com.fr.stable;

public class CommonUtils {

    private CommonUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return AssistUtils.equals(a, b);
    }

    public static String replaceScript4Xss(String s) {
        return StableUtils.replaceScript4Xss(s);
    }

    public static String convertNumberStringToString(Number number) {
        return StableUtils.convertNumberStringToString(number);
    }
}
