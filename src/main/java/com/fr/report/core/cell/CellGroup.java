/*
 * Records one group of result cells, with an anchor at (row, col) and a span from (fromCol,
 * fromRow) to (toCol, toRow), and gathers its cells over one or more addCells calls. The
 * constructor leaves cells null, so addCells has to run before toString, which reads cells.size().
 * Class loading first passes the assist and license checks.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.List;

public final class CellGroup {
    /**
     * This stays null until the first addCells call, after which it is the caller's own list
     * object and later additions are written into that list.
     */
    List<ResultCellElement2> cells;
    int row;
    int col;
    int fromCol;
    int fromRow;
    int toCol;
    int toRow;

    static {
        verifyAssist();
        verifyLicense();
    }

    /**
     * In the parameter order, the column comes before the row for the span start and end, while
     * the anchor takes the row first.
     */
    CellGroup(int row, int col, int fromCol, int fromRow, int toCol, int toRow) {
        this.row = row;
        this.col = col;
        this.fromCol = fromCol;
        this.toCol = toCol;
        this.fromRow = fromRow;
        this.toRow = toRow;
    }

    void addCells(List<ResultCellElement2> cells) {
        if (this.cells == null) {
            // The first list is adopted rather than copied, so it has to be mutable for later
            // addAll calls, and the caller sees any cells appended to it.
            this.cells = cells;
        } else {
            this.cells.addAll(cells);
        }
    }

    @Override
    public String toString() {
        // Prints count*[row,col]★[fromCol,fromRow,toCol,toRow]. For 3 cells anchored at (1,2) and
        // spanning 0,0 to 4,5, the output is 3*[1,2]★[0,0,4,5].
        return this.cells.size() + "*[" + this.row + "," + this.col + "]★[" + this.fromCol + "," + this.fromRow + "," + this.toCol + "," + this.toRow + "]";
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
            // If a ClassNotFoundException occurs, the class references stay null, the identity
            // test below fails, and the check ends with the 'Illegal license class' exception.
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignored) {
        }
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
