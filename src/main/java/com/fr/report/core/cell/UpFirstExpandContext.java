/*
 * Expansion helper tied to a ReportContext2. Its parent lookup prefers the up parent over the left
 * parent, and its result lookup reads the sheet with storage_pos as the column and extend_pos as
 * the row, the reverse of LeftFirstExpandContext.
 */
package com.fr.report.core.cell;

import com.fr.report.cell.CellHelper;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cellcase.CellElementCaseHelper;
import com.fr.report.worksheet.PageRWorkSheet;

class UpFirstExpandContext extends ReportContext2.LeadHelperBase {

    final ReportContext2 context;

	UpFirstExpandContext(ReportContext2 context, CellHelper cellHelper, CellElementCaseHelper cellHelperExtra, CellComparator type, CellOrientation gl, boolean needCreate) {
		// The qualified super call is needed because LeadHelperBase is an inner class of
		// ReportContext2.
		context.super(cellHelper, cellHelperExtra, type, gl, needCreate);

        this.context = context;
	}

    @Override
    public ResultCellElement2 getParentBox(CellBoxElement ce) {
        //优先取上父格，其次取左父格
        if (ce.upPE instanceof ResultCellElement2) {
            return (ResultCellElement2) ce.upPE;
        } else if (ce.leftPE instanceof ResultCellElement2) {
            return (ResultCellElement2) ce.leftPE;
        } else return null;
    }

    @Override
    public ResultCellElement getResultCell(PageRWorkSheet wolksheet, int storage_pos, int extend_pos) {
        // getCellElement takes the column first, so storage_pos is the column and extend_pos is
        // the row.
        return (ResultCellElement) wolksheet.getCellElement(storage_pos, extend_pos);
    }
}
