package com.fr.web.core;

import com.fr.stable.web.SessionProvider;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.session.SessionLocalManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Collects how many cells the current thread's session has produced while it executes.
 */
public class SessionHelper {

    private static final Map<String, AtomicLong> CELL_COUNTS = new ConcurrentHashMap<String, AtomicLong>();

    private SessionHelper() {
    }

    /**
     * Adds the cells counted since the last call to the total of the current session.
     */
    public static void collectMessage(int cellCount) {
        SessionProvider session = SessionLocalManager.getSession();
        // With no session on the thread, or one that is not a SessionIDInfo, the count is dropped.
        if (!(session instanceof SessionIDInfo)) {
            return;
        }
        String sessionID = ((SessionIDInfo) session).getSessionID();
        if (sessionID != null) {
            // computeIfAbsent with an AtomicLong stops concurrent adds for one session from losing
            // counts; entries are never removed in this class.
            CELL_COUNTS.computeIfAbsent(sessionID, k -> new AtomicLong()).addAndGet(cellCount);
        }
    }

    public static long getCellCount(String sessionID) {
        AtomicLong count = sessionID == null ? null : CELL_COUNTS.get(sessionID);
        // A null or unknown ID reads as 0.
        return count == null ? 0 : count.get();
    }
}
