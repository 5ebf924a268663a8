package com.fr.report.core.cell;
import com.fr.stable.ColumnRow;

public abstract class RangeBaseElement {

    public RangeBaseElement(boolean b, int i) {
    }

    public ColumnRow[] computeColumnRows(CellBounds target, CellBounds content, CellBounds range, CellBounds page) {
        return null;
    }

    public int computeBoxIndexes(CellBounds target, CellBounds content) {
        return 0;
    }

    public Object size;

    public Object forward;
}
