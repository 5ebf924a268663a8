// Stand-in for the maker's stable library (com.fr.stable.script.AbstractNameSpace): written from this project's callers.
package com.fr.stable.script;

/** A name space that knows no functions and no related cells; subclasses answer variables. */
public abstract class AbstractNameSpace implements NameSpace {

    public Function getMethod(Object name, CalculatorProvider calculator) {
        return null;
    }

    public Object getRelateCellElements(Object columnRow, CalculatorProvider calculator) {
        return null;
    }
}
