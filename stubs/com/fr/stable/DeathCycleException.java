// Stand-in for the maker's stable library (com.fr.stable.DeathCycleException): written from this project's callers.
package com.fr.stable;

/** A formula that, through the cells it reads, depends on itself. */
public class DeathCycleException extends RuntimeException {

    private final transient Object source;
    /** The message for the browser (in the user's language). */
    private final String frontMessage;

    public DeathCycleException(Object source, String message) {
        this(source, message, message);
    }

    public DeathCycleException(Object source, String message, String frontMessage) {
        super(message);
        this.source = source;
        this.frontMessage = frontMessage;
    }

    public DeathCycleException(String message) {
        this(null, message);
    }

    public Object getSource() {
        return source;
    }

    public String getFrontMessage() {
        return frontMessage;
    }
}
