// Stand-in for the maker's stable library (com.fr.stable.ColumnRow): a cell address (0-based column and row)
// with its spreadsheet name ("A1") and a long key form.
package com.fr.stable;

import java.io.Serializable;

public final class ColumnRow implements ColumnRowRelated, Serializable, Cloneable {

    /** The address that a bad name reads as. */
    public static final ColumnRow ERROR = new ColumnRow(-1, -1);

    public int column;
    public int row;
    /** The cells the address spans (1 by 1 for a single cell); not part of equality. */
    private int columnSpan = 1;
    private int rowSpan = 1;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /** An address with the block of cells it spans from it. */
    public static ColumnRow valueOf(int column, int row, int columnSpan, int rowSpan) {
        ColumnRow cr = new ColumnRow(column, row);
        cr.columnSpan = Math.max(columnSpan, 1);
        cr.rowSpan = Math.max(rowSpan, 1);
        return cr;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    /** The other address lies in the block this one spans. */
    public boolean contains(ColumnRow cr) {
        return cr != null && cr.column >= column && cr.column < column + columnSpan
                && cr.row >= row && cr.row < row + rowSpan;
    }

    /** Reads a name such as "B3" or "$B$3" (column letters, then the 1-based row); ERROR when it is not one. */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return ERROR;
        }
        String s = name.trim().replace("$", "").toUpperCase();
        int i = 0;
        int col = 0;
        while (i < s.length() && s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') {
            col = col * 26 + (s.charAt(i) - 'A' + 1);
            i++;
        }
        if (i == 0 || i == s.length()) {
            return ERROR;
        }
        try {
            int row = Integer.parseInt(s.substring(i));
            if (row < 1) {
                return ERROR;
            }
            return new ColumnRow(col - 1, row - 1);
        } catch (NumberFormatException e) {
            return ERROR;
        }
    }

    /** True for a real address: not null, not ERROR, no negative part. */
    public static boolean validate(ColumnRow cr) {
        return cr != null && cr != ERROR && cr.column >= 0 && cr.row >= 0;
    }

    public static long toLongValue(int column, int row) {
        return ((long) column << 32) | (row & 0xFFFFFFFFL);
    }

    public static int getColumn(long value) {
        return (int) (value >> 32);
    }

    public static int getRow(long value) {
        return (int) value;
    }

    public long toLongValue() {
        return toLongValue(column, row);
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** Column letters for a 0-based index: 0 -> A, 25 -> Z, 26 -> AA. */
    public static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        int c = column + 1;
        while (c > 0) {
            int r = (c - 1) % 26;
            sb.insert(0, (char) ('A' + r));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    /** The address's name, used as a key of a cell's state. */
    public String stateDescription() {
        return toString();
    }

    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    public Object clone() {
        return valueOf(column, row, columnSpan, rowSpan);
    }

    public String toString() {
        if (!validate(this)) {
            return "ERROR";
        }
        return columnName(column) + (row + 1);
    }
}
