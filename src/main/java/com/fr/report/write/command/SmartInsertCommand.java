/*
 * Inserts rows with appendData at the cell named by "ccolumn" and "crow", unlike the simple
 * insert, which reads "ccols" and "crows".
 */
package com.fr.report.write.command;

import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;

class SmartInsertCommand extends InsertCommand {

    SmartInsertCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        super(session, request);
    }

    @Override
    protected AppendRowData appendRowData() throws WriteException {
        int col = Integer.parseInt(getParameter("ccolumn"));
        int row = Integer.parseInt(getParameter("crow"));

        WriteECReport report = getReport();
        // InsertCommand checks getReport for null before calling this method, and the report is
        // looked up again here.
        return report.appendData(ColumnRow.valueOf(col, row), isBeforePoint(), getCount(), false);
    }
}
