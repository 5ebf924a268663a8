// Stand-in for the maker's formula parser: a call of a formula function, NAME(arg, ...).
package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

public class FunctionCall extends ParsedNode {

    private final String name;
    private final Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Node[] getArguments() {
        return arguments;
    }

    protected Node[] children() {
        return arguments;
    }

    public Object evaluate(Calculator calculator) throws UtilEvalError {
        Object[] args = new Object[arguments.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = eval(arguments[i], calculator);
        }
        Function function = calculator.resolveMethod(name);
        if (function != null) {
            return function.run(args);
        }
        return BuiltInFunctions.run(name, args);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            sb.append(i > 0 ? ", " : "").append(arguments[i]);
        }
        return sb.append(')').toString();
    }
}
