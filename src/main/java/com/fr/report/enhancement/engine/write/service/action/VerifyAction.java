/*
 * Serves a no-session command that runs write verification for one sheet or for all sheets.
 * Alongside the verification results, it returns the verify configuration of each field editor
 * cell in those sheets. The verification itself is delegated to WriteVerifyAction, which fills
 * verifyList, while getEditorConfig turns cell entries from the write result book cached in the
 * session into JSON. A successful reply holds the two arrays verifyList and editorConfigList.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.enhancement.engine.write.bridge.Bridge;
import com.fr.report.enhancement.engine.write.bridge.FieldEditorBridge;
import com.fr.report.enhancement.engine.write.bridge.WidgetBridge;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.collections.map.IntMap;
import com.fr.stable.web.Repository;
import com.fr.web.JSONReportUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.actions.WriteVerifyAction;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 * 根据新内核结果集校验
 */
public class VerifyAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "write_verify";
    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(httpServletRequest, sessionIDInfor, 96);
        // The session is checked before any session attribute is read. On failure the error
        // handler writes the response, and the method returns without printing JSON.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(httpServletRequest, httpServletResponse, "cmd: \"" + this.getCMD() + "\", SessionID: \"" + sessionID + "\" not exist.");
            return;
        }
        // The parameter is read as a string so that its absence (null) selects the all-sheets
        // branch. A value that is present must parse as an integer, or Integer.parseInt throws.
        String reportIndex = WebUtils.getHTTPRequestParameter(httpServletRequest, "reportIndex");
        JSONArray verifyList = JSONArray.create();
        JSONArray editorConfigList = JSONArray.create();
        WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        if (reportIndex != null) {
            int currentSheetIndex = Integer.parseInt(reportIndex);
            // Verification results are appended first, then the sheet's editor config is built
            // from the cached book, which must already exist in the session.
            WriteVerifyAction.handleReport(httpServletRequest, false, sessionIDInfor, currentSheetIndex, verifyList);
            WriteResultReportDataProvider report = bookDataProvider.getReport(currentSheetIndex, deal);
            JSONObject reportJSONObject = JSONObject.create();
            reportJSONObject.put("sheetIndex", currentSheetIndex);
            reportJSONObject.put("config", getEditorConfig(report.getEditorCEInfo(), deal));
            editorConfigList.put(reportJSONObject);
        } else {
            WriteVerifyAction.handleAllReports(httpServletRequest, false, sessionIDInfor, verifyList);
            IntMap reports = bookDataProvider.getReports(deal);
            // Sheets are fetched by index from 0 to size-1, so this relies on the map holding
            // sheets under consecutive keys starting at 0. Each entry's sheetIndex is the loop
            // counter.
            for (int i = 0; i < reports.size; i++) {
                JSONObject reportJSONObject = JSONObject.create();
                reportJSONObject.put("sheetIndex", i);
                reportJSONObject.put("config", getEditorConfig(((WriteResultReportDataProvider) reports.get(i)).getEditorCEInfo(), deal));
                editorConfigList.put(reportJSONObject);
            }
        }
        JSONObject resultJO = JSONObject.create();
        resultJO.put("verifyList", verifyList);
        resultJO.put("editorConfigList", editorConfigList);
        WebUtils.printAsJSON(httpServletResponse, resultJO);
    }

    /**
     * Builds a config only for cells whose widget maps to a FieldEditorBridge, so an empty list
     * yields an empty array. The bridge fills each config, which then gets the cell's raw value,
     * id and column-row label, using one calculator shared across all cells.
     */
    public static JSONArray getEditorConfig(List<WriteCellElementInfo> list, Repository repository) throws JSONException {
        JSONArray jsonArray = JSONArray.create();
        Calculator calculator = Calculator.createCalculator();
        for (int i = 0; i < list.size(); i++) {
            WriteCellElementInfo ce = list.get(i);
            Bridge widgetBridge = WidgetBridge.create(ce.getWidget());
            if (widgetBridge instanceof FieldEditorBridge) {
                JSONObject widgetConfig = JSONObject.create();
                ((FieldEditorBridge) widgetBridge).createJSONConfig4Verify(repository, calculator, widgetConfig);
                widgetConfig.put("value", JSONReportUtils.object2JSONable(ce.getValueInfo(calculator, repository).getRawValue()));
                widgetConfig.put("id", ce.getCeId());
                CellElement element = ce.getCE();
                // The cr label comes from the cell element's own column and row, not from the
                // entry's id.
                ColumnRow columnRow = ColumnRow.valueOf(element.getColumn(), element.getRow());
                widgetConfig.put("cr", columnRow.toString());
                jsonArray.put(widgetConfig);
            }
        }
        return jsonArray;
    }
}
