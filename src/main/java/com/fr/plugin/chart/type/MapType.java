package com.fr.plugin.chart.type;

/**
 * 地图类型: area, point, flow line, custom image map, custom drill map.
 */
public enum MapType {
    AREA("area"),
    POINT("point"),
    LINE("line"),
    CUSTOM("custom"),
    DRILL_CUSTOM("drillCustom");

    private final String stringType;

    MapType(String stringType) {
        this.stringType = stringType;
    }

    public String getStringType() {
        return stringType;
    }

    /**
     * @return the type of a saved name, AREA for an unknown one
     */
    public static MapType parse(String type) {
        // Matching is exact and case-sensitive on the string form, such as "drillCustom";
        // "DrillCustom" or null falls back to AREA.
        for (MapType t : values()) {
            if (t.stringType.equals(type)) {
                return t;
            }
        }
        return AREA;
    }
}
