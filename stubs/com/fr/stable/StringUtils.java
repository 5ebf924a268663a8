// Stand-in for the maker's stable library (com.fr.stable.StringUtils): string helpers written from this
// project's callers, handing on to commons-lang3 where it does the same work.
package com.fr.stable;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(String str) {
        return org.apache.commons.lang3.StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean contains(String str, String search) {
        return str != null && search != null && str.contains(search);
    }

    /** Drops the given ending when the string has it. */
    public static String cutStringEndWith(String str, String end) {
        if (str == null || end == null || !str.endsWith(end)) {
            return str;
        }
        return str.substring(0, str.length() - end.length());
    }

    /** Drops the given start when the string has it. */
    public static String cutStringStartWith(String str, String start) {
        if (str == null || start == null || !str.startsWith(start)) {
            return str;
        }
        return str.substring(start.length());
    }

    /** The string with the given start, added when it is missing. */
    public static String perfectStart(String str, String start) {
        if (str == null) {
            return start;
        }
        return str.startsWith(start) ? str : start + str;
    }

    /** The string with the given ending, added when it is missing. */

    public static String join(String separator, String[] parts) {
        if (parts == null) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(parts[i] == null ? EMPTY : parts[i]);
        }
        return sb.toString();
    }

    /** An array written as text: "[a,b,c]" (the brackets may nest, e.g. "[[a,b],[c]]"). */
    public static boolean isArrayType(String str) {
        if (str == null) {
            return false;
        }
        String s = str.trim();
        return s.length() >= 2 && s.charAt(0) == '[' && s.charAt(s.length() - 1) == ']';
    }

    /**
     * Reads "[a,b,c]" or "[[a,b],[c,d]]" into rows of strings: a flat list gives one row,
     * a nested list one row per inner list. Quotes around items are dropped.
     */
    public static String[][] stringToArray(String str) {
        if (!isArrayType(str)) {
            return new String[][]{{str}};
        }
        String s = str.trim();
        s = s.substring(1, s.length() - 1).trim();
        List<String[]> rows = new ArrayList<String[]>();
        if (s.startsWith("[")) {
            int depth = 0, start = -1;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '[') {
                    if (depth++ == 0) {
                        start = i;
                    }
                } else if (c == ']') {
                    if (--depth == 0) {
                        rows.add(splitItems(s.substring(start + 1, i)));
                    }
                }
            }
        } else {
            rows.add(splitItems(s));
        }
        return rows.toArray(new String[rows.size()][]);
    }

    private static String[] splitItems(String s) {
        if (s.trim().length() == 0) {
            return new String[0];
        }
        String[] items = s.split(",");
        for (int i = 0; i < items.length; i++) {
            String it = items[i].trim();
            if (it.length() >= 2 && (it.charAt(0) == '"' || it.charAt(0) == '\'') && it.charAt(it.length() - 1) == it.charAt(0)) {
                it = it.substring(1, it.length() - 1);
            }
            items[i] = it;
        }
        return items;
    }
}
