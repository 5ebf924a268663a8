package com.fr.plugin.chart.type;

/**
 * 框架图的布局方向.
 */
public enum StructureType {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal"),
    RADIAL("radial");

    private final String type;

    StructureType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the layout of a saved name, VERTICAL for an unknown one
     */
    public static StructureType parse(String type) {
        for (StructureType t : values()) {
            // Matching is exact on the saved name, so "Radial" or null reads back as VERTICAL.
            if (t.type.equals(type)) {
                return t;
            }
        }
        return VERTICAL;
    }
}
