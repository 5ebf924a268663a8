package com.fr.plugin.chart.map.server;

import com.fr.base.MapTileLayer;

public class MapLayerConfigManager {

    public static MapTileLayer getMapTileLayer(String arg) {
        return null;
    }

    public static boolean isTileLayer(MapTileLayer arg) {
        return false;
    }

    public static Object getWmsLayerArray(MapTileLayer arg) {
        return null;
    }
}
