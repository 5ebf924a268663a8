/*
 * Evaluates a stored formula with the cell value bound as "$$$" and returns the result as the
 * shown value. present adds a one-entry name space to the caller's calculator for the evaluation
 * and removes it afterwards. dependence reports the formula's names minus those that stand for the
 * value holder.
 */
package com.fr.base.present;

import com.fr.base.BaseFormula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;

/**
 * Shows a value as the result of a formula in which "$$$" stands for the value.
 */
public class FormulaPresent implements Present {

    public static final String VALUE_HOLDER = "$$$";

    private String formulaContent = StringUtils.EMPTY;

    public FormulaPresent() {
    }

    public FormulaPresent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    /**
     * The formula's value with the cell value as "$$$"; the value itself when the formula fails.
     */
    public Object present(Object value, Calculator calculator) {
        if (StringUtils.isBlank(formulaContent)) {
            // A blank formula shows the value unchanged, and the calculator is never touched.
            return value;
        }
        // "$$$" is read as the variable "$$" of this name space ("$" marks variables)
        ParameterMapNameSpace ns = ParameterMapNameSpace.create(Collections.singletonMap("$$", value));
        // The name space is pushed before evaluating and taken off in finally, so the binding
        // never outlives this call, even when evaluation throws.
        calculator.pushNameSpace(ns);
        try {
            return calculator.evalValue(BaseFormula.getPureFormulaContent(formulaContent));
        } catch (UtilEvalError e) {
            // Only UtilEvalError is caught. A failing formula shows the raw value, while other
            // exceptions reach the caller.
            return value;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    public Object present(Object value, Calculator calculator, ColumnRow position) {
        return present(value, calculator);
    }

    /**
     * The names the formula refers to, besides the value itself ("$$$").
     */
    public String[] dependence(CalculatorProvider calculator) {
        String[] names = BaseFormula.createFormulaBuilder().build(formulaContent).dependence(calculator);
        java.util.List<String> list = new java.util.ArrayList<String>();
        for (String n : names) {
            // Any name beginning with "$$" is dropped; this covers the value holder and also any
            // other name with that prefix.
            if (!n.startsWith("$$")) {
                list.add(n);
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public Object getPresentPrototype() {
        return formulaContent;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            String v = reader.getElementValue();
            // A Content node with no text reads as the empty string, which present treats as
            // having no formula.
            formulaContent = v == null ? StringUtils.EMPTY : v;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Content is always written, even when it is empty.
        writer.startTAG("Content").textNode(formulaContent).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone is enough, because the only instance field is a String.
        return super.clone();
    }
}
