/*
 * Base for the row insert and delete commands that run against one report session and one HTTP
 * request. Subclasses read request parameters through getParameter, find the target report with
 * getReport, and call recalculate to learn which sheets need refreshing. execute locks on the
 * session object before calling executeSafely, so commands on the same session run one at a time.
 */
package com.fr.report.write.command;

import com.fr.json.JSONObject;
import com.fr.report.core.reserve.RelationElem;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

abstract class AbstractWriteCommand implements WriteCommand {

    private final ReportSessionIDInfor session;

    private final HttpServletRequest request;

    AbstractWriteCommand(ReportSessionIDInfor session, HttpServletRequest request) {
        assert session != null;
        assert request != null;

        this.session = session;
        this.request = request;
    }

    ReportSessionIDInfor getSession() {
        return session;
    }

    String getParameter(String name) {
        return WebUtils.getHTTPRequestParameter(request, name);
    }

    WriteECReport getReport() {
        // The "reportIndex" parameter must parse as an integer, otherwise NumberFormatException is
        // thrown.
        int index = Integer.parseInt(getParameter("reportIndex"));

        ResultReport report = session.getWorkBook2Show().getResultReport(index);
        if (report instanceof WriteECReport) {
            return (WriteECReport) report;
        }
        // Gives null when the result report at that index is not a WriteECReport, and callers
        // check for that.
        return null;
    }

    List<Integer> recalculate() {
        // Casts without a null check, so a report that is not a write report fails here with
        // NullPointerException at je.recalculate.
        AbstractResECWorkSheet je = (AbstractResECWorkSheet) getReport();
        List<RelationElem> list = (List<RelationElem>) je.recalculate(null, getSession().getParameterMap4Execute(), false);
        //保存重算的sheet索引
        List<Integer> sheetList = new ArrayList<Integer>();
        // Collects distinct sheet indexes in first-seen order; for example, elements on sheets 0,
        // 2, 0 give [0, 2].
        for (RelationElem re : list) {
            int sheet = re.getSheetIndex();
            if (!sheetList.contains(sheet)) {
                sheetList.add(sheet);
            }
        }

        return sheetList;
    }

    @Override
    public JSONObject execute() throws Exception {
        synchronized (getSession()) {
            return executeSafely();
        }
    }

    public abstract JSONObject executeSafely() throws Exception;
}
