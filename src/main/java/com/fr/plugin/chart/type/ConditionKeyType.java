package com.fr.plugin.chart.type;

/**
 * The keys a chart condition can test (the column names of a condition on a series or point).
 * find maps a condition's column name to its key; old keys are the map and gantt names.
 */
public enum ConditionKeyType {
    CATEGORY_INDEX("CATEGORY_INDEX"),
    CATEGORY_NAME("CATEGORY_NAME"),
    CATEGORY_ARRAY("CATEGORY_ARRAY"),
    SERIES_INDEX("SERIES_INDEX"),
    SERIES_NAME("SERIES_NAME"),
    VALUE("VALUE"),
    X("X"),
    Y("Y"),
    SIZE("SIZE"),
    LEVEL_ORDER("LEVEL_ORDER"),
    LEVEL_NAME("LEVEL_NAME"),
    /**
     * The keys of the OLD_ constants lack the prefix, so find matches the bare names such as
     * "AREA_NAME".
     */
    OLD_AREA_NAME("AREA_NAME"),
    OLD_AREA_VALUE("AREA_VALUE"),
    OLD_STEP_NAME("STEP_NAME"),
    OLD_STEP_INDEX("STEP_INDEX"),
    OLD_PROJECT_ID("PROJECT_ID");

    private final String key;

    ConditionKeyType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return the key of a column name (with or without ${ }), null when it is not a known key
     */
    public static ConditionKeyType find(String columnName) {
        if (columnName == null) {
            return null;
        }
        String name = columnName.trim();
        // "${VALUE}" and "VALUE" both find VALUE. Outer spaces are trimmed, but spaces inside the
        // braces are not, so "${ VALUE }" finds nothing.
        if (name.startsWith("${") && name.endsWith("}")) {
            name = name.substring(2, name.length() - 1);
        }
        for (ConditionKeyType type : values()) {
            // Case is ignored, so "value" finds VALUE. The keys are distinct, so at most one
            // constant matches.
            if (type.key.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
