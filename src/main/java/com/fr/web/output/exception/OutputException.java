package com.fr.web.output.exception;

/**
 * A report page or cell could not be written out.
 */
public class OutputException extends Exception {

    public OutputException(String message) {
        super(message);
    }

    /**
     * Keeps the failure that stopped the output as the cause.
     */
    public OutputException(Throwable cause) {
        super(cause);
    }
}
