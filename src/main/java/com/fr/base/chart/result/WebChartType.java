package com.fr.base.chart.result;

/**
 * Where a chart shown in the browser lives: a report cell, a float element, a cell of a form or
 * poly report block, a form's chart editor, or the designer.
 */
public enum WebChartType {
    CPT_CELL_CHART,
    FLOAT_CHART,
    FORM_EC_CELL_CHART,
    POLY_EC_CELL_CHART,
    POLY_CHART,
    DESIGNER_CHART,
    /** a chart editor widget of a form */
    CHART_EDITOR;

    /**
     * @return the type of a name, DESIGNER_CHART for an unknown one
     */
    public static WebChartType parse(String name) {
        // Exact, case-sensitive match of the constant name; a null name matches none.
        for (WebChartType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        // An unknown name falls back here instead of failing.
        return DESIGNER_CHART;
    }
}
