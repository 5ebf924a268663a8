// Stand-in for the maker's stable library (com.fr.stable.FRException): written from this project's callers.
package com.fr.stable;

/** The engine's checked exception. */
public class FRException extends Exception {

    /** How serious the failure is (0 when not given). */
    private int level;

    public FRException() {
        super();
    }

    public FRException(String message) {
        super(message);
    }

    public FRException(String message, Throwable cause) {
        super(message, cause);
    }

    public FRException(Throwable cause) {
        super(cause);
    }

    public FRException(int level, String message, Throwable cause) {
        super(message, cause);
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
