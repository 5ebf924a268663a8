package com.fr.base.chart;

import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart painters of the open sessions, found once through the session's template and kept
 * until the session ends.
 */
public class WebChartCacheSource {

    /**
     * Keyed by session id, then chart; concurrent maps let requests read while others add
     * painters.
     */
    private static final Map<String, Map<WebChartIDInfo, BaseChartPainter>> CACHE = new ConcurrentHashMap<String, Map<WebChartIDInfo, BaseChartPainter>>();

    private WebChartCacheSource() {
    }

    /**
     * @return the painter of the chart in the session, null when there is none
     */
    public static BaseChartPainter getChartPainter(String sessionID, WebChartIDInfo info) {
        Map<WebChartIDInfo, BaseChartPainter> painters = CACHE.get(sessionID);
        // Null painters are never stored, so a miss goes back to the session on every call.
        if (painters != null && painters.containsKey(info)) {
            return painters.get(info);
        }
        TemplateSessionIDInfo session = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        // An ended or unknown session gives null and caches nothing.
        if (session == null) {
            return null;
        }
        BaseChartPainter painter = session.getChartPainter(info);
        if (painter != null) {
            if (painters == null) {
                painters = new ConcurrentHashMap<WebChartIDInfo, BaseChartPainter>();
                CACHE.put(sessionID, painters);
            }
            painters.put(info, painter);
        }
        return painter;
    }

    /**
     * Drops the painters of an ended session.
     */
    public static void clear(String sessionID) {
        // ConcurrentHashMap rejects null keys, so a null id is ignored.
        if (sessionID != null) {
            CACHE.remove(sessionID);
        }
    }
}
