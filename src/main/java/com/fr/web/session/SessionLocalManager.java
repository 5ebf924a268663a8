package com.fr.web.session;

import com.fr.stable.web.SessionProvider;

/**
 * The session the current thread works for, so that code deep in a calculation can name it.
 */
public class SessionLocalManager {

    private static final ThreadLocal<SessionProvider> SESSION = new ThreadLocal<SessionProvider>();

    private SessionLocalManager() {
    }

    /**
     * Pair this with releaseSession, since a pooled thread keeps the value into its next request.
     */
    public static void setSession(SessionProvider session) {
        SESSION.set(session);
    }

    public static SessionProvider getSession() {
        return SESSION.get();
    }

    public static void releaseSession() {
        SESSION.remove();
    }

    /**
     * Wraps a failure of the current session's work, naming the template and session it happened in.
     */
    public static RuntimeException createLogPackedException(Throwable e) {
        SessionProvider session = SESSION.get();
        StringBuilder message = new StringBuilder();
        // Without a session, the message is just the cause's message, which reads "null" when the
        // cause has none.
        if (session != null) {
            message.append("[template: ").append(session.getRelativePath())
                    .append(", sessionID: ").append(session.getSessionID()).append("] ");
        }
        message.append(e.getMessage());
        return new RuntimeException(message.toString(), e);
    }
}
