package com.fr.plugin.chart.type;

/**
 * Where the base map of a GIS map comes from.
 */
public enum GisLayerType {
    /** a layer configured on the server, by name */
    PREDEFINED_LAYER,
    /** a tile URL template given on the chart */
    CUSTOM_TILE_LAYER,
    /** a WMS service given on the chart */
    CUSTOM_WMS_LAYER,
    /** no base map */
    NONE;

    /**
     * Matching is exact and case-sensitive; an unknown or null name falls back to
     * PREDEFINED_LAYER.
     */
    public static GisLayerType parse(String name) {
        for (GisLayerType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return PREDEFINED_LAYER;
    }
}
