// Stand-in for the maker's stable library (com.fr.stable.script.CalculatorProvider): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * The formula calculator as the engine's parts see it: a stack of name spaces, attributes by key,
 * the location of the cell being calculated, and evaluation of formula text.
 * The calculator itself is com.fr.script.Calculator.
 */
public interface CalculatorProvider {

    void pushNameSpace(NameSpace ns);

    boolean removeNameSpace(NameSpace ns);

    Object getAttribute(Object key);

    void setAttribute(Object key, Object value);

    /** Where the calculation stands (the current and the original cell). */
    CalculatorLocator getLocator();

    /** Evaluates formula text ("=A1+1" or "A1+1"). */
    Object eval(String statement) throws UtilEvalError;

    Object eval(com.fr.stable.FormulaProvider formula) throws UtilEvalError;

    /** As eval, with the calculator's special values turned into plain ones. */
    Object evalValue(String statement) throws UtilEvalError;

    /** The formula text with its cell references rewritten relative to the given cell. */
    String exStatement(ColumnRow cr, String statement);

    /** The cell elements that the address stands for in the current calculation. */
    Object resolveRelateCellElements(ColumnRow cr);

    /** The calculator object behind this view (a com.fr.script.Calculator). */
    Object asInstance();
}
