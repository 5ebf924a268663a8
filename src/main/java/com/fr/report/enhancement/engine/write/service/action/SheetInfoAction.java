package com.fr.report.enhancement.engine.write.service.action;

import com.fr.general.Background;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceUtils;
import com.fr.report.enhancement.engine.write.wrapper.dimension.WriteDimension;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBlockDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultBookDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.fun.WriteResultReportDataProvider;
import com.fr.report.enhancement.engine.write.wrapper.impl.WriteResultBookWrapper;
import com.fr.report.enhancement.engine.write.wrapper.util.BlockType;
import com.fr.report.fit.FitUtil;
import com.fr.web.CopyrightInfoUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 * 获取当前sheet的报表基本信息,主要是背景相关
 */
public class SheetInfoAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "sheet_info";
    }

    @Override
    public void actionCMD(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        FitUtil.applyFitPara(httpServletRequest, sessionID);
        ReportRepositoryDeal deal = new ReportRepositoryDeal(httpServletRequest, sessionIDInfor, 96);
        // -1 marks a missing sheetIndex, and only this exact value is treated as unset in the
        // branches below.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(httpServletRequest, "sheetIndex", -1);
        WriteResultBookDataProvider bookDataProvider = (WriteResultBookDataProvider) sessionIDInfor.getAttribute(WriteResultBookDataProvider.KEY);
        if (bookDataProvider == null) {
            // The wrapper is stored in the session under the same key the other commands here
            // read, so later calls reuse this instance.
            bookDataProvider = new WriteResultBookWrapper(sessionIDInfor);
            sessionIDInfor.setAttribute(WriteResultBookDataProvider.KEY, bookDataProvider);
            // A freshly created book is not recalculated; an unset index simply falls back to
            // sheet 0.
            if (reportIndex == -1) {
                reportIndex = 0;
            }
        } else {
            if (reportIndex == -1) {
                // 一次性重新计算所有sheet
                bookDataProvider.reCalculateAllSheets(deal);
                reportIndex = 0;
            } else {
                // 单独重新计算当前sheet
                bookDataProvider.reCalculateSheet(deal, reportIndex);
            }
        }
        JSONObject jsonObject = JSONObject.create();
        // A missing sheetIndex has been defaulted to sheet 0 by this point.
        WriteResultReportDataProvider reportDataProvider = bookDataProvider.getReport(reportIndex, deal);
        if (reportDataProvider != null) {
            JSONObject blockJSON = JSONObject.create();
            // Each block is keyed in the reply by its type's string form and holds that block's
            // content height and width.
            Iterator<Map.Entry<BlockType, WriteResultBlockDataProvider>> iterator = reportDataProvider.getBlocks().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<BlockType, WriteResultBlockDataProvider> entry = iterator.next();
                WriteResultBlockDataProvider blockDataProvider = entry.getValue();
                JSONObject blockInfo = JSONObject.create();
                blockInfo.put("contentHeight", blockDataProvider.getDimension().getHeight());
                blockInfo.put("contentWidth", blockDataProvider.getDimension().getWidth());
                blockJSON.put(blockDataProvider.getType().toString(), blockInfo);
            }
            jsonObject.put("block", blockJSON);
            // The background is sized to the CENTER block's dimensions, so this line expects the
            // sheet provider to return a CENTER block.
            WriteDimension dimension = reportDataProvider.getBlock(BlockType.CENTER).getDimension();
            Background background = reportDataProvider.getSheetBackground();
            if (background != null) {
                jsonObject.put("background", ReportHTMLWriterUtils.writeJSONBackground(background, deal, dimension.getWidth(), dimension.getHeight()));
            }
            jsonObject.put("selectableCell", WriteEnhanceUtils.getEditorCellInfo(reportDataProvider.getSelectableEditorCEInfo()));
            jsonObject.put("watermark", ReportUtils.getWatermarkAttrFromTemplateAndGlobal(sessionIDInfor.getWorkBook2Show()).createJSONConfig());
            jsonObject.put("copyright", CopyrightInfoUtils.createJSONConfig(httpServletRequest));
        }
        // When no provider exists for the index, the reply is an empty object.
        WebUtils.printAsJSON(httpServletResponse, jsonObject);
    }
}
