/*
 * Inserts rows by the simple method at the cell given by "ccols" and "crows", using the shared
 * beforePoint and count parameters.
 */
package com.fr.report.write.command;

import com.fr.stable.ColumnRow;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;

class SimpleInsertCommand extends InsertCommand {
    SimpleInsertCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        super(session, request);
    }

    @Override
    protected AppendRowData appendRowData() throws WriteException {
        int ccols = Integer.parseInt(getParameter("ccols"));
        int crows = Integer.parseInt(getParameter("crows"));

        // The two trailing flags are always passed as false.
        return getReport().simpleAppendData(ColumnRow.valueOf(ccols, crows), isBeforePoint(), getCount(), false, false);
    }
}
