// Stand-in for the maker's stable library (com.fr.stable.query.restriction.RestrictionFactory): written from this project's callers.
package com.fr.stable.query.restriction;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;

/** Conditions on a row's properties (a map's keys, or a bean's getters). */
public class RestrictionFactory {

    private RestrictionFactory() {
    }

    public static Restriction eq(final String column, final Object value) {
        return row -> equal(valueOf(row, column), value);
    }

    public static Restriction neq(final String column, final Object value) {
        return row -> !equal(valueOf(row, column), value);
    }

    public static Restriction gte(final String column, final Object value) {
        return row -> value == null || compare(valueOf(row, column), value) >= 0;
    }

    /** Below the value; a null value sets no upper bound. */
    public static Restriction lt(final String column, final Object value) {
        return row -> value == null || compare(valueOf(row, column), value) < 0;
    }

    public static Restriction and(final Restriction... restrictions) {
        return row -> {
            for (Restriction r : restrictions) {
                if (r != null && !r.accept(row)) {
                    return false;
                }
            }
            return true;
        };
    }

    private static boolean equal(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        if (a instanceof Enum && b != null && !(b instanceof Enum)) {
            return ((Enum) a).name().equals(String.valueOf(b)) || Objects.equals(a.toString(), String.valueOf(b));
        }
        return Objects.equals(a, b);
    }

    private static int compare(Object a, Object b) {
        if (a == null) {
            return -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof java.util.Date && b instanceof Number) {
            return Long.compare(((java.util.Date) a).getTime(), ((Number) b).longValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /** The row's value of the column: a map entry, or the bean's getter / is-getter. */
    static Object valueOf(Object row, String column) {
        if (row == null || column == null) {
            return null;
        }
        if (row instanceof Map) {
            return ((Map) row).get(column);
        }
        String suffix = Character.toUpperCase(column.charAt(0)) + column.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Method m = row.getClass().getMethod(prefix + suffix);
                return m.invoke(row);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
