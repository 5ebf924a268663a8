/*
 * Shared flow for the insert commands: executeSafely asks the subclass to append rows, then
 * replies with the focus cell it returns and the sheets to refresh, turning any exception into an
 * "exception" message.
 */
package com.fr.report.write.command;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.core.cell.ReportContext2;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;

abstract class InsertCommand extends AbstractWriteCommand {

    InsertCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        super(session, request);
    }

    boolean isBeforePoint() {
        // Boolean.valueOf gives false for a missing value or any value other than "true", ignoring
        // case.
        return Boolean.valueOf(getParameter("beforePoint"));
    }

    int getCount() {
        return Integer.parseInt(getParameter("count"));
    }

    @Override
    public JSONObject executeSafely() {
        JSONObject jo = new JSONObject();

        // With no write report, the reply is an empty JSON object.
        if (getReport() != null) {
            try {
                ColumnRow fec = appendRowData().getFeCell();

                JSONObject fecJo = new JSONObject();
                // A null focus cell still leaves an empty "fec" object in the reply.
                if (fec != null) {
                    fecJo.put("col", fec.column);
                    fecJo.put("row", fec.row);
                }

                jo.put("fec", fecJo);
                jo.put("refreshSheetList", new JSONArray(recalculate()));
            } catch (Exception e) {
                // This also catches parse failures of the count or position parameters inside
                // appendRowData.
                jo.put("exception", e.getMessage());
            }
        }
        return jo;
    }

    protected abstract AppendRowData appendRowData() throws WriteException;

    protected ReportContext2 getSe() {
        CalculatableResWorkSheet ecDocument = (CalculatableResWorkSheet) getReport();
        return ecDocument.getSE();
    }
}
