// Stand-in for the maker's reflection helper: a field or method could not be reached.
package com.fr.invoke;

public class ReflectException extends RuntimeException {

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
