package com.fr.plugin.chart.map.server;

public class CompatibleGEOJSONHelper {

    public static  getPointGeoJSON(String arg) {
        return null;
    }

    public static  getAreaGeoJSON(String arg) {
        return null;
    }

    public static  getGeoJSON(String arg) {
        return null;
    }

    public static boolean isParamURL(String arg) {
        return false;
    }

    public static String completeJSONName(String arg) {
        return null;
    }

    public static boolean isDeprecated(String arg) {
        return false;
    }
}
