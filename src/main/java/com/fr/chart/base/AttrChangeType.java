package com.fr.chart.base;

/**
 * 图表切换方式: 按钮切换或轮播.
 */
public enum AttrChangeType {
    BUTTON("button"),
    CAROUSEL("carousel");

    private final String type;

    AttrChangeType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the type of a saved name, BUTTON for an unknown one
     */
    public static AttrChangeType parse(String type) {
        // Matching is case-sensitive. Null and unknown names fall back to BUTTON.
        for (AttrChangeType t : values()) {
            if (t.type.equals(type)) {
                return t;
            }
        }
        return BUTTON;
    }
}
