/*
 * Places a run of size cells to the right of a range on the target's row, and asks the report
 * context's box case which boxes cover those columns. The forward flag decides whether the run
 * starts at the range's last column or one column past it, in both computations.
 */
package com.fr.report.core.cell;

import com.fr.cache.list.IntList;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ColumnRow;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class RangeBoxElement extends RangeBaseElement {

    /**
     * Report context whose box case answers computeBoxIndexes.
     */
    private ReportContext2 boxCase;

    static {
        // The class cannot initialize if either check throws.
        checkSignature();
        checkLicense();
    }

    public RangeBoxElement(boolean forward, int size, ReportContext2 boxCase) {
        super(forward, size);
        this.boxCase = boxCase;
    }

    @Override
    public ColumnRow[] computeColumnRows(CellBounds target, CellBounds content, CellBounds range, CellBounds page) {
        ColumnRow[] crList = new ColumnRow[size];
        for (int i = 0; i < size; i++) {
            // With forward, offsets run 0..size-1; otherwise 1..size, one column further right.
            int off = forward ? i : (i + 1);
            // The column is shifted by content.minX - page.minX; for range.maxX=5, content.minX=3,
            // page.minX=1 and size 2, forward gives columns 7 and 8, backward gives 8 and 9, all
            // on row target.minY.
            crList[i] = ColumnRow.valueOf(range.maxX + off + content.minX - page.minX, target.minY);
        }
        return crList;
    }

    @Override
    public int computeBoxIndexes(CellBounds target, CellBounds content) {
        // Candidate columns are those IntList.range yields from content.minX to content.maxX +
        // size, widening the content by the run's size.
        int[] targetCol = IntList.range(content.minX, content.maxX + size);
        return boxCase.getBoxCase().findBoxIndexes(target.maxX + (this.forward ? 0 : 1), targetCol);
    }

    /**
     * Recursive square-and-multiply for a^b mod c.
     */
    private static long modPow(long a, long b, long c) {
        long a1 = a % c;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a1;
        } else if (b % 2 == 0) {
            return modPow((a1 * a1) % c, b / 2, c) % c;
        } else if (b % 2 == 1) {
            return (a1 * modPow(a1, b - 1, c)) % c;
        } else {
            return 0;
        }
    }

    /**
     * Requires the exact license entity class and a transformed signature that matches the current
     * seconds.
     */
    private static void checkLicense() {
        License l = FRCoreContext.getLicense();
        Class fine = null, trail = null;
        try {
            fine = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trail = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {

        }
        Class cls = fine;
        if (l.getClass() != cls && l.getClass() != trail) {
            throw new RuntimeException("Illegal license class " + l.getClass().getName());
        }
        long signature = l.signature();
        long code = modPow(signature, 4922443, 27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires a native signature method whose transformed value matches the current ten-second
     * count.
     */
    private static void checkSignature() {
        boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = method.getModifiers();
            isNative = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e1) {
            throw new RuntimeException(e1);
        }
        long time = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long mod = modPow(signature, 17690435, 26693207);
        if (!isNative || time != mod) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + mod + ",sign=" + signature + "}.");
        }
    }
}
