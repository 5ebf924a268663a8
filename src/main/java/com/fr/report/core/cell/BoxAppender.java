package com.fr.report.core.cell;

import com.fr.stable.ColumnRow;

public class BoxAppender {

    public int getInsertCount(CellBounds cellBounds, CellBounds cellBounds2) {
        return 0;
    }

    public ColumnRow[] getInsertColumnRows(CellBounds cellBounds, CellBounds cellBounds2, CellBounds cellBounds3, CellBounds cellBounds4) {
        return null;
    }
}
