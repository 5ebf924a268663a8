// Plain stand-in for the decision platform (there is no sign-in here): the log record of one template run, export or print.
package com.fr.decision.log;

import com.fr.general.DeclareRecordType;

import java.io.Serializable;

public class ExecuteMessage implements Serializable {

    private String userName;
    private String reportPath;
    private DeclareRecordType type;
    private String params;
    private String sql;
    private long sqlTime;
    private long consume;
    private String templateId;
    private long memory;
    private Object source;
    private final long time = System.currentTimeMillis();

    public static ExecuteMessage build(String reportPath, DeclareRecordType type, String params, long consume) {
        return build(null, reportPath, type, params, null, 0L, consume, null);
    }

    public static ExecuteMessage build(String userName, String reportPath, DeclareRecordType type, String params,
                                       String sql, long sqlTime, long consume, String templateId) {
        ExecuteMessage m = new ExecuteMessage();
        m.userName = userName;
        m.reportPath = reportPath;
        m.type = type;
        m.params = params;
        m.sql = sql;
        m.sqlTime = sqlTime;
        m.consume = consume;
        m.templateId = templateId;
        return m;
    }

    public ExecuteMessage memory(long memory) {
        this.memory = memory;
        return this;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public String getUserName() {
        return userName;
    }

    public String getReportPath() {
        return reportPath;
    }

    public DeclareRecordType getType() {
        return type;
    }

    public String getParams() {
        return params;
    }

    public String getSql() {
        return sql;
    }

    public long getSqlTime() {
        return sqlTime;
    }

    public long getConsume() {
        return consume;
    }

    public String getTemplateId() {
        return templateId;
    }

    public long getMemory() {
        return memory;
    }

    public long getTime() {
        return time;
    }
}
