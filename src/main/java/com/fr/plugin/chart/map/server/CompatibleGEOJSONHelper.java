package com.fr.plugin.chart.map.server;

public class CompatibleGEOJSONHelper {

    public static com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper getPointGeoJSON(String arg) {
        return null;
    }

    public static com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper getAreaGeoJSON(String arg) {
        return null;
    }

    public static com.fr.decision.webservice.v10.map.geojson.bean.JSONMapper getGeoJSON(String arg) {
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
