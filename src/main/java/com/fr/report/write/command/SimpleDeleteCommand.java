/*
 * Deletes one or more rows given as comma-separated row and column lists, recalculating after each
 * one, and then picks a visible row nearby to return as the next focus cell.
 */
package com.fr.report.write.command;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.WriteException;

import javax.servlet.http.HttpServletRequest;

class SimpleDeleteCommand extends DeleteWriteCommand {

    SimpleDeleteCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        super(session, request);
    }

    @Override
    public JSONObject executeSafely() {
        JSONObject jo = new JSONObject();

        try {
            JSONObject fecJo;
            String row0 = getParameter("crows");
            String col0 = getParameter("ccols");
            // Missing lists or no write report give an empty reply.
            if (row0 == null || col0 == null || getReport() == null) {
                return jo;
            }

            String[] rows = row0.split(",");
            String[] cols = col0.split(",");
            // The row list sets the count; if cols has fewer entries, the loop throws
            // ArrayIndexOutOfBoundsException, which ends up as the "exception" entry.
            int delCount = rows.length;
            WriteECReport report = getReport();

            for (int i = 0; i < delCount; i++) {
                deleteRow(ColumnRow.valueOf(Integer.parseInt(cols[i]), Integer.parseInt(rows[i])), report);
            }
            int startRow = Integer.parseInt(rows[0]);

            boolean found = false;
            // Searches upward from the row above the first deleted row for one whose height is not
            // zero; for example, rows "5,6" with row 4 at zero height and row 3 not gives a fec
            // row of 3 in the first listed column.
            for (int i = startRow - 1; i >= 0; i--) {
                UNIT rowHeight = report.getRowHeight(i);
                if (!ComparatorUtils.equals(rowHeight, UNIT.ZERO)) {
                    fecJo = new JSONObject();
                    fecJo.put("col", Integer.parseInt(cols[0]));
                    fecJo.put("row", i);
                    jo.put("fec", fecJo);
                    found = true;
                    break;
                }
            }
            if (!found) {
                // If no row above qualifies, searches downward from the row after the first
                // deleted one; if none there either, "fec" is left out.
                for (int i = Integer.parseInt(rows[0]) + 1; i < report.getRowCount(); i++) {
                    UNIT rowHeight = report.getRowHeight(i);
                    if (!ComparatorUtils.equals(rowHeight, UNIT.ZERO)) {
                        fecJo = new JSONObject();
                        fecJo.put("col", Integer.parseInt(cols[0]));
                        fecJo.put("row", i);
                        jo.put("fec", fecJo);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            jo.put("exception", e.getMessage());
        }
        return jo;
    }

    private void deleteRow(ColumnRow cr, WriteECReport report) throws WriteException {
        report.simpleDeleteData(cr);
        // Each delete is followed by a full recalculation with the session's execute parameters.
        report.recalculate(null, getSession().getParameterMap4Execute());
    }
}
