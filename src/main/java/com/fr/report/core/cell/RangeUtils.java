/*
 * Converts a column-row range into four ints: left column, top row, width and height. Either end
 * of the range may be null. A missing start yields the marker array {Integer.MAX_VALUE, 0, 0, 0},
 * and a missing end makes the range a single cell. The class holds only static methods, and its
 * static initializer runs the assist and license checks on first use.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.ColumnRowLiteral;
import com.fr.stable.script.ColumnRowRange;

public class RangeUtils {

	static {
		checkAssist();
        checkLicense();
	}
	
	public static int[] rangeToBounds(ColumnRowRange range) {
		ColumnRowLiteral from = range.getFrom();
		ColumnRowLiteral to = range.getTo();
		ColumnRow c1 = from == null ? null : from.getTargetColumnRow();
		ColumnRow c2 = to == null ? null : to.getTargetColumnRow();
		int[] bounds = new int[4];
		// With no start reference, only bounds[0] is set, to Integer.MAX_VALUE, and the other
		// three entries stay 0; callers can test for this value.
		if (c1 == null) {
			bounds[0] = Integer.MAX_VALUE;
			return bounds;
		}
		// A missing end reference collapses the range to its start cell, giving width and height
		// 1.
		if (c2 == null) {
			c2 = c1;
		}
		// Taking the min and max makes the order of the corners irrelevant. Example: from column
		// 2, row 4 to column 0, row 1 gives {0, 1, 3, 4}.
		bounds[0] = Math.min(c1.column, c2.column);
		bounds[1] = Math.min(c1.row, c2.row);
		bounds[2] = Math.max(c1.column, c2.column) - bounds[0] + 1;
		bounds[3] = Math.max(c1.row, c2.row) - bounds[1] + 1;
		return bounds;
	}

	/*
     * 模幂运算, 用于判断授权
     */
    private static long modPow(long c, long d, long n) {
        long m = c % n;

        if (d == 0) {
            return 1;
        } else if (d == 1) {
            return m;
        } else {
            if (d % 2 == 0) {
                long power = modPow((m * m) % n, d / 2L, n);
                return power % n;
            } else if (d % 2 == 1) {
                long power = m * modPow(m, d - 1L, n);
                return power % n;
            }
        }
        return 0;
    }

    private static void checkLicense() {
        License login = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trialLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }

        // If one class fails to load, its variable stays null, and the license must then match the
        // other class.
        if (login.getClass() != fineLicense && login.getClass() != trialLicense) {
            throw new RuntimeException("Illegal license class " + login.getClass().getName());
        }

        long signature = login.signature();
        long code = modPow(signature, 4922443L, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature
                    + "}.");
        }
    }

    private static void checkAssist() {
        int m = 0;
        try {
            m = FineAssist.class.getDeclaredMethod("signature", null).getModifiers();
            m = m & 0x100;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // The native-modifier bit and the time-based value must both pass, or loading fails.
        long n1 = System.currentTimeMillis() / 10000 % 10000;
        long s1 = FineAssist.signature();
        long n2 = modPow(s1, 17690435L, 26693207);

        if (m == 0 || n1 != n2) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + n2 + ",sign=" + s1 + "}.");
        }
    }
}
