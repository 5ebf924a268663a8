/*
 * Expansion helper tied to a ReportContext2. Its parent lookup prefers the left parent over the up
 * parent, and its result lookup reads the sheet with extend_pos as the column and storage_pos as
 * the row; UpFirstExpandContext mirrors both choices.
 */
package com.fr.report.core.cell;

import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.worksheet.PageRWorkSheet;

class LeftFirstExpandContext extends ReportContext2.LeadHelperBase {

    final ReportContext2 context;

    LeftFirstExpandContext(ReportContext2 context, CellHelper cellHelper, CellElementCaseHelper cellHelperExtra, CellComparator type, CellOrientation gl, boolean needCreate) {
		// LeadHelperBase is an inner class of ReportContext2, so the super call needs a qualifying
		// outer instance.
		context.super(cellHelper, cellHelperExtra, type, gl, needCreate);

        this.context = context;
	}

    @Override
    public ResultCellElement2 getParentBox(CellBoxElement ce) {
        //优先取左父格，其次取上父格
        if (ce.leftPE instanceof ResultCellElement2) {
            return (ResultCellElement2) ce.leftPE;
        } else if (ce.upPE instanceof ResultCellElement2) {
            return (ResultCellElement2) ce.upPE;
        } else return null;
    }

    @Override
    public ResultCellElement getResultCell(PageRWorkSheet wolksheet, int storage_pos, int extend_pos) {
        // getCellElement takes the column first, so extend_pos is the column and storage_pos is
        // the row.
        return (ResultCellElement) wolksheet.getCellElement(extend_pos, storage_pos);
    }
}
