package com.fr.base.frpx.exception;

/**
 * A workbook package that can not be read.
 */
public class InvalidWorkBookException extends RuntimeException {

    public InvalidWorkBookException(String message) {
        super(message);
    }

    public InvalidWorkBookException(Throwable cause) {
        super(cause);
    }

    /**
     * The message names the part, e.g. "invalid part: /report.xml".
     */
    public InvalidWorkBookException(String partName, Throwable cause) {
        super("invalid part: " + partName, cause);
    }
}
