/*
 * Serves a no-session web command that finds cell entries on one sheet of the write result book
 * cached in the session, either by widget name or by explicit coordinate pairs, and returns their
 * cell configs grouped by block. The book must already be stored in the session under its key. The
 * single handler reads the request parameters, gathers the matching cell entries, converts each
 * one with a shared calculator, and prints one JSON object. Any exception raised inside the lookup
 * is reported in an error field instead of propagating.
 */
package com.fr.report.enhancement.engine.write.service.action;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteCellElementInfo;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 * 根据控件名获取控件位置配置
 */
public class GetWidgetCellAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "widgets";
    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(httpServletRequest, sessionIDInfor, 96);
        String widgetName = WebUtils.getHTTPRequestParameter(httpServletRequest, "widgetName");
        // sheetIndex defaults to 0 when absent, so callers that omit it address the first sheet.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(httpServletRequest, "sheetIndex", 0);
        String cr = WebUtils.getHTTPRequestParameter(httpServletRequest, "cr");//不传widgetName时按cr取单元格, 格式为 数字,数字;数字,数字;.....
        JSONObject jsonObject = JSONObject.create();
        try {
            WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
            // The whole lookup is skipped when both widgetName is blank and cr is empty; with no
            // book in the session the response is an empty object.
            if (bookDataProvider != null && (StringUtils.isNotBlank(widgetName) || StringUtils.isNotEmpty(cr))) {
                WriteResultReportDataProvider report = bookDataProvider.getReport(reportIndex, deal);

                List<WriteCellElementInfo> ceInfoList;
                // A non-blank widgetName takes priority and cr is then ignored.
                if (StringUtils.isNotBlank(widgetName)) {
                    ceInfoList = report.getCEInfoByWidgetName(widgetName);
                } else {
                    ceInfoList = new ArrayList<>();
                    // Each semicolon-separated entry must split into exactly two comma parts, and
                    // other entries are skipped. For cr "1,2;3;4,5" only the pairs (1,2) and (4,5)
                    // are looked up. A non-numeric part throws NumberFormatException, which lands
                    // in the catch below and turns the whole reply into an error.
                    String[] crArr = cr.split(";");
                    for (String crValue : crArr) {
                        String[] splitArr = crValue.split(",");
                        if (splitArr.length == 2) {
                            WriteCellElementInfo ceInfo = report.getCeInfo(Integer.parseInt(splitArr[0]), Integer.parseInt(splitArr[1]));
                            // Coordinates with no cell entry are silently dropped, so the result
                            // can hold fewer cells than were requested.
                            if (ceInfo != null) ceInfoList.add(ceInfo);
                        }
                    }
                }

                // Each array is created only when the first cell of that block type appears, so
                // blocks with no matching cells are left out of the reply rather than sent as
                // empty arrays.
                JSONArray corner = null, north = null, west = null, center = null;
                // One calculator is reused for every cell config built in this request.
                Calculator calculator = Calculator.createCalculator();
                for (WriteCellElementInfo ceInfo : ceInfoList) {
                    switch (ceInfo.getBlockType()) {
                        case CORNER:
                            if (corner == null) {
                                corner = JSONArray.create();
                            }
                            corner.put(WriteEnhanceUtils.getCellConfig(ceInfo, deal, calculator));
                            break;
                        case NORTH:
                            if (north == null) {
                                north = JSONArray.create();
                            }
                            north.put(WriteEnhanceUtils.getCellConfig(ceInfo, deal, calculator));
                            break;
                        case WEST:
                            if (west == null) {
                                west = JSONArray.create();
                            }
                            west.put(WriteEnhanceUtils.getCellConfig(ceInfo, deal, calculator));
                            break;
                        case CENTER:
                            if (center == null) {
                                center = JSONArray.create();
                            }
                            center.put(WriteEnhanceUtils.getCellConfig(ceInfo, deal, calculator));
                            break;
                        // Any other block type contributes nothing to the reply.
                        default:
                            break;
                    }
                }
                // The arrays are attached only after the loop finishes, so a failure while
                // converting any cell leaves the reply with just the error field.
                if (corner != null) {
                    jsonObject.put("corner", corner);
                }
                if (north != null) {
                    jsonObject.put("north", north);
                }
                if (west != null) {
                    jsonObject.put("west", west);
                }
                if (center != null) {
                    jsonObject.put("center", center);
                }
            }
        } catch (Exception e) {
            // The reply is still printed normally with the exception message, so clients must
            // check for this key rather than rely on the HTTP status.
            jsonObject.put("error", e.getMessage());
        }
        WebUtils.printAsJSON(httpServletResponse, jsonObject);
    }
}
