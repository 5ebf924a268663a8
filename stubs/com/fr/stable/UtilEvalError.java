// Stand-in for the maker's stable library (com.fr.stable.UtilEvalError): written from this project's callers.
package com.fr.stable;

/** A formula could not be evaluated. */
public class UtilEvalError extends Exception {

    public UtilEvalError() {
        super();
    }

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }

    public UtilEvalError(Throwable cause) {
        super(cause);
    }
}
