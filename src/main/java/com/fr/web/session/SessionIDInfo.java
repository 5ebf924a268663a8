/*
 * Base for a session held in the session pool. It keeps the session ID, the web context, start and
 * last-access times, a print context, a source and a referrer. Subclasses supply the template
 * path, parameter values, attachment bookkeeping and release. The static asNameSpace exposes a
 * session's parameters to formula calculation by ID. It looks the session up in the pool on every
 * variable read, so a session removed from the pool simply stops resolving.
 */
package com.fr.web.session;

import com.fr.intelli.record.Measurable;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.PrintContext;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.SessionSource;
import com.fr.stable.web.WebContextProvider;
import com.fr.stable.web.referrer.SessionReferrer;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.WebContext;

/**
 * A session the pool holds: its ID, when it started and last served a request, and its web context.
 */
public abstract class SessionIDInfo implements SessionProvider, Measurable {

    protected String sessionID;
    protected WebContext context;
    /**
     * Captured when the object is built. lastAccessTime starts from this same value, so a session
     * that never served a request reports equal start and access times.
     */
    protected long startTime = System.currentTimeMillis();
    /**
     * Volatile, because updateTime may run on request threads while another thread reads it, for
     * example to judge a timeout.
     */
    private volatile long lastAccessTime = startTime;
    /**
     * Final and created with the session, so every caller of getPrintContext shares the same
     * instance for the session's lifetime.
     */
    private final PrintContext printContext = new PrintContext();
    private SessionSource source = SessionSource.DEFAULT;
    private SessionReferrer referrer;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public PrintContext getPrintContext() {
        return printContext;
    }

    public SessionSource getSource() {
        return source;
    }

    public void setSource(SessionSource source) {
        // Null is replaced by DEFAULT, so getSource never returns null.
        this.source = source == null ? SessionSource.DEFAULT : source;
    }

    public SessionReferrer getReferrer() {
        return referrer;
    }

    public void setReferrer(SessionReferrer referrer) {
        this.referrer = referrer;
    }

    /**
     * The address of the browser that opened the session.
     */
    public String getRemoteAddress() {
        // Null when no web context has been set.
        return context == null ? null : context.getAddress();
    }

    public WebContextProvider getWebContext() {
        return context;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void updateTime() {
        // Called to mark the session as used now; only this method moves lastAccessTime.
        lastAccessTime = System.currentTimeMillis();
    }

    public abstract String getRelativePath();

    public abstract Object getParameterValue(String paramName);

    /**
     * Records an attachment made for the session, to be removed with it.
     */
    public abstract void registerAttachmentID(String id);

    public abstract void release();

    /**
     * A name space that resolves a formula's parameters from the session of that ID; it knows
     * nothing when the session is gone.
     */
    public static NameSpace asNameSpace(final String sessionID) {
        return new NameSpace() {
            public Object getVariable(Object var, CalculatorProvider calculator) {
                // The session is fetched anew on each call rather than captured, so the name space
                // sees the session's current parameters. It returns null for everything once the
                // pool no longer has the ID.
                SessionIDInfo info = SessionPoolManager.getSessionIDInfor(sessionID, SessionIDInfo.class);
                if (info == null || var == null) {
                    return null;
                }
                String name = var.toString();
                // One leading dollar sign is stripped, so $name and name resolve alike; a second
                // one, as in $$name, stays.
                if (name.startsWith("$")) {
                    name = name.substring(1);
                }
                // The name sessionID matches in any case, so $SESSIONID returns the ID itself
                // rather than a parameter of that name.
                if ("sessionID".equalsIgnoreCase(name)) {
                    return sessionID;
                }
                return info.getParameterValue(name);
            }

            public Function getMethod(Object name, CalculatorProvider calculator) {
                // This name space supplies only variables; functions and cells are left to other
                // name spaces, since these methods return null.
                return null;
            }

            public Object getCellElement(Object columnRow, CalculatorProvider calculator) {
                return null;
            }

            public Object getRelateCellElements(Object columnRow, CalculatorProvider calculator) {
                return null;
            }
        };
    }
}
