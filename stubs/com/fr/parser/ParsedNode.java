// Stand-in for the maker's formula parser: a node of a parsed formula that the calculator can evaluate.
package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;
import com.fr.stable.script.TinyHunter;

import java.util.List;

public abstract class ParsedNode implements Node {

    public abstract Object evaluate(Calculator calculator) throws UtilEvalError;

    /** The nodes directly below this one. */
    protected Node[] children() {
        return new Node[0];
    }

    public void traversal4Tiny(TinyHunter hunter) {
        hunter.hunt(this);
        for (Node child : children()) {
            if (child != null) {
                child.traversal4Tiny(hunter);
            }
        }
    }

    public void trav4HuntSIL(List list) {
        for (Node child : children()) {
            if (child != null) {
                child.trav4HuntSIL(list);
            }
        }
    }

    public void trav4HuntBIL(List list) {
        for (Node child : children()) {
            if (child != null) {
                child.trav4HuntBIL(list);
            }
        }
    }

    /** Evaluates any node: parsed nodes themselves, cell ranges and other atoms through the name spaces. */
    public static Object eval(Node node, Calculator calculator) throws UtilEvalError {
        if (node == null) {
            return null;
        }
        if (node instanceof ParsedNode) {
            return ((ParsedNode) node).evaluate(calculator);
        }
        return calculator.resolveVariable(node);
    }
}
