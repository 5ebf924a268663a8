// Stand-in for the maker's stable library (com.fr.stable.web.SessionSource): written from this project's callers.
package com.fr.stable.web;

/** Where a session was opened from. */
public enum SessionSource {
    DEFAULT("default"),
    SINGLE("single"),
    INTEGRATION("integration");

    private final String type;

    SessionSource(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
