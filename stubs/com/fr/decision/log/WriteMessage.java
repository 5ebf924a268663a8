// Plain stand-in for the decision platform (there is no sign-in here): the log record of one fill-in submit.
package com.fr.decision.log;

import java.io.Serializable;

public class WriteMessage implements Serializable {

    private String reportPath;
    private String sql;
    private boolean success;
    private long consume;
    private final long time = System.currentTimeMillis();

    public static WriteMessage build(String reportPath, String sql, boolean success, long consume) {
        WriteMessage m = new WriteMessage();
        m.reportPath = reportPath;
        m.sql = sql;
        m.success = success;
        m.consume = consume;
        return m;
    }

    public String getReportPath() {
        return reportPath;
    }

    public String getSql() {
        return sql;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getConsume() {
        return consume;
    }

    public long getTime() {
        return time;
    }
}
