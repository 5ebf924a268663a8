package com.fr.base;

import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.stable.web.Repository;

/**
 * Ids of charts on web pages (old chart widgets): a painter id names where the chart stands
 * (type, sheet, element case, cell, name), a chart id adds the index of one chart of the painter.
 */
public class DeprecatedChartWebUtils {

    private static final String SEPARATOR = "__";
    private static final String CELL_TYPE = "CELL";

    private DeprecatedChartWebUtils() {
    }

    public static String createPainterID(WebChartIDInfo info) {
        if (info == null) {
            // A null info gives an empty id.
            return "";
        }
        // Parts are joined in this order with "__"; isCellChart reads the type at the front.
        return String.valueOf(info.getType()) + SEPARATOR + info.getSheetIndex() + SEPARATOR + info.getEcName()
                + SEPARATOR + info.getOriginCellPosition() + SEPARATOR + info.getName();
    }

    public static String createChartID(String painterID, int index) {
        // For example, painter "P" with index 2 gives "P__2".
        return painterID + SEPARATOR + index;
    }

    /**
     * The key a painter is stored under in the session of the request.
     */
    public static String createStorePainterID(String painterID, Repository repository) {
        String session = repository == null ? null : repository.getSessionID();
        // Without a repository or session, the key starts with "__".
        return (session == null ? "" : session) + SEPARATOR + painterID;
    }

    /**
     * Whether the chart id belongs to a chart in a cell.
     */
    public static boolean isCellChart(String chartID) {
        // The id is upper-cased first, so "cell__..." matches as well.
        return chartID != null && chartID.toUpperCase().startsWith(CELL_TYPE + SEPARATOR);
    }
}
