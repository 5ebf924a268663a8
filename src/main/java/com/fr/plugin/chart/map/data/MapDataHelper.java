package com.fr.plugin.chart.map.data;

/**
 * Map data rows with the same place (area name or longitude and latitude, and the end of a flow
 * line) are one point of the map.
 */
public class MapDataHelper {

    private static final String SEPARATOR = "\u0001";

    /**
     * @return the key of the place of a row: its six place values joined
     */
    public static String getMapDataKey(Object areaName, Object longitude, Object latitude, Object endAreaName, Object endLongitude, Object endLatitude) {
        StringBuilder key = new StringBuilder();
        for (Object part : new Object[]{areaName, longitude, latitude, endAreaName, endLongitude, endLatitude}) {
            key.append(part == null ? "" : part.toString()).append(SEPARATOR);
        }
        return key.toString();
    }
}
