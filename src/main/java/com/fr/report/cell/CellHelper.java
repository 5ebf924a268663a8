/*
 * Two stateless singletons map the lead direction onto rows or columns, so callers ask for index,
 * span and their opposites without branching. derive clones a cell and hands the copy to place,
 * which writes the four values back in the helper's orientation; the original cell is left
 * untouched. The ResultCellElement2 and ResultCellElement overloads only cast to CellElement and
 * delegate.
 */
package com.fr.report.cell;

import com.fr.report.core.cell.ResultCellElement2;

/**
 * Reads a cell along one lead direction: the row helper takes the row as the index and the column
 * as the opposite index, the column helper the other way round, so paging code is written once.
 */
public abstract class CellHelper {

    /**
     * With row lead, index and span are the row and row span, and the opposite ones are the
     * column; a cell at column 2, row 5 with row span 3 gives index 5, span 3 and opposite index
     * 2.
     */
    public static final CellHelper ROW_LEAD_Helper = new CellHelper() {
        @Override
        public int getIndex(CellElement cell) {
            return cell.getRow();
        }

        @Override
        public int getSpan(CellElement cell) {
            return cell.getRowSpan();
        }

        @Override
        public int getOppositeIndex(CellElement cell) {
            return cell.getColumn();
        }

        @Override
        public int getOppositeSpan(CellElement cell) {
            return cell.getColumnSpan();
        }

        // Uses the opposite index as the column and the index as the row, mirroring the getters
        // above.
        @Override
        protected void place(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span) {
            cell.setColumn(oppositeIndex);
            cell.setRow(index);
            cell.setColumnSpan(oppositeSpan);
            cell.setRowSpan(span);
        }
    };

    /**
     * With column lead the roles swap, so the same cell gives index 2, opposite index 5 and span
     * 1.
     */
    public static final CellHelper COL_LEAD_HELPER = new CellHelper() {
        @Override
        public int getIndex(CellElement cell) {
            return cell.getColumn();
        }

        @Override
        public int getSpan(CellElement cell) {
            return cell.getColumnSpan();
        }

        @Override
        public int getOppositeIndex(CellElement cell) {
            return cell.getRow();
        }

        @Override
        public int getOppositeSpan(CellElement cell) {
            return cell.getRowSpan();
        }

        @Override
        protected void place(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span) {
            cell.setRow(oppositeIndex);
            cell.setColumn(index);
            cell.setRowSpan(oppositeSpan);
            cell.setColumnSpan(span);
        }
    };

    public abstract int getIndex(CellElement cell);

    public abstract int getSpan(CellElement cell);

    public abstract int getOppositeIndex(CellElement cell);

    public abstract int getOppositeSpan(CellElement cell);

    /**
     * Protected and called only from derive, so only fresh copies are ever moved.
     */
    protected abstract void place(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span);

    /**
     * Casts to CellElement; an argument that is not a CellElement throws ClassCastException.
     */
    public int getIndex(ResultCellElement2 cell) {
        return getIndex((CellElement) cell);
    }

    public int getOppositeIndex(ResultCellElement2 cell) {
        return getOppositeIndex((CellElement) cell);
    }

    public int getIndex(ResultCellElement cell) {
        return getIndex((CellElement) cell);
    }

    public int getOppositeIndex(ResultCellElement cell) {
        return getOppositeIndex((CellElement) cell);
    }

    public int getSpan(ResultCellElement cell) {
        return getSpan((CellElement) cell);
    }

    public int getOppositeSpan(ResultCellElement cell) {
        return getOppositeSpan((CellElement) cell);
    }

    /**
     * A copy of the cell moved to the given place, with its spans kept.
     */
    public CellElement derive(CellElement cell, int oppositeIndex, int index) {
        // Keeps both spans. With the row helper, a cell of row span 2 derived to (3, 10) lands at
        // column 3, row 10 and still spans two rows.
        return derive(cell, oppositeIndex, index, getOppositeSpan(cell), getSpan(cell));
    }

    /**
     * A copy of the cell moved to the given place with the given spans; the cell itself is not changed.
     */
    public CellElement derive(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span) {
        CellElement copy;
        try {
            copy = (CellElement) cell.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        place(copy, oppositeIndex, index, oppositeSpan, span);
        return copy;
    }

    public CellElement derive(ResultCellElement cell, int oppositeIndex, int index) {
        return derive((CellElement) cell, oppositeIndex, index);
    }

    public CellElement derive(ResultCellElement cell, int oppositeIndex, int index, int oppositeSpan, int span) {
        return derive((CellElement) cell, oppositeIndex, index, oppositeSpan, span);
    }
}
