// Stand-in for the maker's formula parser: cells of a named block (form component), ${block:A1}.
package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;

import java.util.List;

public class BlockIntervalLiteral extends ParsedNode {

    private final String blockName;
    private final Atom blockAtom;

    public BlockIntervalLiteral(String blockName, Atom blockAtom) {
        this.blockName = blockName;
        this.blockAtom = blockAtom;
    }

    public String getBlockName() {
        return blockName;
    }

    public Atom getBlockAtom() {
        return blockAtom;
    }

    @SuppressWarnings("unchecked")
    public void trav4HuntBIL(List list) {
        list.add(this);
    }

    public Object evaluate(Calculator calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return "${" + blockName + ":" + blockAtom + "}";
    }
}
