package com.fr.plugin.chart;

import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.type.TimeType;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.text.Format;

public class VanChartAttrHelper {

    public static double roundValue(double arg0, boolean arg1) {
        return 0;
    }

    public static String getValueStringWithFormat(double value, Format format) {
        return format == null ? com.fr.chart.base.ChartBaseUtils.generalFormat(value) : format.format(value);
    }

    public static Object getIntervalLegendFormatFunction(Format arg) {
        return null;
    }

    public static Object getDisabledJSON() {
        return null;
    }

    public static Object getStringColor(Color arg) {
        return null;
    }

    public static Object getAxisLineStyle(int arg) {
        return null;
    }

    public static JSONObject getGEOJSONObject(String arg0, Repository arg1) {
        return null;
    }

    public static String getMapLabelText(Object arg0, VanChartDataPoint arg1) {
        return null;
    }

    public static com.fr.plugin.chart.marker.type.MarkerType getDefaultMarkerType(int seriesIndex) {
        com.fr.plugin.chart.marker.type.MarkerType[] types = {com.fr.plugin.chart.marker.type.MarkerType.MARKER_CIRCLE,
                com.fr.plugin.chart.marker.type.MarkerType.MARKER_SQUARE, com.fr.plugin.chart.marker.type.MarkerType.MARKER_DIAMOND,
                com.fr.plugin.chart.marker.type.MarkerType.MARKER_TRIANGLE};
        return types[Math.abs(seriesIndex) % types.length];
    }

    public static String getScatterLabelText(Object arg0, VanChartDataPoint arg1) {
        return null;
    }

    public static String getLabelText(Object arg0, VanChartDataPoint arg1) {
        return null;
    }

    public static String getMarkerType(com.fr.plugin.chart.marker.type.MarkerType markerType) {
        return markerType == null ? com.fr.plugin.chart.marker.type.MarkerType.MARKER_NULL.getType() : markerType.getType();
    }

    public static Object getLonLatArray(Object arg0, Object arg1) {
        return null;
    }

    public static String getTreeMapLabelText(Object arg0, VanChartDataPoint arg1) {
        return null;
    }

    public static double getTimeTypeMilliSecond(TimeType arg) {
        return 0;
    }

    private static String join(String a, String b) {
        if (a == null || a.isEmpty()) {
            return b == null ? "" : b;
        }
        return b == null || b.isEmpty() ? a : a + " " + b;
    }

    private static boolean on(com.fr.plugin.chart.base.format.AttrTooltipFormat f) {
        return f != null && f.isEnable();
    }

    private static String number(double v, com.fr.plugin.chart.base.format.AttrTooltipFormat f) {
        if (f != null && f.getFormat() != null) {
            return f.getFormat().format(v);
        }
        return com.fr.chart.base.ChartBaseUtils.generalFormat(v);
    }

    /**
     * @return the series name of a scatter point when the content shows it
     */
    public static String getScatterSeries(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        return content != null && on(content.getSeriesFormat()) ? String.valueOf(point.getSeriesName()) : "";
    }

    /**
     * @return "(x, y)" of a scatter point, with the size for bubbles, as the content shows them
     */
    public static String getScatterXAndYAndSize(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        if (content == null) {
            return "";
        }
        String text = "";
        if (on(content.getCategoryFormat()) || on(content.getValueFormat())) {
            text = "(" + point.getCategoryName() + ", " + number(point.getValue(), content.getValueFormat()) + ")";
        }
        if (!point.isSizeIsNull() && on(content.getPercentFormat())) {
            text = join(text, number(point.getSizeValue(), content.getPercentFormat()));
        }
        return text;
    }

    /**
     * @return the category and series of the point, as the content shows them
     */
    public static String getCateAndSeries(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        if (content == null) {
            return "";
        }
        String text = on(content.getCategoryFormat()) ? String.valueOf(point.getCategoryName()) : "";
        return on(content.getSeriesFormat()) ? join(text, String.valueOf(point.getSeriesName())) : text;
    }

    /**
     * @return the value and percent of the point, as the content shows them
     */
    public static String getValueAndPercent(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        if (content == null) {
            return "";
        }
        String text = on(content.getValueFormat()) ? number(point.getValue(), content.getValueFormat()) : "";
        if (on(content.getPercentFormat())) {
            java.text.NumberFormat percent = java.text.NumberFormat.getPercentInstance();
            percent.setMaximumFractionDigits(2);
            text = join(text, percent.format(point.getPercentValue()));
        }
        return text;
    }
}
