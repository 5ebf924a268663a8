// Stand-in for the maker's stable library (com.fr.stable.FormulaProvider): written from this project's callers.
package com.fr.stable;

import com.fr.stable.script.CalculatorProvider;

/** A formula held as a value: its text, its last result, and how it is kept in results. */
public interface FormulaProvider extends ColumnRowRelated, ColumnRowModifier, Cloneable {

    /** The formula text, with its leading "=". */
    String getContent();

    /** The text without the leading "=". */
    String getPureContent();

    void setContent(String content);

    Object getResult();

    void setResult(Object result);

    /** Evaluates the formula and returns the plain value. */
    Object evalValue(CalculatorProvider calculator) throws UtilEvalError;

    boolean isEmpty();

    /** The formula stays in the result (it is not replaced by its value). */
    boolean isReserveInResult();

    /** The formula stays when the result is written to or analysed. */
    boolean isReserveOnWriteOrAnaly();

    String getXmlTag();

    Object clone() throws CloneNotSupportedException;
}
