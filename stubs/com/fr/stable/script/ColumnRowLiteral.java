// Stand-in for the maker's stable library (com.fr.stable.script.ColumnRowLiteral): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.util.List;

/**
 * A cell reference in a formula: the target cell, optionally with left/up locations, a filter
 * condition and a start/end slice (A1[B1:1;C1:2]{cond}[start:end]).
 */
public class ColumnRowLiteral implements Node {

    private final ColumnRow targetColumnRow;
    private final ColumnRowLocation leftLocation;
    private final ColumnRowLocation upLocation;
    private final Node condition;
    private final Node start;
    private final Node end;

    public ColumnRowLiteral(ColumnRow targetColumnRow) {
        this(targetColumnRow, null, null, null, null, null);
    }

    public ColumnRowLiteral(ColumnRow targetColumnRow, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
                            Node condition, Node start, Node end) {
        this.targetColumnRow = targetColumnRow;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return targetColumnRow;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    public Node getCondition() {
        return condition;
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    /** A bare address, with no location, condition or slice. */
    public boolean isPureColumnRow() {
        return leftLocation == null && upLocation == null && condition == null && start == null && end == null;
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        if (condition != null) {
            condition.traversal4Tiny(hunter);
        }
        if (start != null) {
            start.traversal4Tiny(hunter);
        }
        if (end != null) {
            end.traversal4Tiny(hunter);
        }
    }

    public void trav4HuntSIL(List list) {
        if (condition != null) {
            condition.trav4HuntSIL(list);
        }
    }

    public void trav4HuntBIL(List list) {
        if (condition != null) {
            condition.trav4HuntBIL(list);
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(targetColumnRow));
        if (leftLocation != null || upLocation != null) {
            sb.append('[').append(leftLocation == null ? "" : leftLocation.toString())
                    .append(';').append(upLocation == null ? "" : upLocation.toString()).append(']');
        }
        if (condition != null) {
            sb.append('{').append(condition).append('}');
        }
        if (start != null || end != null) {
            sb.append('[').append(start == null ? "" : start.toString()).append(':')
                    .append(end == null ? "" : end.toString()).append(']');
        }
        return sb.toString();
    }
}
