/*
 * Builds the page context and the HTML page for the enhanced write preview of a workbook.
 * createContext4Tpl gathers sheet names, write and background settings, stashed draft data, the
 * parameter panel and the toolbars into one JSON object, stores it as "report_args" and then
 * renders a start script from a template using the finished params. flushHtml takes a params map,
 * adds the doctype, the script and stylesheet tags and the websocket settings, and writes the page
 * template. For old IE it writes a not-supported page instead. Each builder catches and logs its
 * own exceptions, so a failing section leaves the others in place.
 */
package com.fr.report.enhancement.engine.write.stable;

import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.base.entity.AMDConstants;
import com.fr.base.parameter.ParameterUI;
import com.fr.decision.webservice.utils.WebServiceUtils;
import com.fr.form.main.parameter.FormParameterUI;
import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.main.FineBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.report.core.ReportUtils;
import com.fr.report.enhancement.engine.write.bridge.ParameterPanelBridge;
import com.fr.report.enhancement.engine.write.bridge.ToolBarManagerBridge;
import com.fr.report.enhancement.engine.write.bridge.WebWriteBridge;
import com.fr.report.fit.FitUtil;
import com.fr.report.report.Report;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebWrite;
import com.fr.report.write.entity.WriteStashEntity;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Repository;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.RTypeService;
import com.fr.web.RepositoryHelper;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.stash.WriteStashManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@EnableMetrics
public class WriteEnhanceActor extends WriteActor {
	/**
	 * Key in the template params under which the book's fit configuration string is stored.
	 */
	private final static String FIT_CONFIG = "__fitConfig__";
    @Override
    public String description() {
        return Inter.getLocText("Fine-Engine_Report_Write_Enhance_Preview");
    }

    @Override
    public String panelType() {
        return "write_plus";
    }

    /**
     * Returns an empty array because the toolbars are instead sent to the browser as JSON inside
     * "report_args" by createToolBarManagers.
     */
    @Override
    public ToolBarManager[] toolbarManagers(Repository repository) {
        return new ToolBarManager[0];
    }

