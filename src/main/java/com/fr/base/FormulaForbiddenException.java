package com.fr.base;

/**
 * Thrown when a formula calls a function the current context forbids.
 */
public class FormulaForbiddenException extends RuntimeException {

    /**
     * Unchecked, so evaluation code need not declare it.
     */
    public FormulaForbiddenException(String message) {
        super(message);
    }
}
