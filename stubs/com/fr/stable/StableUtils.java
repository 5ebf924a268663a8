// Stand-in for the maker's stable library (com.fr.stable.StableUtils): general helpers written from this
// project's callers (paths, joins, colours, numbers, formulas, cloning).
package com.fr.stable;

import java.awt.Color;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StableUtils {

    private StableUtils() {
    }

    /** Joins path pieces with single slashes ("a/", "/b" -> "a/b"); empty pieces are skipped. */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        if (paths == null) {
            return StringUtils.EMPTY;
        }
        for (int i = 0; i < paths.length; i++) {
            String p = paths[i];
            if (p == null || p.length() == 0) {
                continue;
            }
            p = p.replace('\\', '/');
            if (sb.length() == 0) {
                sb.append(p);
                continue;
            }
            boolean endSlash = sb.charAt(sb.length() - 1) == '/';
            boolean startSlash = p.startsWith("/");
            if (endSlash && startSlash) {
                sb.append(p.substring(1));
            } else if (endSlash || startSlash) {
                sb.append(p);
            } else {
                sb.append('/').append(p);
            }
        }
        return sb.toString();
    }

    public static String join(Object[] array, String separator) {
        if (array == null) {
            return StringUtils.EMPTY;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(array[i] == null ? StringUtils.EMPTY : array[i]);
        }
        return sb.toString();
    }

    public static String join(List<?> list, String separator) {
        return list == null ? StringUtils.EMPTY : join(list.toArray(), separator);
    }

    /** Each element of the list through the mapper, in order. */
    public static List map(List list, Mapper mapper) {
        List result = new ArrayList();
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.size(); i++) {
            result.add(mapper.map(i, list.get(i), list));
        }
        return result;
    }

    /** Splits on a single character, keeping empty pieces. */
    public static String[] splitString(String str, char sep) {
        if (str == null) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == sep) {
                parts.add(str.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /** CSS colour text: rgb(r,g,b), or rgba(r,g,b,a) when the colour is translucent; empty for none. */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        if (color.getAlpha() == 255) {
            return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
        }
        return javaColor2JSColorWithAlpha(color);
    }

    public static String javaColor2JSColorWithAlpha(Color color) {
        if (color == null) {
            return StringUtils.EMPTY;
        }
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ","
                + convertNumberStringToString(Double.valueOf(Math.round(color.getAlpha() / 255.0 * 100) / 100.0)) + ")";
    }

    /** A formula is written with a leading "=". */
    public static boolean canBeFormula(String str) {
        return str != null && str.length() > 1 && str.charAt(0) == '=';
    }

    public static boolean maybeFormula(String str) {
        return str != null && str.trim().startsWith("=");
    }

    public static boolean isNull(Object o) {
        return o == null || o == Primitive.NULL;
    }

    public static boolean isNumber(String str) {
        return string2Number(str) != null;
    }

    /** Integer, Long or Double for numeric text, else null. */
    public static Number string2Number(String str) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            if (s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
                long l = Long.parseLong(s);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) l);
                }
                return Long.valueOf(l);
            }
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return null;
            }
            return Double.valueOf(d);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number as plain text: no exponent, no trailing zeros ("1.50" -> "1.5", 1e21 -> digits). */
    public static String convertNumberStringToString(Number number) {
        if (number == null) {
            return StringUtils.EMPTY;
        }
        if (number instanceof Double || number instanceof Float) {
            double d = number.doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return number.toString();
            }
            BigDecimal bd = new BigDecimal(Double.toString(d)).stripTrailingZeros();
            return bd.scale() < 0 ? bd.setScale(0).toPlainString() : bd.toPlainString();
        }
        if (number instanceof BigDecimal) {
            BigDecimal bd = ((BigDecimal) number).stripTrailingZeros();
            return bd.scale() < 0 ? bd.setScale(0).toPlainString() : bd.toPlainString();
        }
        return number.toString();
    }

    /** As {@link #convertNumberStringToString(Number)}. */
    public static String convertNumberStringToString(Double number, boolean keepDecimal) {
        return convertNumberStringToString(number);
    }

    /** Elements present in both ascending arrays, ascending. */
    public static int[] intersectSortedIntArray(int[] a, int[] b) {
        if (a == null || b == null) {
            return new int[0];
        }
        int[] out = new int[Math.min(a.length, b.length)];
        int i = 0, j = 0, n = 0;
        while (i < a.length && j < b.length) {
            if (a[i] < b[j]) {
                i++;
            } else if (a[i] > b[j]) {
                j++;
            } else {
                if (n == 0 || out[n - 1] != a[i]) {
                    out[n++] = a[i];
                }
                i++;
                j++;
            }
        }
        int[] r = new int[n];
        System.arraycopy(out, 0, r, 0, n);
        return r;
    }

    /** Neutralises markup so that a request value cannot open a script: &lt; &gt; quotes are escaped. */
    public static String replaceScript4Xss(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static Class classForName(String name) throws ClassNotFoundException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(name, true, cl == null ? StableUtils.class.getClassLoader() : cl);
        } catch (ClassNotFoundException e) {
            return Class.forName(name);
        }
    }

    public static boolean isDebug() {
        return Boolean.getBoolean("debug");
    }

    /** A deep-enough copy: arrays element by element, Cloneable objects through their clone(), others as they are. */
    public static Object cloneObject(Object o) throws CloneNotSupportedException {
        if (o == null) {
            return null;
        }
        if (o.getClass().isArray()) {
            int len = Array.getLength(o);
            Object copy = Array.newInstance(o.getClass().getComponentType(), len);
            for (int i = 0; i < len; i++) {
                Object v = Array.get(o, i);
                Array.set(copy, i, o.getClass().getComponentType().isPrimitive() ? v : cloneObject(v));
            }
            return copy;
        }
        if (o instanceof Cloneable) {
            try {
                Method m = o.getClass().getMethod("clone");
                return m.invoke(o);
            } catch (NoSuchMethodException e) {
                return o;
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (e.getCause() instanceof CloneNotSupportedException) {
                    throw (CloneNotSupportedException) e.getCause();
                }
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                return o;
            }
        }
        return o;
    }
}
