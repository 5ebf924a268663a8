/*
 * Combined-chart styles, each tied to the string saved for it; parse maps a saved string back to
 * its constant.
 */
package com.fr.plugin.chart.custom.type;

/**
 * 组合图的样式.
 */
public enum CustomStyle {
    COMMON_COLUMN_LINE("commonColumnLine"),
    COMMON_COLUMN_AREA("commonColumnArea"),
    STACK_COLUMN_LINE("stackColumnLine"),
    CUSTOM("custom");

    private final String style;

    CustomStyle(String style) {
        this.style = style;
    }

    public String getStyle() {
        return style;
    }

    /**
     * @return the style of a saved name, COMMON_COLUMN_LINE for an unknown one
     */
    public static CustomStyle parse(String style) {
        for (CustomStyle s : values()) {
            // The match is exact and case-sensitive; a null argument matches nothing and so also
            // yields COMMON_COLUMN_LINE.
            if (s.style.equals(style)) {
                return s;
            }
        }
        return COMMON_COLUMN_LINE;
    }
}
