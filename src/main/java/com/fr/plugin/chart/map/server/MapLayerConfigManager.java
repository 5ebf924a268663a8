package com.fr.plugin.chart.map.server;

import com.fr.base.MapTileLayer;
import com.fr.json.JSONArray;

/**
 * The map background layers the platform predefines (by name).
 */
public class MapLayerConfigManager {

    /**
     * @return the predefined layer of the name; the platform's layer configuration is not part of
     * this tree, so no layer is predefined (null)
     */
    public static MapTileLayer getMapTileLayer(String layerName) {
        return null;
    }

    /**
     * @return whether the layer is a tile layer (else a WMS layer)
     */
    public static boolean isTileLayer(MapTileLayer layer) {
        // The layer must not be null.
        return layer.isTileLayer();
    }

    /**
     * @return the names of the WMS layers the layer shows
     */
    public static JSONArray getWmsLayerArray(MapTileLayer layer) {
        // The names keep the order in which the layer lists them.
        JSONArray array = JSONArray.create();
        for (String wmsLayer : layer.getWmsLayers()) {
            array.put(wmsLayer);
        }
        return array;
    }
}
