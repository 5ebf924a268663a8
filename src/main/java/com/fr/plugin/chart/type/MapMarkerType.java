package com.fr.plugin.chart.type;

/**
 * 点地图的标记类型. Saved by ordinal.
 */
public enum MapMarkerType {
    /**
     * Maps save the ordinal, so new constants go only at the end; reordering changes how saved
     * markers read back.
     */
    DEFAULT("default"),
    COMMON("common"),
    BUBBLE("bubble"),
    IMAGE("image");

    private final String jsonString;

    MapMarkerType(String jsonString) {
        this.jsonString = jsonString;
    }

    public String getJSONString() {
        return jsonString;
    }

    /**
     * @return the type saved under this ordinal, DEFAULT for an unknown one
     */
    public static MapMarkerType parseInt(int ordinal) {
        MapMarkerType[] values = values();
        // Any ordinal outside 0 to 3, such as -1 or 4, reads back as DEFAULT.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DEFAULT;
    }
}
