// Stand-in for the maker's stable library (com.fr.stable.script.ColumnRowRange): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/** A cell range in a formula: from (and optionally to) cell references, e.g. A1 or A1:B3. */
public class ColumnRowRange implements Atom {

    /** Values of the cells intersecting a rectangle (inclusive bounds). */
    public interface IntersectAction {
        Object intersect(CalculatorProvider cp, int col, int row, int col2, int row2);
    }

    private final ColumnRowLiteral from;
    private final ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public static ColumnRowRange columnRow2Range(ColumnRow cr) {
        return new ColumnRowRange(new ColumnRowLiteral(cr), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    public ColumnRowRange toColumnRowRange() {
        return this;
    }

    /** The values of the range's rectangle through the action; null when either end is missing or invalid. */
    public Object resolve(CalculatorProvider cp, IntersectAction action) {
        if (from == null || !ColumnRow.validate(from.getTargetColumnRow())) {
            return null;
        }
        ColumnRow a = from.getTargetColumnRow();
        ColumnRow b = to == null ? a : to.getTargetColumnRow();
        if (!ColumnRow.validate(b)) {
            return null;
        }
        return action.intersect(cp, Math.min(a.column, b.column), Math.min(a.row, b.row),
                Math.max(a.column, b.column), Math.max(a.row, b.row));
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        if (from != null) {
            from.traversal4Tiny(hunter);
        }
        if (to != null) {
            to.traversal4Tiny(hunter);
        }
    }

    public void trav4HuntSIL(List list) {
        if (from != null) {
            from.trav4HuntSIL(list);
        }
        if (to != null) {
            to.trav4HuntSIL(list);
        }
    }

    public void trav4HuntBIL(List list) {
        if (from != null) {
            from.trav4HuntBIL(list);
        }
        if (to != null) {
            to.trav4HuntBIL(list);
        }
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRowRange && String.valueOf(o).equals(toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return to == null ? String.valueOf(from) : from + ":" + to;
    }
}
