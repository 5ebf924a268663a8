package com.fr.web.session;

/**
 * Thrown when a request names a session that has timed out and is gone from the pool.
 */
public class TimeoutSessionException extends RuntimeException {

    public TimeoutSessionException(String sessionID) {
        // A null ID reads as "Session null timed out."
        super("Session " + sessionID + " timed out.");
    }
}
