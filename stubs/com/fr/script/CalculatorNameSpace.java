// Stand-in for the maker's formula library: lets one calculator see the variables, functions and
// related cells of another.
package com.fr.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;

public class CalculatorNameSpace implements NameSpace {

    private final Calculator parent;

    public CalculatorNameSpace(Calculator parent) {
        this.parent = parent;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        return parent == null || parent == calculator ? null : parent.resolveVariable(var);
    }

    public Function getMethod(Object name, CalculatorProvider calculator) {
        return parent == null || parent == calculator || !(name instanceof String) ? null
                : parent.resolveMethod((String) name);
    }

    public Object getRelateCellElements(Object columnRow, CalculatorProvider calculator) {
        return parent == null || parent == calculator || !(columnRow instanceof ColumnRow) ? null
                : parent.resolveRelateCellElements((ColumnRow) columnRow);
    }
}