    /**
     * Returns the template params for the preview page: common pane values plus report_args,
     * tplDeps, the fit flags and the rendered start script.
     */
    @Override
    public Map<String, Object> createContext4Tpl(HttpServletRequest req, ReportSessionIDInfor sessionInfor) {
        // In debug mode the script and style resources are refreshed on every request, so edited
        // front-end files are picked up.
        if (StableUtils.isDebug()) {
            StableFactory.refreshJavaScriptFiles();
            StableFactory.refreshTypeStyleFiles();
        }
        Map<String, Object> params = ReportWebUtils.context4CommonPaneTpl(req, sessionInfor);
        // The calculator has the session's book bound under Report.KEY and is passed to the
        // toolbar bridges when they evaluate their config.
        Calculator cal = Calculator.createCalculator();
        FineBook book = sessionInfor.getContextBook();
        cal.setAttribute(Report.KEY, book);
        Repository repository = new ReportRepositoryDeal(req, sessionInfor, 96);

        // All three builders write into this same object, which is serialized only once they have
        // finished. createWebConfig also stores any stashed draft on the session.
        JSONObject parameters = JSONObject.create();
        createWebConfig(sessionInfor, repository, parameters);
        createParameterPanel(sessionInfor, repository, parameters);
        createToolBarManagers(repository, cal, parameters);
        params.put("report_args", parameters.toString());
        // Strips the three-character ".js" suffix: the length is 16, so substring(0, 13) gives
        // "write-enhance".
        params.put("tplDeps", "write-enhance.js".substring(0, "write-enhance.js".length() - 3));
        params.put("__fit__", isFitInBrowser(book));
        dealWithFitConfig(params, book);

        // The script is rendered last because the template reads the params filled above. On
        // IOException the "script" key is left unset and only the error is logged.
        try {
            String script = renderStartScript(params);
            params.put("script", script);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return params;
    }

    /**
     * True when the book's fit attributes ask for the report to fit the browser window. The result
     * is sent as "__fit__".
     */
    private boolean isFitInBrowser(FineBook book) {
		return FitUtil.isCptFitInBrowser(book.getReportFitAttr());
	}

	/**
	 * Stores the book's fit configuration as a string under FIT_CONFIG for the page template.
	 */
	private void dealWithFitConfig(Map<String, Object> params, FineBook book) {
    	params.put(FIT_CONFIG, FitUtil.getFitConfig(book.getReportFitAttr()).toString());
    }

    /**
     * Writes the preview page. Old IE gets only a localized notice in the not-supported template
     * and returns early.
     */
    @Override
    @Focus(id="com.fr.report.preview.write.enhance", text = "Fine-Engine_Report_Write_Enhance_Preview", source= Original.EMBED)
    public void flushHtml(HttpServletRequest req, HttpServletResponse res, Map<String, Object> params, ReportSessionIDInfor sessionID) throws IOException {
        params.put("DOCTYPE", "<!DOCTYPE html>");
        params.put("chartJsName", "finereport.chart.js");

        if (WriteEnhanceUtils.isLowVersionIE(req)) {
            params.put("body_html", "<p>" + Inter.getLocText("Fine-Engine_Write_Enhance_Browser_Not_Support_Write_Enhance") + "</p>");
            WebUtils.writeOutTemplate("/com/fr/report/enhancement/web/core/html/not-support.html", res, params);
            return;
        }
        try {
            // Without AMD support the write-enhance script tag is added explicitly. Its ${...}
            // placeholders are filled from params, and the tag is appended after any existing
            // jslink entries with a newline so earlier links are kept.
            if (!AMDConstants.isSupportAMD()) {
				String jsScriptInject = "<script type=\"text/javascript\" src=\"${servletURL}?op=emb&resource="
						+ "write-enhance.js" + "&inter=${__locale__}&__fr_locale__=${__fr_locale__}&__v__=${__v__}&jsVersion=${jsVersion}\"></script>";
				jsScriptInject = TemplateUtils.renderParameter4Tpl(jsScriptInject, params);

				if (params.containsKey("jslink")) {
					params.put("jslink", params.get("jslink") + "\n" + jsScriptInject);
				} else {
					params.put("jslink", jsScriptInject);
				}
			}
            // The stylesheet link is always added, whatever the AMD setting, and is appended to
            // any existing csslink value in the same way.
            String cssScriptInject = "<link rel=\"stylesheet\" type=\"text/css\" href=\"${servletURL}?op=emb&resource="
                    + "write-enhance.css" + "&cssVersion=${cssVersion}\"/>";
            cssScriptInject = TemplateUtils.renderParameter4Tpl(cssScriptInject, params);

            if (params.containsKey("csslink")) {
                params.put("csslink", params.get("csslink") + "\n" + cssScriptInject);
            } else {
                params.put("csslink", cssScriptInject);
            }
            // 将webSocket配置加入到前端配置中
            Map<String, Object> webSocketInfo = WebServiceUtils.createSystemConfig();
            // Jackson serializes only the "webSocket" entry of the system config. If that entry is
            // absent, the string "null" is sent.
            String webSocketInfoStr = new ObjectMapper().writeValueAsString(webSocketInfo.get("webSocket"));
            params.put("webSocket", webSocketInfoStr);
        } catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        //默认模板
        String templateFilePath = ReportWebUtils.getPagePath();
        WebUtils.writeOutTemplate(templateFilePath, res, params);
    }

    /**
     * Renders the init script template with the same params map, so any key it references must be
     * set first.
     */
    private String renderStartScript(Map<String, Object> params) throws IOException {
        return TemplateUtils.renderTemplate("com/fr/report/enhancement/web/core/js/base/init.js.tpl", params);
    }

    /**
     * Adds each toolbar's JSON config to parameters under a top or bottom key chosen by the bar's
     * position. When several bars share a position, the later one replaces the earlier.
     */
    private void createToolBarManagers(Repository repository, Calculator cal, JSONObject parameters) {
        try {
            ReportSessionIDInfor sessionID = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(repository);

            ToolBarManager[] toolBars = ReportUtils.getToolBarFromWorkBook(sessionID.getContextBook(), 1);
            // When the workbook defines no toolbar, the default write toolbar is used, so the page
            // always gets at least one toolbar config.
            if (toolBars == null) {
                ToolBarManager manager = ToolBarManager.createDefaultWriteToolBar();
                toolBars = new ToolBarManager[]{manager};
            }

            for (ToolBarManager manager : toolBars) {
                ToolBarManagerBridge bridge = new ToolBarManagerBridge(manager);
                String key = bridge.isBottomPos() ? "bottomToolBarConfig" : "topToolBarConfig";
                JSONObject js = JSONObject.create();
                bridge.createJSONConfig(repository, cal, js);
                parameters.put(key, js);
            }
        } catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Adds "parameterPanelConfig" only for a form-style parameter UI. It returns early with no key
     * when the workbook has no parameter attributes or when either RTypeService check reports
     * true.
     */
    private void createParameterPanel(ReportSessionIDInfor sessionID, Repository repository, JSONObject parameters) {
        try {
            ReportParameterAttr attr = sessionID.getWorkBookDefine() == null ? null : sessionID.getWorkBookDefine().getReportParameterAttr();
            boolean isShowParaPane = ReportWebUtils.isShowParameterPanel(repository);
            if (attr == null || RTypeService.isNeedPara(isShowParaPane, attr)) {
                return;
            }
            // The request's parameters are applied to the session before the panel config is
            // built, so the widgets see the submitted values.
            RepositoryHelper.getSessionIDInfor(repository).applySessionIDInforParameters(repository.getHttpServletRequest());

            ParameterUI parameterUI = attr.getParameterUI();

            if (RTypeService.isSupportPara(attr, parameterUI)) {
                return;
            }

            if (parameterUI instanceof FormParameterUI) {
                JSONObject parameterPanelConfig = JSONObject.create();
                parameterPanelConfig.put("donotShowReportBeforeSubmit", attr.isDelayPlaying());
                parameterPanelConfig.put("background", BaseHTMLWriterUtils.jsonBackground(attr.getBackground(), repository));
                // The bridge receives a null calculator here, unlike the toolbar bridges.
                new ParameterPanelBridge((FormParameterUI) parameterUI).createJSONConfig(repository, null, parameterPanelConfig);

                parameters.put("parameterPanelConfig", parameterPanelConfig);
            }
        } catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 生成sheet、填报属性、背景配置，并恢复暂存数据
     */
    private void createWebConfig(final ReportSessionIDInfor sessionID, Repository repository, JSONObject parameters) {
        try {
            int reportCount = sessionID.getReportCount();
            JSONArray sheets = JSONArray.create();
            // One entry is added per sheet, using its index and name, in sheet order.
            for (int i = 0; i < reportCount; i++) {
                RTypeService.executeSheetName(repository, sessionID.getReportName(i), sheets, i);
            }
            parameters.put("sheets", sheets);
            ReportWebAttr reportWebAttr = sessionID.getContextBook().getReportWebAttr();
            // Falls back to the global web attributes when the book has none or has no write
            // settings. The global value can itself be null, which the next check handles.
            if (reportWebAttr == null || reportWebAttr.getWebWrite() == null) {
                reportWebAttr = (ReportWebAttr) ConfigManager.getProviderInstance().getGlobalAttribute(ReportWebAttr.class);
            }

            if (reportWebAttr != null) {
                if (reportWebAttr.getWebWrite() != null) {
                    WebWrite webWriteClone =  reportWebAttr.getWebWrite();
                    WebWriteBridge webWrite = new WebWriteBridge(webWriteClone);
                    webWrite.createJSONConfig(repository, null, parameters);
                }

                if (reportWebAttr.getBackground() != null) {
                    parameters.put("background", BaseHTMLWriterUtils.jsonBackground(reportWebAttr.getBackground(), repository));
                }
            }

            // When a stashed draft exists for this request, its data and id are parsed and put on
            // the session under "stash_data" and "stash_data_id" for later steps to restore.
            JSONObject stash = WriteStashManager.getInstance().getStashEntityJson(repository);
            if (stash != null) {
                WriteStashEntity entity = new WriteStashEntity();
                entity.parseJson(stash);
                sessionID.setAttribute("stash_data", entity.getData());
                sessionID.setAttribute("stash_data_id", entity.getId());
            }
        } catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_WRITE_PLUS;

    }
}
