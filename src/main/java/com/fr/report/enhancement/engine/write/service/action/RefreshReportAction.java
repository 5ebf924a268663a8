/*
 * Serves a no-session command that re-runs the refresh of cached sheet results in the write result
 * book held in the session, either for one sheet or for every sheet the book returns. It replies
 * with an empty JSON object on success, and with an error field carrying the exception message if
 * any step fails.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.stable.collections.map.IntMap;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 * 刷新指定sheet, 未指定时刷新所有sheet
 */
public class RefreshReportAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "refresh_report";
    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(httpServletRequest, sessionIDInfor, 96);
        // The default -1, like any negative value, selects the refresh-all branch below; a value
        // of 0 or more targets that single sheet.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(httpServletRequest, "reportIndex", -1);
        JSONObject jsonObject = JSONObject.create();
        try {
            WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
            // With no book cached in the session nothing is refreshed and the reply is an empty
            // object.
            if (bookDataProvider != null) {
                if (reportIndex >= 0) {
                    WriteResultReportDataProvider report = bookDataProvider.getReport(reportIndex, deal);
                    if (report != null) {
                        report.refresh();
                    }
                } else {
                    // getReports yields IntMap entries whose value is the sheet provider. Sheets
                    // are refreshed one after another, so an exception from one stops the rest and
                    // is reported through the catch.
                    Iterator iterator = bookDataProvider.getReports(deal).iterator();
                    while (iterator.hasNext()) {
                        IntMap.Entry entry = (IntMap.Entry) iterator.next();
                        ((WriteResultReportDataProvider) entry.value).refresh();
                    }
                }
            }
        } catch (Exception e) {
            jsonObject.put("error", e.getMessage());
        }
        WebUtils.printAsJSON(httpServletResponse, jsonObject);
    }
}
