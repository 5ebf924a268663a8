package com.fr.web.core.reserve;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sessions an export is running on, so they stay open until the export is done; one session
 * may run several exports.
 */
public class ExportSessionKeeper {

    private static final ExportSessionKeeper INSTANCE = new ExportSessionKeeper();

    private final Map<String, AtomicInteger> exporting = new ConcurrentHashMap<String, AtomicInteger>();

    private ExportSessionKeeper() {
    }

    public static ExportSessionKeeper getInstance() {
        return INSTANCE;
    }

    public void keepAlive(String sessionID) {
        if (sessionID != null) {
            // Counted per call, so two exports on one session need two close calls.
            exporting.computeIfAbsent(sessionID, k -> new AtomicInteger()).incrementAndGet();
        }
    }

    public void close(String sessionID) {
        AtomicInteger count = sessionID == null ? null : exporting.get(sessionID);
        // The entry is removed at zero; a close with no matching keepAlive is ignored.
        if (count != null && count.decrementAndGet() <= 0) {
            exporting.remove(sessionID);
        }
    }
}
