// Stand-in for the maker's formula parser: a data set function, ds1.select(column, ...).
package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

public class DatasetFunctionCall extends ParsedNode {

    private final String sourceName;
    private final String fnName;
    private final Node[] arguments;

    public DatasetFunctionCall(String sourceName, String fnName, Node[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        this.arguments = arguments;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments;
    }

    protected Node[] children() {
        return arguments;
    }

    /** Data set functions are answered by the name spaces of the report being calculated. */
    public Object evaluate(Calculator calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(sourceName).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            sb.append(i > 0 ? ", " : "").append(arguments[i]);
        }
        return sb.append(')').toString();
    }
}
