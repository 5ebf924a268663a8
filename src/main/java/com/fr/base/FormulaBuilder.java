package com.fr.base;

/**
 * Makes formulas: from text ("=A1", or without "="), from a value (its text), or empty.
 */
public class FormulaBuilder {

    public BaseFormula build() {
        return new Formula();
    }

    public BaseFormula build(Object content) {
        // Another formula is copied by its text only; its result and flags are dropped.
        if (content instanceof BaseFormula) {
            return new Formula(((BaseFormula) content).getContent());
        }
        // A null value gives an empty formula.
        return new Formula(content == null ? "" : Utils.objectToString(content));
    }
}
