// Stand-in for the maker's number parsing library: floating-point checks.
package com.fr.general.doubleparse;

public class FpUtils {

    public static boolean isNaN(double d) {
        return Double.isNaN(d);
    }
}
