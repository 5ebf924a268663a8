package com.fr.base.frpx.exception;

/**
 * A fault in building or using a workbook package (a part that can not be made or found).
 */
public class WorkBookXException extends RuntimeException {

    /**
     * Unchecked, so the package-building code need not declare it.
     */
    public WorkBookXException(String message) {
        super(message);
    }

    public WorkBookXException(String message, Throwable cause) {
        super(message, cause);
    }
}
