/*
 * Supplies write-mode types to the BaseElementFactory creation hooks: BE_WRITE for box elements,
 * BCE_WRITE for single result cells and BCE_Extend_WRITE for results that cover several rows.
 */
package com.fr.write.core;

import com.fr.report.core.cell.BaseElementFactory;
import com.fr.report.core.cell.CellBehavior;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.cell.RowsExtendable;
import com.fr.write.core.cal.BCE_Extend_WRITE;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.core.cal.BE_WRITE;

public class WriteBoxFactory extends BaseElementFactory {
    protected CellBoxElement newBE(CellBehavior sbe_leftPE, CellBehavior sbe_upPE) {
        return new BE_WRITE(sbe_leftPE, sbe_upPE);
    }

    protected ResultCellElement2 newBoxCE(Object boxValue, CellBoxElement be) {
        return new BCE_WRITE(boxValue, be);
    }

    /**
     * The rows array is stored by reference in the new cell, so later changes to the array show
     * through it.
     */
    protected RowsExtendable newBoxCEExtend(int[] rows, Object boxValue, CellBoxElement be) {
        return new BCE_Extend_WRITE(rows, boxValue, be);
    }
}
