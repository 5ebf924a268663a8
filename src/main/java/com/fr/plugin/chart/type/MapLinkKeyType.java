package com.fr.plugin.chart.type;

/**
 * The parts of a map a hyperlink can belong to.
 */
public enum MapLinkKeyType {
    AREA("area"),
    POINT("point"),
    LINE("line"),
    SCATTER("scatter"),
    BUBBLE("bubble"),
    DRILL_TOOLS("drillTools");

    private final String stringType;

    MapLinkKeyType(String stringType) {
        this.stringType = stringType;
    }

    public String getStringType() {
        return stringType;
    }

    /**
     * @return the key of a name, AREA for an unknown one
     */
    public static MapLinkKeyType parse(String key) {
        for (MapLinkKeyType t : values()) {
            // Matching is exact and case-sensitive on the string form, so "Area" or a null key
            // falls back to AREA.
            if (t.stringType.equals(key)) {
                return t;
            }
        }
        return AREA;
    }
}
