package com.fr.web;

/**
 * A weblet could not make its template or session.
 */
public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }

    /**
     * Keeps the cause and its stack trace.
     */
    public WebletException(Throwable cause) {
        super(cause);
    }

    public WebletException(String message, Throwable cause) {
        super(message, cause);
    }
}
