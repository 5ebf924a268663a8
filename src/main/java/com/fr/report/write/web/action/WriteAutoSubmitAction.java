/*
 * Handles a submit for a session that is already open: it finds the session by the sessionID
 * parameter, runs SubmitHelper on the session's write workbook with the template's processed
 * parameters, and answers with a one-element JSON array holding fr_submitinfo. A missing session
 * or a WriteSubmitException becomes success false with a failure text; any other exception is only
 * logged and nothing is written to the response.
 */
package com.fr.report.write.web.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.fun.FormatActionProvider;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.SubmitHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteSubmitException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * format=submit: 不显示填报页面, 把模板按填报方式计算出的数据直接提交.
 */
public class WriteAutoSubmitAction implements FormatActionProvider {

    @Override
    public void doAction(HttpServletRequest req, HttpServletResponse res) {
        try {
            submit(req, res);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private void submit(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        JSONObject info = new JSONObject();
        if (sessionIDInfor == null) {
            info.put("success", false);
            info.put("failinfo", "SessionID: \"" + sessionID + "\" not exist.");
        } else {
            TemplateWorkBook tplWB = sessionIDInfor.getWorkBookDefine();
            try {
                // Locking the session info keeps two submits for the same session from running at
                // once.
                synchronized (sessionIDInfor) {
                    SubmitHelper.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(), tplWB,
                            ReportWebUtils.dealWithReportParameters(tplWB, sessionIDInfor.getParameterMap4Execute()));
                }
                info.put("success", true);
            } catch (WriteSubmitException ex) {
                FineLoggerFactory.getLogger().error(ex.getMessage(), ex);
                String failInfo = ex.getMessage();
                // Everything up to and including ERROR_PREFIX is cut off: a message "x" +
                // ERROR_PREFIX + "bad value" is sent as "bad value"; without the prefix the whole
                // message is sent.
                int prefix = failInfo == null ? -1 : failInfo.indexOf(ReportWriteAttr.ERROR_PREFIX);
                if (prefix != -1) {
                    failInfo = failInfo.substring(prefix + ReportWriteAttr.ERROR_PREFIX.length());
                }
                info.put("success", false);
                info.put("failinfo", failInfo);
                info.put("reportIndex", ex.getReportIndex());
            }
        }
        // The client gets [{"fr_submitinfo": {...}}] whether or not the submit worked.
        JSONObject result = new JSONObject();
        result.put("fr_submitinfo", info);
        JSONArray array = new JSONArray();
        array.put(result);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(array);
        writer.flush();
        writer.close();
    }
}
