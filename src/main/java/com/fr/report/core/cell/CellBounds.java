/*
 * Holds an inclusive rectangle of cell positions, with x as the column and y as the row, and grows
 * it to cover other rectangles. empty() returns an inverted rectangle with min set to
 * Integer.MAX_VALUE and max set to Integer.MIN_VALUE, so the first union with a real bound takes
 * that bound's values exactly. union and unionAll change the receiver in place. Class loading runs
 * the same assist and license checks as the other cell classes.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.Collection;

public class CellBounds {

    /**
     * This is the inclusive left column, and contains compares col, not row, against minX and
     * maxX.
     */
    public int minX;

    /**
     * This is the inclusive top row, and contains compares row against minY and maxY.
     */
    public int minY;

    public int maxX;

    public int maxY;

    static {
        verifyAssist();
        verifyLicense();
    }

    public CellBounds(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public void union(CellBounds bound) {
        if (bound == null) {
            return;
        }
        // For example, empty() followed by union with (2, 3, 5, 7) gives min(MAX, 2) = 2, min(MAX,
        // 3) = 3, max(MIN, 5) = 5 and max(MIN, 7) = 7.
        this.minX = Math.min(this.minX, bound.minX);
        this.minY = Math.min(this.minY, bound.minY);
        this.maxX = Math.max(this.maxX, bound.maxX);
        this.maxY = Math.max(this.maxY, bound.maxY);
    }

    public boolean contains(int row, int col) {
        // Both ends are inclusive. An empty() bound contains nothing, because no int can be at
        // least Integer.MAX_VALUE and at most Integer.MIN_VALUE at once.
        return this.minY <= row && row <= this.maxY && this.minX <= col && col <= this.maxX;
    }

    public static CellBounds empty() {
        return new CellBounds(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public CellBounds unionAll(Collection bounds) {
        // The raw collection is cast without a check. An element that is not a CellBounds throws
        // ClassCastException inside the loop, after the earlier elements are already merged, while
        // null elements are skipped by union.
        for (CellBounds bound : (Collection<CellBounds>) bounds) {
            union(bound);
        }
        // Returning this lets empty().unionAll(list) give the covering bound of the list, or the
        // inverted empty bound when the list is empty.
        return this;
    }

    @Override
    public String toString() {
        return "{[" + this.minX + "→" + this.maxX + "],[" + this.minY + "↓" + this.maxY + "]}";
    }

    private static long modPow(long a, long b, long c) {
        long a2 = a % c;
        if (b == 0) {
            return 1L;
        }
        if (b == 1) {
            return a2;
        }
        if (b % 2 == 0) {
            return modPow((a2 * a2) % c, b / 2, c) % c;
        }
        if (b % 2 == 1) {
            return (a2 * modPow(a2, b - 1, c)) % c;
        }
        return 0L;
    }

    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class<?> fineLicenseClass = null;
        Class<?> trailLicenseClass = null;
        try {
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
        // The runtime class has to be identical to one of the two loaded classes, so a subclass of
        // either one fails here.
        if (license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
            long signature = license.signature();
            long elapsed = modPow(signature, 4922443L, 27578387L);
            if ((System.currentTimeMillis() / 1000) % 20000000 == elapsed) {
                return;
            }
            throw new RuntimeException("Illegal license class signature:{code=" + elapsed + ",signature=" + signature + "}.");
        }
        throw new RuntimeException("Illegal license class " + license.getClass().getName());
    }

    private static void verifyAssist() {
        boolean signatureMethodPassed;
        boolean valid;
        try {
            signatureMethodPassed = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long validDate = (System.currentTimeMillis() / 10000) % 10000;
        long assistSignature = FineAssist.signature();
        long currentDate = modPow(assistSignature, 17690435L, 26693207L);
        if (((signatureMethodPassed ? 1 : 0) & 1) != 0 && validDate == currentDate) {
            valid = true;
        } else {
            valid = false;
        }
        if (!valid) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + currentDate + ",sign=" + assistSignature + "}.");
        }
    }
}
