// Stand-in for the maker's stable library (com.fr.stable.script.NameSpace): written from this project's callers.
package com.fr.stable.script;

/** Resolves the variables (names, cell ranges, functions) of formulas. */
public interface NameSpace {

    /** The value of the variable, or null when this name space does not know it. */
    Object getVariable(Object var, CalculatorProvider calculator);

    /** The function of that name, or null when this name space has none. */
    Function getMethod(Object name, CalculatorProvider calculator);

    /** The cell elements the address stands for in the current calculation, or null. */
    Object getRelateCellElements(Object columnRow, CalculatorProvider calculator);
}
