package com.fr.web.core;

/**
 * Holds the handler that answers a failed request with an error page.
 */
public class ErrorHandlerHelper {

    private static ErrorHandler errorHandler = new ErrorHandler();

    private ErrorHandlerHelper() {
    }

    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public static void setErrorHandler(ErrorHandler handler) {
        // Null restores the default, so getErrorHandler never returns null.
        errorHandler = handler == null ? new ErrorHandler() : handler;
    }
}
