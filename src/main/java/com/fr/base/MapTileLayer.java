package com.fr.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A map background layer: a tile server URL (with its attribution), or a WMS server URL and the
 * WMS layers to show.
 */
public class MapTileLayer implements Serializable {

    private String layerName;
    private String url;
    private String attribution;
    /**
     * Starts true. When false, url is a WMS server and wmsLayers names what it shows.
     */
    private boolean tileLayer = true;
    private List<String> wmsLayers = new ArrayList<String>();

    public MapTileLayer() {
    }

    public MapTileLayer(String layerName, String url, String attribution) {
        this.layerName = layerName;
        this.url = url;
        this.attribution = attribution;
    }

    public String getUrl() {
        return url;
    }

    public String getAttribution() {
        return attribution;
    }

    public boolean isTileLayer() {
        return tileLayer;
    }

    /**
     * The live list, not a copy; changes affect this layer.
     */
    public List<String> getWmsLayers() {
        return wmsLayers;
    }
}
