/*
 * Write-mode box element whose extended results are BCE_Extend_WRITE cells, with a helper that
 * appends one result cell to its result list.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cell.CellBehavior;
import com.fr.report.core.cell.CellBoxElement;
import com.fr.report.core.cell.ResultCellElement2;
import com.fr.report.core.cell.RowsExtendable;

import java.util.ArrayList;
import java.util.List;

/**
 * 对应模板页面的每个单元格的结果集
 */
public class BE_WRITE extends CellBoxElement {
    public BE_WRITE(CellBehavior sbe_leftPE, CellBehavior sbe_upPE) {
        super(sbe_leftPE, sbe_upPE);
    }

    protected RowsExtendable createBoxCE_Extends(int[] rows, Object boxValue, CellBoxElement be) {
        return new BCE_Extend_WRITE(rows, boxValue, be);
    }

    public void add_ce_array(ResultCellElement2 ce_array) {
        List cel_temp = this.getResultBoxCE();

        // A missing list is replaced by a new one, and the list is always stored back so the first
        // append registers it. Duplicates are not checked.
        if (cel_temp == null) {
            cel_temp = new ArrayList();
        }

        cel_temp.add(ce_array);
        this.setResultBoxCE(cel_temp);

    }
}
