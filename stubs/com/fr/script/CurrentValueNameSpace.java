// Stand-in for the maker's formula library: "$$$" in a formula stands for the current value
// (of the cell or float element being calculated).
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

public class CurrentValueNameSpace extends AbstractNameSpace {

    public static final String CURRENT_VALUE = "$$$";

    private Object value;

    public CurrentValueNameSpace(Object value) {
        this.value = value;
    }

    public void setCurrentValue(Object value) {
        this.value = value;
    }

    public Object getVariable(Object var, CalculatorProvider calculator) {
        return CURRENT_VALUE.equals(var) ? value : null;
    }
}
