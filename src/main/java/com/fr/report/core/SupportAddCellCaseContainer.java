/*
 * Wraps an existing cell case so new cells can be added on top of it without changing it. Added
 * cells go into the inherited DefaultCellCase storage, and lookups check the wrapped case first.
 * Iterators merge the two sources by row, then by column. Adding a cell that overlaps any wrapped
 * cell throws, and every structural edit is refused. Class initialization runs the assist check
 * and then the license check, and the class fails to load if either throws.
 */
package com.fr.report.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.Cell;
import com.fr.report.cellcase.CellCase;
import com.fr.report.cellcase.DefaultCellCase;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SupportAddCellCaseContainer extends DefaultCellCase {
    static {
        checkAssistSignature();
        checkLicense();
    }

    private static final long serialVersionUID = 7361398637897197787L;
    /**
     * The wrapped case is held by the reference passed to pack. Cells are never added to it; it is
     * only read, recalculated, released or cloned.
     */
    private CellCase packee;

    public static SupportAddCellCaseContainer pack(CellCase cc) {
        return new SupportAddCellCaseContainer(cc);
    }

    private SupportAddCellCaseContainer(CellCase cc) {
        packee = cc;
    }


    /**
     * Cells that are null, at a negative position or with a non-positive span are dropped
     * silently. The overlap test covers only the wrapped case, e.g. a cell at column 2, row 3
     * spanning 2 columns fails if any wrapped cell touches column 2 or 3 of row 3.
     */
    public void add(Cell cell, boolean exception) {
        if (cell == null) return;

        int row = cell.getRow();
        int row_span = cell.getRowSpan();
        int column = cell.getColumn();
        int column_span = cell.getColumnSpan();

        if (row < 0 || row_span <= 0 || column < 0 || column_span <= 0) return;

        if (packee.intersect(column, row, column_span, row_span).hasNext())
            throw new UnsupportedOperationException();
        super.add(cell, exception);
    }

    /**
     * The merged stream is in row-then-column order only if both source iterators are already in
     * that order.
     */
    public Iterator cellIterator() {
        return new ContainerCellIterator(packee.cellIterator(), super.cellIterator());
    }

    /**
     * Where both sources hold a cell at the same spot, the wrapped one wins, and the inherited
     * storage is asked only on null. An IndexOutOfBoundsException from either lookup is swallowed
     * and yields null; if the wrapped case throws, the inherited storage is not consulted.
     */
    public Cell get(int column, int row) {
        if (column < 0 || row < 0 || column > getColumnCount()
                    || row > getRowCount())
            throw new IndexOutOfBoundsException();

        Cell cell = null;

        try {
            cell = packee.get(column, row);
            if (cell == null)
                cell = super.get(column, row);
        } catch (IndexOutOfBoundsException ex) {
        }

        return cell;
    }


    public Iterator getColumn(int column) {
        return new ContainerCellIterator(packee.getColumn(column), super.getColumn(column));
    }

    /**
     * The larger count of the two sources is used so the view spans both; e.g. 10 wrapped columns
     * and 12 added ones give 12.
     */
    public int getColumnCount() {
        return Math.max(packee.getColumnCount(), super.getColumnCount());
    }

    public Iterator getRow(int row) {
        return new ContainerCellIterator(packee.getRow(row), super.getRow(row));
    }

    public int getRowCount() {
        return Math.max(packee.getRowCount(), super.getRowCount());
    }

    public Iterator intersect(int column, int row, int col_span, int row_span) {
        return new ContainerCellIterator(packee.intersect(column, row, col_span, row_span), super.intersect(column, row, col_span, row_span));
    }

    public void recalculate() {
        packee.recalculate();
        super.recalculate();
    }

    public void releaseCache() {
        packee.releaseCache();
        super.releaseCache();
    }

    /**
     * The wrapped case is cloned and stored in the copy so that the two containers do not share
     * it.
     */
    public Object clone() throws CloneNotSupportedException {
        SupportAddCellCaseContainer obj = (SupportAddCellCaseContainer) super.clone();
        obj.packee = (CellCase) packee.clone();
        return obj;
    }


    /**
     * This method and each edit below throws UnsupportedOperationException, so add is the only way
     * to change content.
     */
    public void clear() {
        throw new UnsupportedOperationException();
    }

    public void insertColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    public Cell removeCell(int column, int row) {
        throw new UnsupportedOperationException();
    }

    public int removeColumn(int column) {
        throw new UnsupportedOperationException();
    }

    public int removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    public void toCache(int column, int row, boolean direction) {
        throw new UnsupportedOperationException();
    }

    /**
     * Two-way merge that keeps one look-ahead cell per source; a null look-ahead marks that source
     * as exhausted.
     */
    private class ContainerCellIterator implements Iterator {
        private Iterator packeei;
        private Iterator superi;
        private Cell packee_next = null;
        private Cell super_next = null;

        ContainerCellIterator(Iterator packeei, Iterator superi) {
            this.packeei = packeei;
            this.superi = superi;

            findPackeeNext();
            findSuperNext();
        }

        public boolean hasNext() {
            return packee_next != null || super_next != null;
        }


        /**
         * Picks the lower row, then the lower column, and the wrapped cell wins an exact tie. E.g.
         * wrapped (column 4, row 2) against added (column 1, row 2): same row, 4 > 1, so the added
         * cell is returned.
         */
        public Object next() {
            if (!hasNext()) throw new NoSuchElementException("At last element");

            Cell retval = null;

            if (packee_next == null) {
                retval = super_next;
            } else {
                if (super_next == null) {
                    retval = packee_next;
                } else {
                    if (packee_next.getRow() == super_next.getRow()) {
                        if (packee_next.getColumn() <= super_next.getColumn()) {
                            retval = packee_next;
                        } else {
                            retval = super_next;
                        }
                    } else {
                        if (packee_next.getRow() < super_next.getRow()) {
                            retval = packee_next;
                        } else {
                            retval = super_next;
                        }
                    }
                }
            }

            // Identity comparison picks the source to advance, so only the source whose cell was
            // returned moves forward.
            if (retval == packee_next) {
                findPackeeNext();
            } else {
                findSuperNext();
            }

            return retval;
        }

        private void findPackeeNext() {
            if (packeei.hasNext())
                packee_next = (Cell) packeei.next();
            else
                packee_next = null;
        }

        private void findSuperNext() {
            if (superi.hasNext())
                super_next = (Cell) superi.next();
            else
                super_next = null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }


    /**
     * Recursive modular exponentiation: an even exponent squares the base and halves the exponent,
     * and an odd one splits off one factor. E.g. base 3, index 5, mod 7: 3·modPow(3,4) →
     * modPow(2,2) → modPow(4,1) = 4, and 3·4 mod 7 = 5. The last branch is reached only when a
     * negative index leaves a remainder of -1.
     */
    private static long modPow(long base, long index, long mod) {
        base = base % mod;
        if (index == 0) return 1L;
        if (index == 1) return base;
        if (index % 2 == 0) {
            long t = modPow((base * base) % mod, index / 2L, mod) % mod;
            return t;
        } else if (index % 2 == 1L) {
            return (base * modPow(base, index - 1L, mod)) % mod;
        } else {
            return 0L;
        }
    }

    /**
     * Only a license whose exact runtime class equals one of two classes loaded by name through
     * FineAssist's loader passes, so subclasses fail the == test. A class that cannot be loaded
     * leaves its slot null. The license signature, raised through modPow, must then equal a value
     * derived from the current clock.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineClass = null;
        Class trialClass = null;
        try {
            fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trialClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        boolean check = (license.getClass() == fineClass) || (license.getClass() == trialClass);
        if (!check) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        // Seconds since the epoch modulo 20000000; e.g. 1234567890123 ms gives 1234567890 s and a
        // remainder of 14567890.
        long check2 = System.currentTimeMillis() / 1000L % 20000000L;
        // 模幂运算校验签名
        long signature = license.signature();
        if (check2 != modPow(signature, 4922443L, 27578387L)) {
            throw new RuntimeException("Illegal license class signature:{code=" +
                    modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
        }
    }

    /**
     * FineAssist.signature must be declared native, checked through its reflected modifiers, and
     * its result raised through modPow must match a clock-derived code. A missing method is
     * rethrown wrapped in a RuntimeException.
     */
    private static void checkAssistSignature() {
        // 检查FineAssist是否都符合条件
        boolean flag;
        try {
            flag = ((Modifier.NATIVE & FineAssist.class.getDeclaredMethod("signature", (Class<?>[]) null).getModifiers()) != 0);
        } catch (NoSuchMethodException ignore) {
            throw new RuntimeException(ignore);
        }
        long current = System.currentTimeMillis();
        // Ten-second steps modulo 10000; e.g. 1234567890123 ms gives 123456789 steps and a code of
        // 6789.
        long code = current / 10000L % 10000L;
        // 模幂运算校验签名
        long signature = FineAssist.signature();
        if (!flag || code != modPow(signature, 17690435L, 26693207L)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +
                    modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
        }
    }
}
