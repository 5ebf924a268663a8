package com.fr.extended.chart;

/**
 * A chart value a hyperlink can pass on (category, series, value ...): its display name, the
 * token used in link parameter formulas, and the path of the value in the point's JSON.
 */
public abstract class HyperLinkPara {

    /**
     * @return the name shown in the hyperlink editor
     */
    public abstract String getName();

    /**
     * @return the token (such as "CATEGORY") that stands for the value in parameter formulas
     */
    public abstract String getFormulaContent();

    /**
     * @return the property path of the value in a data point's JSON
     */
    public abstract String[] getProps();

    /**
     * @return the token as a place holder: ${TOKEN}
     */
    public String getTagKey() {
        // Example: a token of "CATEGORY" gives "${CATEGORY}".
        return "${" + getFormulaContent() + "}";
    }

    /**
     * @return the place holder quoted, for values that are strings inside a formula
     */
    public String getStringTagKey() {
        // Example: "${CATEGORY}" becomes "\"${CATEGORY}\"", so the value it is replaced with reads
        // as a string literal.
        return "\"" + getTagKey() + "\"";
    }

    /**
     * @return the form the place holder takes inside a formula; numbers stay unquoted
     */
    public String getTagKeyWhenChartParaInFormula() {
        // By default the place holder is left unquoted, as for numbers.
        return getTagKey();
    }
}
