package com.fr.report.core.cell;

import com.fr.report.core.sheet.SheetExecutor;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;

/**
 * The name space of a sheet being executed: cell references resolve to its cells when the sheet
 * is an element case execution; other sheets add no variables.
 */
public class SheetNameSpace extends AbstractNameSpace {

    private final SheetExecutor sheet;

    public SheetNameSpace(SheetExecutor sheet) {
        this.sheet = sheet;
    }

    public Object getVariable(Object name, CalculatorProvider calculator) {
        if (sheet instanceof ReportContext2) {
            // A new CellNameSpace is built on every lookup, so nothing is cached between names.
            return new CellNameSpace(new HashMap(), (ReportContext2) sheet).getVariable(name, calculator);
        }
        // Null means the name is not resolved by this space.
        return null;
    }
}
