/*
 * Deletes the data at the cell named by "ccolumn" and "crow", then replies with the sheets that
 * need refreshing.
 */
package com.fr.report.write.command;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;

class SmartDeleteCommand extends DeleteWriteCommand {

    SmartDeleteCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        super(session, request);
    }

    @Override
    public JSONObject executeSafely() {
        // Parsed before the report check and outside the try, so a missing or non-numeric
        // parameter throws out of executeSafely instead of going into the reply.
        int col = Integer.parseInt(getParameter("ccolumn"));
        int row = Integer.parseInt(getParameter("crow"));

        WriteECReport report = getReport();
        JSONObject jo = new JSONObject();
        if (report != null) {
            try {
                report.deleteData(ColumnRow.valueOf(col, row));
                jo.put("refreshSheetList", new JSONArray(recalculate()));
            } catch (WriteException e) {
                jo.put("exception", e.getMessage());
            }
        }

        return jo;
    }
}
