package com.fr.base;

/**
 * The plain formula of cells and attributes.
 */
public class Formula extends BaseFormula {

    /**
     * An empty formula; its content is whatever BaseFormula starts with.
     */
    public Formula() {
    }

    /**
     * The text is handed to BaseFormula unchanged.
     */
    public Formula(String content) {
        super(content);
    }
}
