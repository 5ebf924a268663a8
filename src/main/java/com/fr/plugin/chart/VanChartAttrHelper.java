package com.fr.plugin.chart;

import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.type.TimeType;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import java.awt.Color;
import java.text.Format;

public class VanChartAttrHelper {

    /**
     * @return the value rounded to its leading digit, up or down: 123.4 gives 200 up and 100
     * down; 0 and values that are not finite stay as they are
     */
    public static double roundValue(double value, boolean up) {
        // MAX_VALUE stays as it is because rounding it up would give 2e308, beyond the range of a
        // double.
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value) || Math.abs(value) == Double.MAX_VALUE) {
            return value;
        }
        // The magnitude is the power of ten of the leading digit: 123.4 gives 100 and 0.05 gives
        // 0.01. For negative values, up moves toward zero and down moves away from it: -123.4
        // gives -100 up and -200 down.
        double magnitude = Math.pow(10, Math.floor(Math.log10(Math.abs(value))));
        return up ? Math.ceil(value / magnitude) * magnitude : Math.floor(value / magnitude) * magnitude;
    }

    public static String getValueStringWithFormat(double value, Format format) {
        // With no format, the value falls back to the general number format of the charts.
        return format == null ? com.fr.chart.base.ChartBaseUtils.generalFormat(value) : format.format(value);
    }

    /**
     * @return the browser function that formats the bounds of an interval legend
     */
    public static String getIntervalLegendFormatFunction(Format format) {
        return com.fr.plugin.chart.ToJSONUtils.getFormatFunction(format);
    }

    public static JSONObject getDisabledJSON() throws com.fr.json.JSONException {
        return com.fr.plugin.chart.ToJSONUtils.getDisabledJSON();
    }

    public static String getStringColor(Color color) {
        return com.fr.plugin.chart.ToJSONUtils.getStringColor(color);
    }

    public static int getAxisLineStyle(int lineStyle) {
        return com.fr.plugin.chart.ToJSONUtils.getAxisLineStyle(lineStyle);
    }

    /**
     * @return the map's GeoJSON setting for the browser: the address it loads the areas from
     */
    public static JSONObject getGEOJSONObject(String geoUrl, Repository repository) throws com.fr.json.JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("data", geoUrl);
        return jo;
    }

    /**
     * @return the label of a map point: its area (category) and series, then its value, as the
     * content shows them
     */
    public static String getMapLabelText(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        return join(getCateAndSeries(content, point), on(content.getValueFormat()) ? number(point.getDoubleMapValue(), content.getValueFormat()) : "");
    }

    public static com.fr.plugin.chart.marker.type.MarkerType getDefaultMarkerType(int seriesIndex) {
        com.fr.plugin.chart.marker.type.MarkerType[] types = {com.fr.plugin.chart.marker.type.MarkerType.MARKER_CIRCLE,
                com.fr.plugin.chart.marker.type.MarkerType.MARKER_SQUARE, com.fr.plugin.chart.marker.type.MarkerType.MARKER_DIAMOND,
                com.fr.plugin.chart.marker.type.MarkerType.MARKER_TRIANGLE};
        // Series cycle through circle, square, diamond and triangle, so series 5 gets a square.
        // Negative indices use their absolute value. Integer.MIN_VALUE stays negative under
        // Math.abs but is divisible by 4, so it gets a circle.
        return types[Math.abs(seriesIndex) % types.length];
    }

    /**
     * @return the label of a scatter point: its series, then x, y and size, as the content shows
     * them
     */
    public static String getScatterLabelText(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        return join(getScatterSeries(content, point), getScatterXAndYAndSize(content, point));
    }

    /**
     * @return the label of a point: its category and series, then its value and percent, as the
     * content shows them
     */
    public static String getLabelText(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        return join(getCateAndSeries(content, point), getValueAndPercent(content, point));
    }

    /**
     * @return the browser's name of the marker's shape (null for no marker)
     */
    public static String getMarkerType(com.fr.plugin.chart.marker.type.MarkerType markerType) {
        return markerType == null ? null : com.fr.plugin.chart.ToJSONUtils.getMarkerType(markerType);
    }

    /**
     * @return [longitude, latitude]
     */
    public static com.fr.json.JSONArray getLonLatArray(double longitude, double latitude) {
        return new com.fr.json.JSONArray().put(longitude).put(latitude);
    }

    /**
     * @return the label of a tree map rectangle: its name (category), then its value and percent
     */
    public static String getTreeMapLabelText(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        return getLabelText(content, point);
    }

    /**
     * @return the length of the time unit in milliseconds
     */
    public static double getTimeTypeMilliSecond(TimeType timeType) {
        return timeType.getMilliSecond();
    }

    private static String join(String a, String b) {
        // An empty or null side drops out and leaves no stray space. join("A", "B") is "A B",
        // join("", "B") is "B" and join(null, null) is "".
        if (a == null || a.isEmpty()) {
            return b == null ? "" : b;
        }
        return b == null || b.isEmpty() ? a : a + " " + b;
    }

    private static boolean on(com.fr.plugin.chart.base.format.AttrTooltipFormat f) {
        return f != null && f.isEnable();
    }

    private static String number(double v, com.fr.plugin.chart.base.format.AttrTooltipFormat f) {
        // A format item without a java.text format of its own falls back to the general number
        // format.
        if (f != null && f.getFormat() != null) {
            return f.getFormat().format(v);
        }
        return com.fr.chart.base.ChartBaseUtils.generalFormat(v);
    }

    /**
     * @return the series name of a scatter point when the content shows it
     */
    public static String getScatterSeries(com.fr.plugin.chart.base.AttrTooltipContent content, VanChartDataPoint point) {
        // The name goes through String.valueOf, so a null series name prints as "null".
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
        // If either the category (x) format or the value (y) format is on, the whole pair is
        // shown, e.g. "(3, 4.5)". Only y is formatted; x is printed as it stands.
        if (on(content.getCategoryFormat()) || on(content.getValueFormat())) {
            text = "(" + point.getCategoryName() + ", " + number(point.getValue(), content.getValueFormat()) + ")";
        }
        // The size follows the content's percent format: it is shown only when that format is on,
        // and it is formatted with it. A point whose size is null adds nothing.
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
        // The category comes first, then the series, joined by a space, e.g. "Q1 North". A null
        // name prints as "null".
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
            // A new percent format is built on each call, with at most two decimals, so 0.12346
            // shows as "12.35%" in an English locale. The default locale decides the symbol and
            // separators.
            java.text.NumberFormat percent = java.text.NumberFormat.getPercentInstance();
            percent.setMaximumFractionDigits(2);
            text = join(text, percent.format(point.getPercentValue()));
        }
        return text;
    }
}
