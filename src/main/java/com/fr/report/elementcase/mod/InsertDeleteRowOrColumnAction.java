package com.fr.report.elementcase.mod;

import com.fr.base.DynamicUnitList;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;

/**
 * Inserting or removing one row or column at an index: the sizes move, cell references at or
 * after the index move by one, and so does the frozen cell of the page attributes.
 */
public abstract class InsertDeleteRowOrColumnAction extends MOD_COLUMN_ROW {

    protected final int index;
    protected final DynamicUnitList sizeList;

    protected InsertDeleteRowOrColumnAction(int index, DynamicUnitList sizeList) {
        this.index = index;
        this.sizeList = sizeList;
    }

    /**
     * True for rows, false for columns.
     */
    protected abstract boolean isRow();

    /**
     * +1 for an insert, -1 for a removal.
     */
    protected abstract int step();

    /**
     * True for a negative index, which names no row or column.
     */
    public boolean intercept() {
        return index < 0;
    }

    public void mod_cwidth_rheight() {
        // Without a size list, only references and page attributes are moved.
        if (sizeList == null) {
            return;
        }
        if (step() > 0) {
            sizeList.insert(index);
        } else {
            sizeList.remove(index);
        }
    }

    /**
     * A reference at or after the index moves with the rows or columns; a reference to the removed
     * line itself stays where it is.
     */
    public ColumnRow mod_columnrow(ColumnRow cr) {
        if (cr == null) {
            return null;
        }
        int at = isRow() ? cr.getRow() : cr.getColumn();
        // Example at row 3: an insert turns row 3 into 4 and leaves row 2; a removal leaves row 3
        // and turns row 5 into 4.
        if (at < index || (step() < 0 && at == index)) {
            return cr;
        }
        return isRow() ? ColumnRow.valueOf(cr.getColumn(), cr.getRow() + step())
                : ColumnRow.valueOf(cr.getColumn() + step(), cr.getRow());
    }

    public Object mod_pageAttr(ReportPageAttrProvider pageAttr) {
        // Changes the page attributes in place and returns the same object; null passes through.
        if (pageAttr != null && pageAttr.getFreezeColumnRow() != null) {
            pageAttr.setFreezeColumnRow(mod_columnrow(pageAttr.getFreezeColumnRow()));
        }
        return pageAttr;
    }
}
