package com.fr.base.present;

import com.fr.base.Style;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLable;

/**
 * How a cell value is shown: the shown value made from the actual value.
 */
public interface Present extends XMLable, Cloneable {

    String XML_TAG = "Present";

    /**
     * The calculator evaluates whatever the present needs, such as a dictionary lookup or a
     * formula.
     */
    Object present(Object value, Calculator calculator);

    /**
     * As present(value, calculator), for the cell at the position.
     */
    Object present(Object value, Calculator calculator, ColumnRow position);

    /**
     * What a highlight shows for this present where it has no value.
     */
    Object getPresentPrototype();

    /**
     * Prepares the value before the cells are presented (e.g. collects what a dictionary needs);
     * nothing by default.
     */
    default void valuePretreatment(Object value, Calculator calculator) {
    }

    /**
     * Lets the present look at the cells its cell depends on before presenting; nothing by default.
     */
    default void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow position) {
    }

    /**
     * The style the presented cell gets; the cell's own style by default.
     */
    default Style modifyCellStyle(Style style, Object value) {
        return style;
    }

    /**
     * The names (parameters, cells) the present depends on.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * Redeclared public so a present can be copied through this interface; Object.clone is
     * protected.
     */
    Object clone() throws CloneNotSupportedException;
}
