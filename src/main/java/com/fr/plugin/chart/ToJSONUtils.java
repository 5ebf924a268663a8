/*
 * Shared static helpers that turn chart settings into JSON values and JavaScript function strings.
 * They cover index-list maps, marker and line styles, colors, gradient and image backgrounds,
 * formula values, format functions and license checks. No instance state is kept; each call reads
 * its arguments and, for image URLs and license checks, the session and license system.
 */
package com.fr.plugin.chart;

import com.fr.base.BaseFormula;
import com.fr.base.TemplateUtils;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.marker.type.MarkerType;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.SessionIDInfo;

import java.awt.Color;
import java.awt.Image;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToJSONUtils {

	public static final double PERCENT = 100.0;
	public static final String TRANSPARENT_COLOR = "rgba(255,255,255,0)";
	/**
	 * Marker radius written by createMarker on every marker it builds.
	 */
	private static final double RADIUS = 4.5;
	public static final double DEFAULT_GRADIENT_VALUE_MIN = 0.0;
	public static final double DEFAULT_GRADIENT_VALUE_MAX = 1.0;

	/**
	 * Appends the index to the list for key, creating the list first if it is absent; repeated
	 * indexes are kept.
	 */
	public static <T> void putIndex2Map(Map<T, List<Integer>> indexMap, T key, int index) {
		getMapValue(indexMap, key).add(index);
	}

	public static <T> void putIndexList2Map(Map<T, List<Integer>> indexMap, T key, List<Integer> indexList) {
		getMapValue(indexMap, key).addAll(indexList);
	}

	/**
	 * The new list is stored in the map before it is returned, so the caller's additions land in
	 * the map.
	 */
	private static <T> List<Integer> getMapValue(Map<T, List<Integer>> map, T key) {
		List<Integer> value = map.get(key);
		if (value == null) {
			value = new ArrayList<Integer>();
			map.put(key, value);
		}
		return value;
	}

	public static JSONObject createMarker(String type) throws JSONException {
		JSONObject markerJo = JSONObject.create();
		markerJo.put("radius", RADIUS);
		markerJo.put("symbol", AttrMarkerType.getMarkerType(type));
		return markerJo;
	}

	//返回一个能把配置json设置为false的json
	public static JSONObject getDisabledJSON() throws JSONException {
		JSONObject jo = JSONObject.create();
		jo.put("enabled", false);
		return jo;
	}

	public static String getFormatFunction(Format format) {
		// A null format text becomes an empty pattern. The text is placed inside single quotes in
		// a JavaScript function that calls FR.contentFormat when window.FR exists and otherwise
		// returns its first argument unchanged.
		String formatTxt = ChartBaseUtils.format2JS(format);
		if (formatTxt == null) {
			formatTxt = "";
		}
		return String.format("function(){return window.FR ? FR.contentFormat(arguments[0], '%s') : arguments[0]}", formatTxt);
	}

	public static String getContentFormatFunction(Format format) {
		String formatTxt = ChartBaseUtils.format2JS(format);
		if (formatTxt == null) {
			formatTxt = "";
		}
		// Same pattern as getFormatFunction, but the function takes a named argument v and tests
		// typeof FR instead of window.FR.
		return String.format("function(v){return typeof FR === 'object' ? FR.contentFormat(v, '%s') : v}", formatTxt);
	}

	public static String getStringColor(Color color) {
		return color == null ? TRANSPARENT_COLOR : StableUtils.javaColorToCSSColor(color);
	}

	public static String getRGBAColorWithColorAndAlpha(Color color, float alpha) {
		// A null color gives fully transparent white and ignores alpha. Otherwise alpha is scaled
		// to 0..255 and truncated, so 0.5 gives 127; an alpha outside 0..1 makes the Color
		// constructor throw IllegalArgumentException.
		Color temp = (color == null ? new Color(255, 255, 255, 0) : new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (alpha * 255)));
		return StableUtils.javaColor2JSColorWithAlpha(temp);
	}

	public static int getAxisLineStyle(int lineStyle) {
		int style;
		// Maps 21 to 1, 22 to 2, and both 23 and 5 to 3; any other value is returned as is.
		switch (lineStyle) {
			case 21:
				style = 1;
				break;
			case 22:
				style = 2;
				break;
			case 23:
			case 5:
				style = 3;
				break;
			default:
				style = lineStyle;
		}
		return style;
	}

	//只有这几种线型显示箭头
	public static boolean isShowArrowWithLineStyle(int lineStyle) {
		// These are the styles remapped by getAxisLineStyle except 5, which also maps to 3 there
		// but shows no arrow.
		return lineStyle == 22
				|| lineStyle == 23
				|| lineStyle == 21;
	}

	/**
	 * 根据线型设置线宽和虚线样式
	 * @param jo    要写入的json对象
	 * @param style 线型
	 */
	public static void addDashLineStyleJSON(JSONObject jo, int style) throws JSONException {
		int dataStyle = style;
		int isDashStyle = 0;
		// Worked values: 3 gives width 2 dashed, 5 width 3 solid, 7 width 1 dashed and 8 width 3
		// dashed; any other style becomes the width itself with no dash.
		switch (style) {
			case 3:
				dataStyle = 2;
				isDashStyle = 1;
				break;
			case 5:
				dataStyle = 3;
				break;
			case 7:
				dataStyle = 1;
				isDashStyle = 1;
				break;
			case 8:
				dataStyle = 3;
				isDashStyle = 1;
				break;
			default:
				break;
		}
		jo.put("width", dataStyle);
		// dashStyle is written only for dashed styles, so solid lines leave the key absent.
		if (isDashStyle != 0) {
			jo.put("dashStyle", "Dash");
		}
	}

	public static double dealNumberFormula(BaseFormula bf) {
		// Uses the formula result when present, else its pure content. A null formula, or a
		// conversion that returns null, yields 0.
		Number temp = GeneralUtils.objectToNumber(getObjectFromFormula(bf));
		return temp == null ? 0 : temp.doubleValue();
	}

	private static Object getObjectFromFormula(BaseFormula bf) {
		if (bf == null) {
			return null;
		}
		if (bf.getResult() == null) {
			return bf.getPureContent();
		}
		return bf.getResult();
	}

	/**
	 * 甘特图的
	 * @param format
	 * @return
	 */
	public static String getGanttTimeFormat(Format format) {
		// A null format returns an empty string, not a function.
		if (format == null) {
			return "";
		}
		String formatTxt = ChartBaseUtils.format2JS(format);
		if (formatTxt == null) {
			formatTxt = "";
		}
		// Non-empty format text drops its first character before it goes inside the date format
		// call.
		return String.format("function(d){return d.format('%s')}", formatTxt.isEmpty() ? formatTxt : formatTxt.substring(1));
	}

	public static String getGanttProcessFormat(Format format) {
		String formatTxt = ChartBaseUtils.format2JS(format);
		if (formatTxt == null) {
			formatTxt = "";
		}

		// Formats each process name with FR.contentFormat when that is available and joins the
		// results with a single space.
		return String.format("function(ps){return ps.map(function(obj){ "
				+ "return  window.FR ? FR.contentFormat(obj.name, '%s') : obj.name}).join(' ')}", formatTxt);
	}

	public static boolean isSupportDynamicChart() {
		return VT4FR.DynamicChart.isSupport();
	}

	/**
	 * Does nothing without a request. Otherwise the interactive-chart license is checked before
	 * the dynamic-chart one, and the first one not supported is thrown as RegistEditionException.
	 */
	public static void checkSupportChartAdvancedInteraction(Repository repository){
		if (repository == null || repository.getHttpServletRequest() == null){
			return ;
		}

		if (!VT4FR.InteractiveChart.isSupport()){
			throw new RegistEditionException(VT4FR.InteractiveChart);
		}
		if (!isSupportDynamicChart()){
			throw new RegistEditionException(VT4FR.DynamicChart);
		}
	}

	public static String getMarkerType(MarkerType type) {
		String symbol = null;
		// A null type makes the switch throw NullPointerException; MARKER_NULL and unlisted types
		// give null.
		switch (type) {
			case MARKER_NULL:
				break;
			case MARKER_CIRCLE:
				symbol = "circle";
				break;
			case MARKER_CIRCLE_HOLLOW:
				symbol = "circle_hollow";
				break;
			case MARKER_DIAMOND:
				symbol = "diamond";
				break;
			case MARKER_DIAMOND_HOLLOW:
				symbol = "diamond_hollow";
				break;
			case MARKER_SQUARE:
				symbol = "square";
				break;
			case MARKER_SQUARE_HOLLOW:
				symbol = "square_hollow";
				break;
			case MARKER_TRIANGLE:
				symbol = "triangle";
				break;
			case MARKER_TRIANGLE_HOLLOW:
				symbol = "triangle_hollow";
				break;
			case MARKER_STAR:
				symbol = "star";
				break;
			default:
				symbol = null;
		}
		return symbol;
	}

	//渐变背景默认透明度为1
	public static JSONObject getGradientBackgroundJSON(GradientBackground background) throws JSONException {
		return getGradientBackgroundJSON(background, 1);
	}

	public static JSONObject getGradientBackgroundJSON(GradientBackground background, float alpha) throws JSONException {
		JSONObject gradient = JSONObject.create();
		gradient.put("x1", 0.0).put("y1", 0.0);
		// Coordinates are fractions of the box: direction 0 runs from (0,0) to (1,0) along x, and
		// any other direction runs from (0,0) to (0,1) along y.
		if (background.getDirection() == 0) {
			gradient.put("x2", 1.0).put("y2", 0.0);
		} else {
			gradient.put("x2", 0.0).put("y2", 1.0);
		}
		gradient.put("startColor", ToJSONUtils.getRGBAColorWithColorAndAlpha(background.getStartColor(), alpha));
		gradient.put("endColor", ToJSONUtils.getRGBAColorWithColorAndAlpha(background.getEndColor(), alpha));
		return gradient;
	}

	@Deprecated
	public static String getImageBackground(ImageBackground imageBackground, Repository repository) {
		return getImageBackground(imageBackground.getImage(), repository);
	}

	@Deprecated
	public static String getImageBackground(Image image, Repository repository) {
		//没有请求时直接转为本地base64
		if (repository == null || repository.getHttpServletRequest() == null) {
			return ImageToJSONHelper.createLocalBase64(image);
		}

		if (image == null) {
			return "";
		}

		// With a request the image is stored as embedded and its ID is registered as a session
		// attachment if a session exists. A URL back to the servlet is then returned; a render
		// failure is logged and yields an empty string.
		String imageID = ChartBaseUtils.addImageAsEmb(image);
		final SessionIDInfo pool = SessionPoolManager.getSessionIDInfor(repository.getSessionID(), SessionIDInfo.class);
		if (pool != null) {
			pool.registerAttachmentID(imageID);
		}
		try {
			return TemplateUtils.render("${servletURL}") + "?op=fr_attach&cmd=ah_image&id=" + imageID;
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			return "";
		}
	}

	public static JSONObject createBackgroundColorConfig(Background bg, Repository repository) {
		JSONObject backgroundColor = JSONObject.create();
		// Backgrounds are matched by their type string. A null background is transparent, and an
		// unmatched type returns an empty object.
		if (bg == null) {
			backgroundColor.put("color", TRANSPARENT_COLOR);
		} else if (StringUtils.equals(ColorBackground.getInstance().getBackgroundType(), bg.getBackgroundType())) {
			backgroundColor.put("color", ToJSONUtils.getStringColor(((ColorBackground) bg).getColor()));
		} else if (StringUtils.equals(new GradientBackground().getBackgroundType(), bg.getBackgroundType())) {
			backgroundColor.put("gradient", ToJSONUtils.getGradientBackgroundJSON((GradientBackground) bg));
		} else if (StringUtils.equals(new ImageBackground().getBackgroundType(), bg.getBackgroundType())) {
			backgroundColor.put("image", ToJSONUtils.getImageBackground((ImageBackground) bg, repository));
		}

		return backgroundColor;
	}

}
