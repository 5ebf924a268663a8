// Stand-in for the maker's formula parser: a range on a named sheet, sheet1!A1:B2.
package com.fr.parser;

import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Atom;

import java.util.List;

public class SheetIntervalLiteral extends ParsedNode {

    private final String sheetName;
    private final Atom sheetAtom;

    public SheetIntervalLiteral(String sheetName, Atom sheetAtom) {
        this.sheetName = sheetName;
        this.sheetAtom = sheetAtom;
    }

    public String getSheetName() {
        return sheetName;
    }

    public Atom getSheetAtom() {
        return sheetAtom;
    }

    @SuppressWarnings("unchecked")
    public void trav4HuntSIL(List list) {
        list.add(this);
    }

    public Object evaluate(Calculator calculator) throws UtilEvalError {
        return calculator.resolveVariable(this);
    }

    public String toString() {
        return sheetName + "!" + sheetAtom;
    }
}
