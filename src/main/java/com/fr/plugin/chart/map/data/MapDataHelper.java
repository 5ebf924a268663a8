package com.fr.plugin.chart.map.data;

public class MapDataHelper {

    public static String getMapDataKey(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) {
        return null;
    }
}
