// Stand-in for the maker's formula condition: a formula that must be true.
package com.fr.data.condition;

import com.fr.data.SingleRowNameSpace;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

/**
 * On a data model the formula sees the row's columns by name; on a single value it sees the
 * value as "$$$".
 */
public class FormulaCondition extends AbstractCondition {

    public static final String VALUE_NAME = "$$$";

    private String formula;

    public FormulaCondition() {
    }

    public FormulaCondition(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    private boolean evalWith(Calculator calculator, SingleRowNameSpace ns) {
        if (formula == null || formula.trim().length() == 0) {
            return true;
        }
        calculator.pushNameSpace(ns);
        try {
            Object v = calculator.evalValue(formula);
            return Boolean.TRUE.equals(v) || (v instanceof Number && ((Number) v).doubleValue() != 0);
        } catch (Exception e) {
            return false;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    private static Calculator calculatorOf(CalculatorProvider provider) {
        return provider instanceof Calculator ? (Calculator) provider : Calculator.createCalculator();
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
        map.put(VALUE_NAME, value);
        return evalWith(calculatorOf(calculator), new SingleRowNameSpace(null, -1, map));
    }

    protected boolean evalRow(DataModel model, int row, int columnIndex, CalculatorProvider calculator) {
        return evalWith(calculatorOf(calculator), new SingleRowNameSpace(model, row, null));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            this.formula = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula).end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof FormulaCondition && Objects.equals(formula, ((FormulaCondition) o).formula);
    }

    public int hashCode() {
        return Objects.hashCode(formula);
    }
}
