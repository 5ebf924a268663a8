// Stand-in for the maker's data set function of the current context: the key under which a
// calculation keeps the stack of data set names in use.
package com.fr.data.util.function;

import com.fr.stable.script.CalculatorKey;

public class CurrentContextDataSetFunction {

    /**
     * Calculator attribute: a LinkedList of the data set names being evaluated, innermost last.
     */
    public static final CalculatorKey CUR_DSNAME = CalculatorKey.createKey("$CUR_DSNAME");

    private CurrentContextDataSetFunction() {
    }
}
