package com.fr.report.cell.cellattr.highlight;

import com.fr.base.BaseFormula;
import com.fr.general.GeneralUtils;
import com.fr.general.data.EvalFormulaAction;
import com.fr.log.FineLoggerFactory;
import com.fr.report.cell.CellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The common part of highlight actions: no dependences unless a subclass has formulas, and the
 * evaluation of a value that may be a formula.
 */
public abstract class AbstractHighlightAction implements HighlightAction {

    /**
     * One shared empty array for all calls; being empty, it holds nothing a caller could change.
     */
    private static final String[] NO_DEPENDENCE = new String[0];

    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence, ColumnRow cr) {
        // no formulas by default
    }

    public String[] dependence(CalculatorProvider cal) {
        return NO_DEPENDENCE;
    }

    /**
     * The value the action gives the cell: a formula is evaluated with the calculator (as text for
     * EVAL_STRING, as it is for EVAL_VALUE); anything else is given as it is.
     */
    public Object getActionResult(CellElement cellElement, CalculatorProvider calculator, EvalFormulaAction action, Object value) {
        // Values that are not formulas, null included, pass through unchanged.
        if (!(value instanceof BaseFormula)) {
            return value;
        }
        try {
            Object result = ((BaseFormula) value).evalValue(calculator);
            // A null result stays null even for EVAL_STRING.
            return action == EvalFormulaAction.EVAL_STRING && result != null ? GeneralUtils.objectToString(result) : result;
        } catch (UtilEvalError e) {
            // An evaluation error is logged and gives null instead of propagating.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Any two instances of the same class compare equal, so a subclass with its own fields has to
     * override this to compare them.
     */
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
