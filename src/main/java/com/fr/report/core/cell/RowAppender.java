package com.fr.report.core.cell;

import com.fr.cache.list.IntList;
import com.fr.stable.ColumnRow;

/**
 * The row counterpart of RangeBoxElement: a range of a number of rows reached downward from a box,
 * starting at the range's last row when forward, else at the row below it.
 */
public class RowAppender extends RangeBaseElement {

    private ReportContext2 boxCase;

    public RowAppender(boolean forward, int size, ReportContext2 boxCase) {
        super(forward, size);
        this.boxCase = boxCase;
    }

    @Override
    public ColumnRow[] computeColumnRows(CellBounds target, CellBounds content, CellBounds range, CellBounds page) {
        ColumnRow[] crList = new ColumnRow[size];
        for (int i = 0; i < size; i++) {
            int off = forward ? i : (i + 1);
            crList[i] = ColumnRow.valueOf(target.minX, range.maxY + off + content.minY - page.minY);
        }
        return crList;
    }

    @Override
    public int computeBoxIndexes(CellBounds target, CellBounds content) {
        int[] targetRow = IntList.range(content.minY, content.maxY + size);
        return boxCase.getBoxCase().findBoxIndexes(target.maxY + (this.forward ? 0 : 1), targetRow);
    }
}
