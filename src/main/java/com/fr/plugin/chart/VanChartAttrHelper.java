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

    public static void getValueStringWithFormat(double arg0, Format arg1) {
        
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

    public static Object getDefaultMarkerType(Object arg) {
        return null;
    }

    public static String getScatterLabelText(Object arg0, VanChartDataPoint arg1) {
        return null;
    }

    public static String getLabelText(Object arg0, VanChartDataPoint arg1) {
        return null;
    }

    public static Object getMarkerType(boolean arg) {
        return null;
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
}
