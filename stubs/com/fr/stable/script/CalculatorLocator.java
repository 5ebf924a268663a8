// Stand-in for the maker's stable library (com.fr.stable.script.CalculatorLocator): written from this project's callers.
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/** The cell a calculation currently stands on, and the template cell it came from. */
public class CalculatorLocator {

    private ColumnRow current;
    private ColumnRow original;

    public void update(ColumnRow cr) {
        this.current = cr;
    }

    public void updateOriginal(ColumnRow cr) {
        this.original = cr;
    }

    public void reset() {
        this.current = null;
    }

    public void resetOriginal() {
        this.original = null;
    }

    public ColumnRow getCurrent() {
        return current;
    }

    public ColumnRow getOriginal() {
        return original;
    }
}
