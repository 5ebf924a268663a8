// Stand-in for the maker's stable library (com.fr.stable.AssistUtils): equality and hash helpers
// that also compare arrays by content.
package com.fr.stable;

import java.util.Arrays;

public class AssistUtils {

    private AssistUtils() {
    }

    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.getClass().isArray() && b.getClass().isArray()) {
            return Arrays.deepEquals(new Object[]{a}, new Object[]{b});
        }
        return a.equals(b);
    }

    public static boolean equals(double a, double b) {
        return Double.compare(a, b) == 0 || Math.abs(a - b) < 1e-6;
    }

    public static boolean equals(float a, float b) {
        return Float.compare(a, b) == 0 || Math.abs(a - b) < 1e-6f;
    }

    public static int hashCode(Object... values) {
        return Arrays.deepHashCode(values);
    }
}
