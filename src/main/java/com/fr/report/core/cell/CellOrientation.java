/*
 * Abstracts the row-versus-column direction of a report grid, so one algorithm can be written once
 * and run either way. rowMajor treats rowHeights as row sizes, inserts row bands, maps offsets
 * through mapRow and indexes arrays as [row][col]. colMajor swaps every one of these, using
 * columnOrder, column bands, mapColumn and [col][row]. Both instances hold no state and are
 * created during class initialization, after the static block's assist and license checks have
 * run, because static initializers run in textual order.
 */
package com.fr.report.core.cell;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.util.List;

public abstract class CellOrientation {
    /**
     * Returns the sizes along the axis this orientation treats as rows, which is rowHeights for
     * rowMajor and columnOrder for colMajor.
     */
    public abstract int[] getRowSizes(ReportContext2.ReportData reportData);

    public abstract int[] getColSizes(ReportContext2.ReportData reportData);

    /**
     * Hands the calculator list to the band-insertion method of the matching axis.
     */
    protected abstract void addAll(ReportContext2.ReportData reportData, List calculators);

    /**
     * Within one instance, indexOf and offsetOf map on opposite axes. In rowMajor, indexOf uses
     * mapRow and offsetOf uses mapColumn, colMajor reverses both, and the up flag is passed
     * through unchanged.
     */
    protected abstract int indexOf(ReportContext2.ReportData reportData, int offset, boolean up);

    protected abstract int offsetOf(ReportContext2.ReportData reportData, int index, boolean up);

    /**
     * The logical (row, col) is turned into array indexes, so with colMajor, getElement(cells, 2,
     * 5) reads cells[5][2].
     */
    protected abstract ResultCellElement2 getElement(ResultCellElement2[][] cellElements, int row, int col);

    /**
     * This writes to the same slot that getElement reads, so a set followed by a get with the same
     * arguments returns the element that was set.
     */
    protected abstract void setElement(ResultCellElement2[][] cellElements, int row, int col, ResultCellElement2 element);

    static {
        verifyAssist();
        verifyLicense();
    }

    /**
     * In this orientation, the logical row and column are the array's first and second index.
     */
    protected static final CellOrientation rowMajor = new CellOrientation() {
        @Override
        public int[] getRowSizes(ReportContext2.ReportData data) {
            return data.rowHeights;
        }

        @Override
        public int[] getColSizes(ReportContext2.ReportData data) {
            return data.columnOrder;
        }

        @Override
        public void addAll(ReportContext2.ReportData data, List calculators) {
            data.insertRowBands(calculators);
        }

        @Override
        protected int indexOf(ReportContext2.ReportData data, int offset, boolean up) {
            return data.mapRow(offset, up);
        }

        @Override
        protected int offsetOf(ReportContext2.ReportData data, int index, boolean up) {
            return data.mapColumn(index, up);
        }

        @Override
        public ResultCellElement2 getElement(ResultCellElement2[][] cellElements, int row, int col) {
            return cellElements[row][col];
        }

        @Override
        public void setElement(ResultCellElement2[][] cellElements, int row, int col, ResultCellElement2 element) {
            cellElements[row][col] = element;
        }
    };
    /**
     * In this orientation, each method returns the other axis's data, so code written for rows
     * walks columns instead.
     */
    protected static final CellOrientation colMajor = new CellOrientation() {
        @Override
        public int[] getRowSizes(ReportContext2.ReportData data) {
            return data.columnOrder;
        }

        @Override
        public int[] getColSizes(ReportContext2.ReportData data) {
            return data.rowHeights;
        }

        @Override
        public void addAll(ReportContext2.ReportData data, List calculators) {
            data.insertColumnBands(calculators);
        }

        @Override
        protected int indexOf(ReportContext2.ReportData data, int offset, boolean up) {
            return data.mapColumn(offset, up);
        }

        @Override
        protected int offsetOf(ReportContext2.ReportData data, int index, boolean up) {
            return data.mapRow(index, up);
        }

        @Override
        public ResultCellElement2 getElement(ResultCellElement2[][] cellElements, int row, int col) {
            // The indexes are swapped, so the array needs at least col+1 outer entries and row+1
            // slots in that entry, or ArrayIndexOutOfBoundsException is thrown.
            return cellElements[col][row];
        }

        @Override
        public void setElement(ResultCellElement2[][] cellElements, int row, int col, ResultCellElement2 element) {
            cellElements[col][row] = element;
        }
    };

    /**
     * A negative exponent ends at the last return and yields 0. An odd negative b has b % 2 == -1,
     * and an even one is halved until it reaches -1.
     */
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
