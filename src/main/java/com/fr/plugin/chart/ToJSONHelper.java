/*
 * Builds pieces of the chart JSON config and answers the request checks that decide how that
 * config is built. Several static checks read a Repository: the request command for auto refresh,
 * the device for mobile, and mobile flags that can come from request parameters, report parameters
 * or the session. storeMobileParamWhenExecuteWholeReport writes those session flags so that later
 * requests can read them. The remaining methods each take one chart setting (gantt processes,
 * toolbar, zoom, GIS layer, view center, empty-data style, locale) and put keys into a JSONObject
 * the caller owns. The only shared state is the fixed set of glyph classes without sorting and the
 * session attributes.
 */
package com.fr.plugin.chart;

import com.fr.base.BaseFormula;
import com.fr.base.ChartEmptyDataStyleConf;
import com.fr.base.DeprecatedChartWebUtils;
import com.fr.base.MapTileLayer;
import com.fr.base.Utils;
import com.fr.chart.ChartWebPara;
import com.fr.common.annotations.Compatible;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.GisLayer;
import com.fr.plugin.chart.base.VanChartTools;
import com.fr.plugin.chart.base.VanChartZoom;
import com.fr.plugin.chart.base.ViewCenter;
import com.fr.plugin.chart.bubble.VanChartBubblePlotGlyph;
import com.fr.plugin.chart.custom.VanChartCustomPlotGlyph;
import com.fr.plugin.chart.drillmap.VanChartDrillMapPlotGlyph;
import com.fr.plugin.chart.funnel.VanChartFunnelPlotGlyph;
import com.fr.plugin.chart.gantt.VanChartGanttPlotGlyph;
import com.fr.plugin.chart.gantt.data.chartdata.Process;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.map.VanChartMapPlotGlyph;
import com.fr.plugin.chart.map.layer.WMSLayer;
import com.fr.plugin.chart.map.server.MapLayerConfigManager;
import com.fr.plugin.chart.scatter.VanChartScatterPlotGlyph;
import com.fr.plugin.chart.structure.VanChartStructurePlotGlyph;
import com.fr.plugin.chart.treemap.VanChartTreeMapPlotGlyph;
import com.fr.plugin.chart.wordcloud.VanChartWordCloudPlotGlyph;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.web.SessionProvider;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class ToJSONHelper {


	//不支持排序的图表类型
	private static Set<Class> notSupportSortClass = new HashSet<Class>();

	static {
		// Membership is by exact runtime class, because supportSort uses getClass, so a subclass
		// of any of these glyphs is not excluded from sorting by this set.
		notSupportSortClass.add(VanChartGanttPlotGlyph.class);
		notSupportSortClass.add(VanChartTreeMapPlotGlyph.class);
		notSupportSortClass.add(VanChartWordCloudPlotGlyph.class);
		notSupportSortClass.add(VanChartFunnelPlotGlyph.class);
		notSupportSortClass.add(VanChartStructurePlotGlyph.class);
		notSupportSortClass.add(VanChartScatterPlotGlyph.class);
		notSupportSortClass.add(VanChartBubblePlotGlyph.class);
		notSupportSortClass.add(VanChartMapPlotGlyph.class);
		notSupportSortClass.add(VanChartDrillMapPlotGlyph.class);
		notSupportSortClass.add(VanChartCustomPlotGlyph.class);
	}

	public ToJSONHelper() {

	}

	/**
	 * 自动刷新之后的json
	 * @param repository
	 * @return
	 */
	public static boolean isObtainAutoRefreshJson(Repository repository) {
		// Without a repository or servlet request there is no command to read, so the auto-refresh
		// path answers false.
		if (repository == null || repository.getHttpServletRequest() == null){
			return false;
		}
		String cmd = WebUtils.getHTTPRequestParameter(repository.getHttpServletRequest(), "cmd");
		return cmd != null && ComparatorUtils.equals(cmd, "chart_auto_refresh");
	}

	public static boolean isObtainAutoRefreshJson(Repository repository, VanChartPlotGlyph glyph) {
		// Tree-series glyphs answer false even on an auto-refresh request, and so does a null
		// glyph.
		return isObtainAutoRefreshJson(repository) && glyph != null && !glyph.isTreeSeries();
	}
	
	private static boolean isMobile(Repository repository) {
		return repository != null && repository.getDevice() != null && repository.getDevice().isMobile();

	}

	/**
	 * 手机端、非单元格图表且报表类型为flow
	 * @param repository
	 * @return
	 */
	public static boolean isMobileAndFlow(Repository repository) {
		// True only on a mobile device when the chartID parameter does not name a cell chart and
		// the report parameter __reportType__ equals flow.
		return isMobile(repository) && !DeprecatedChartWebUtils.isCellChart(repository.getHTTPRequestParameter("chartID"))
				&& ComparatorUtils.equals("flow", repository.getReportParameterMap().get("__reportType__"));
	}

	/**
	 * 手机端不支持动态超链：
	 * 请求参数、报表参数和会话中都没有开启动态超链
	 * @param repository
	 * @return
	 */
	public static boolean isMobileAndNotSupportDynamicHyperlink(Repository repository) {
		// No source may equal the string "true"; a single "true" in the request, the report
		// parameters or the session makes this false. The session value is the one written by
		// storeMobileParamWhenExecuteWholeReport.
		return isMobile(repository) && !ComparatorUtils.equals("true", repository.getHTTPRequestParameter("dynamicHyperlink"))
				&& !ComparatorUtils.equals("true", repository.getReportParameterMap().get("dynamicHyperlink"))
				&& !ComparatorUtils.equals("true", getMobileParamFromSession(COMPATIBLE_DYNAMIC_HYPERLINK, repository));
	}

	/**
	 * 手机端转为智能图表：
	 * 请求参数、报表参数或会话中开启了转为智能图表
	 * @param repository
	 * @return
	 */
	public static boolean isMobileAndToVanCharts(Repository repository) {
		// Unlike the hyperlink check, any one source equal to "true" is enough; sources are
		// checked in order: request, then report parameters, then session.
		return isMobile(repository) && (ComparatorUtils.equals("true", repository.getHTTPRequestParameter("toVanCharts"))
				|| ComparatorUtils.equals("true", repository.getReportParameterMap().get("toVanCharts"))
				|| ComparatorUtils.equals("true", getMobileParamFromSession(COMPATIBLE_TO_VANCHARTS, repository)));
	}

	/**
	 * Returns Boolean false, not null, when there is no repository or no session for its ID;
	 * callers only compare the result with "true".
	 */
	private static Object getMobileParamFromSession(String paramName, Repository repository) {
		if (repository == null) {
			return false;
		}
		SessionProvider sessionIDInfo = SessionPoolManager.getSessionIDInfor(repository.getSessionID(), SessionProvider.class);
		if (sessionIDInfo == null) {
			return false;
		}
		return sessionIDInfo.getAttribute(paramName);
	}

	/**
	 * 普通模板的参数保存
	 */

	@Compatible
	private static final String COMPATIBLE_TO_VANCHARTS = "__MOBILE_COMPATIBLE_TO_VANCHARTS__";
	private static final String COMPATIBLE_DYNAMIC_HYPERLINK = "__MOBILE_COMPATIBLE_DYNAMIC_HYPERLINK__";

	/**
	 * Runs both checks on the current request and saves the answers in the session, so later
	 * requests without the parameters can still reach them through getMobileParamFromSession. The
	 * hyperlink answer is negated, so the session holds whether dynamic hyperlinks are enabled.
	 * Non-mobile devices store nothing.
	 */
	public static void storeMobileParamWhenExecuteWholeReport(Repository repository) {
		if (isMobile(repository)) {
			SessionProvider sessionIDInfo = SessionPoolManager.getSessionIDInfor(repository.getSessionID(), SessionProvider.class);
			if (sessionIDInfo != null) {
				sessionIDInfo.setAttribute(COMPATIBLE_TO_VANCHARTS, ToJSONHelper.isMobileAndToVanCharts(repository));
				sessionIDInfo.setAttribute(COMPATIBLE_DYNAMIC_HYPERLINK, !ToJSONHelper.isMobileAndNotSupportDynamicHyperlink(repository));
			}
		}
	}

	/******************甘特图 start**********************/
	public static void addProcessCategories(JSONObject jo, Map<String, Process> processMap) throws JSONException {
		// A null or empty map adds no categories key at all, which also ends the recursion at leaf
		// processes.
		if (processMap == null || processMap.isEmpty()) {
			return;
		}
		JSONArray categories = JSONArray.create();
		jo.put("categories", categories);

		// Categories follow the map's own iteration order.
		for (Process process : processMap.values()) {
			categories.put(toProcessJSONObject(process));
		}
	}

	public static JSONObject toProcessJSONObject(Process process) throws JSONException {
		JSONObject processJO = JSONObject.create();
		processJO.put("processesId", process.getId());
		processJO.put("name", process.getName());

		// Recurses through addProcessCategories, so each level of children becomes a nested
		// categories array inside its parent's object.
		addProcessCategories(processJO, process.getChildrenMap());
		return processJO;
	}

	/*****************甘特图 end *********************/

	/*****************工具栏 start*********************/

	private static boolean supportSort(VanChartPlotGlyph glyph) {
		// A null glyph counts as not sortable.
		return glyph != null  && !notSupportSortClass.contains(glyph.getClass());
	}

	public static JSONObject toToolsJSONObject(VanChartTools tools, VanChartPlotGlyph glyph) throws JSONException {
		JSONObject toolsJO = JSONObject.create();

		// Sorting needs both a sortable glyph class and the user option. For a scatter glyph with
		// sort on but export and full screen off, sort is false and enable is false, so only
		// enabled and tooltip are written.
		boolean sort = supportSort(glyph) && tools.isSort();
		boolean enable = sort || tools.isExport() || tools.isFullScreen();

		toolsJO.put("enabled", enable);
		if (enable) {
			toolsJO.put("hidden", tools.isHidden());
			toolsJO.put("sort", JSONObject.create().put("enabled", sort));

			JSONObject toImage = JSONObject.create();
			toImage.put("enabled", tools.isExport());

			toolsJO.put("toImage", toImage);
			toolsJO.put("fullScreen", JSONObject.create().put("enabled", tools.isFullScreen()));
		}

		// The tooltip entry is added whether or not the toolbar is enabled.
		addToolsTooltipJSON(toolsJO);

		return toolsJO;
	}

	private static void addToolsTooltipJSON(JSONObject to) throws JSONException {
		JSONObject tips = JSONObject.create();
		tips.put("enabled", true);
		to.put("tooltip", tips);
	}

	/*****************工具栏 end*********************/

	/*****************图表缩放 start*********************/
	public static JSONObject toZoomJSONObject(VanChartZoom tools) throws JSONException {
		JSONObject toolsJO = JSONObject.create();

		// The zoom type is blanked when the zoom tool is visible, when the type is none, or when
		// the dynamic-chart license check fails; only otherwise is the stored type passed on.
		if (tools.isZoomVisible() || ComparatorUtils.equals(tools.getZoomType(), "none")
				|| !ToJSONUtils.isSupportDynamicChart()) {
			toolsJO.put("zoomType", "");
		} else {
			toolsJO.put("zoomType", tools.getZoomType());
		}
		JSONObject zoomTool = JSONObject.create();
		// The zoom tool needs both visibility and the dynamic-chart license.
		zoomTool.put("enabled", tools.isZoomVisible() && ToJSONUtils.isSupportDynamicChart());
		String from = GeneralUtils.objectToString(tools.getFrom());
		// A formula with a computed result uses that result; without one it keeps the string form
		// computed on the line above. The same rule is applied to the to value below.
		if (tools.getFrom() instanceof BaseFormula) {
			BaseFormula fromFormula = (BaseFormula) tools.getFrom();
			from = fromFormula.getResult() != null ? GeneralUtils.objectToString(fromFormula.getResult()) : from;
		}

		zoomTool.put("from", from);

		String to = GeneralUtils.objectToString(tools.getTo());
		if (tools.getTo() instanceof BaseFormula) {
			BaseFormula toFormula = (BaseFormula) tools.getTo();
			to = toFormula.getResult() != null ? GeneralUtils.objectToString(toFormula.getResult()) : to;
		}
		zoomTool.put("to", to);
		zoomTool.put("resize", tools.isZoomResize());

		toolsJO.put("zoomTool", zoomTool);
		return toolsJO;
	}

	/*****************图表缩放 end*********************/

	/*****************地图 start*********************/

	public static void toGisLayerJSON(GisLayer layer, JSONObject jo) throws JSONException {
		// Predefined layers are looked up by name in the map layer configuration, and an unknown
		// name writes no keys. Custom types copy their own fields, and any other type leaves jo
		// untouched.
		switch (layer.getGisLayerType()){
			case PREDEFINED_LAYER:
				MapTileLayer obj = MapLayerConfigManager.getMapTileLayer(layer.getLayerName());
				if (obj != null) {
					// A tile layer writes tileLayer and attribution; any other configured entry is
					// written as WMS, with wmsUrl and its layer array.
					if (MapLayerConfigManager.isTileLayer(obj)) {
						jo.put("tileLayer", obj.getUrl());
						jo.put("attribution", obj.getAttribution());
					} else {
						jo.put("wmsUrl", obj.getUrl());
						jo.put("wmsLayer",MapLayerConfigManager.getWmsLayerArray(obj));
					}
				}
				break;
			case CUSTOM_TILE_LAYER:
				jo.put("tileLayer", layer.getCustomTileLayer());
				jo.put("attribution", layer.getAttribution());
				break;
			case CUSTOM_WMS_LAYER:
				jo.put("wmsUrl", layer.getWmsUrl());
				jo.put("wmsLayer", getWmsLayerArray(layer));
				break;
			default:
				break;
		}
	}

	//获取当前wms 显示的图层
	private static JSONArray getWmsLayerArray(GisLayer layer) {
		JSONArray ja = JSONArray.create();
		WMSLayer[] layers = layer.getWmsLayers();
		// Only layers marked selected are sent, in array order, so none selected gives an empty
		// array.
		for (WMSLayer wmsLayer :layers){
			if (wmsLayer.isSelected()){
				ja.put(wmsLayer.getLayer());
			}
		}
		return ja;
	}

	public static void toViewCenterJSON(ViewCenter center, JSONObject jo) throws JSONException{
		// An automatic center writes nothing. Otherwise longitude and latitude go in as one array
		// built by VanChartAttrHelper.
		if (!center.isAuto()){
			jo.put("viewCenter", VanChartAttrHelper.getLonLatArray(center.getLongitude(), center.getLatitude()));
		}
	}

	/*****************地图 end*********************/

	/***************空数据提示***************/
	public static void addEmptyDataTip(JSONObject chartConfig, ChartWebPara webPara) throws JSONException {
		JSONObject emptyDataTip = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
		JSONObject emptyTip = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
		JSONObject style = (JSONObject) JSONFactory.createJSON(JSON.OBJECT);
		JSONObject image = (JSONObject)JSONFactory.createJSON(JSON.OBJECT);
		BufferedImage emptyDataImage;
		ChartEmptyDataStyleConf styleConf = ChartEmptyDataStyleConf.getInstance();
		// The text style is fixed here; only the image and the enabled flag come from the global
		// empty-data configuration.
		style.put("fontSize", "24px").put("fontFamily", "PingFangSC-Regular,Microsoft Yahei").put("color", "#979797");
		JSONArray contents = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
		emptyTip.put("style", style);
		contents.put(emptyTip);
		//设置空数据显示图像
		if (styleConf.isCustomEmptyDataStyle()) {
			// Without a configured image a 1x1 RGB placeholder is used, so a URL is still created
			// and the size written is width 1 and height 1.
			emptyDataImage = styleConf.getEmptyDataImage() == null ? new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB) : (BufferedImage) styleConf.getEmptyDataImage();
			String url = ImageToJSONHelper.createEmptyDataImageUrl(emptyDataImage, webPara);
			int width = emptyDataImage.getWidth(), height = emptyDataImage.getHeight();
			image.put("src", url).put("width", width).put("height", height);
			emptyDataTip.put("emptyDataImage", image);
		}
		// Enabled follows the open flag, whether or not a custom image was set.
		emptyDataTip.put("enabled", styleConf.isOpenEmptyDataStyle());
		emptyDataTip.put("content", contents);
		chartConfig.put("emptyDataTip", emptyDataTip);
	}

    /**
     * 获取国际化
     * @param repository
     * @param jo
     */
    public static void addStringLocale(Repository repository, JSONObject jo) throws JSONException {
        jo.put("language", getLocaleString(getLocale(repository)));
    }

    public static Locale getLocale(Repository repository) {
        // With no repository or request the locale falls back to simplified Chinese.
        if (repository == null || repository.getHttpServletRequest() == null) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return getLocale(RepositoryHelper.getSessionIDInfor(repository), repository.getHttpServletRequest());
    }

    public static Locale getLocale(TemplateSessionIDInfo sessionIDInfor, HttpServletRequest req) {
        // A non-blank fr_locale value in the template session wins over the request locale; a
        // blank value or a missing session falls back to WebUtils.getLocale.
        String language = sessionIDInfor == null ? StringUtils.EMPTY : Utils.objectToString(sessionIDInfor.getParameterValue("fr_locale"));
        if (StringUtils.isNotBlank(language)) {
            return GeneralUtils.createLocale(language);
        }
        return WebUtils.getLocale(req);
    }

	public static String getLocaleString(Locale locale) {
		// Plain Chinese and traditional Chinese both map to simplified Chinese, so the client gets
		// zh_CN. Other locales pass through toString, for example en_US.
		if (ComparatorUtils.equals(locale, Locale.CHINESE) || ComparatorUtils.equals(locale, Locale.TRADITIONAL_CHINESE)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		return locale.toString();
	}

}
