package com.fr.io.exporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录正在进行的导出: 会话ID + 导出类型 -> 进行中的次数, 网页端据此轮询导出是否结束.
 */
public class ExportSessionManager {

    private static final ExportSessionManager INSTANCE = new ExportSessionManager();

    private final Map<String, Integer> exporting = new HashMap<String, Integer>();

    private ExportSessionManager() {
    }

    public static ExportSessionManager getInstance() {
        return INSTANCE;
    }

    private static String key(String sessionID, String type) {
        return sessionID + '\u0000' + type;
    }

    public synchronized void addExportSession(String sessionID, String type) {
        String key = key(sessionID, type);
        Integer count = exporting.get(key);
        exporting.put(key, count == null ? 1 : count + 1);
    }

    public synchronized void removeExportSession(String sessionID, String type) {
        String key = key(sessionID, type);
        Integer count = exporting.get(key);
        if (count == null || count <= 1) {
            exporting.remove(key);
        } else {
            exporting.put(key, count - 1);
        }
    }

    public synchronized boolean isExporting(String sessionID, String type) {
        return exporting.containsKey(key(sessionID, type));
    }
}
