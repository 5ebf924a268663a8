// Stand-in for the maker's metrics records: what was measured around a call (its SQL, the time
// the SQL took, the whole time and the memory).
package com.fr.intelli.record;

public class MeasureObject {

    private final String sql;
    private final long sqlTime;
    private final long consume;
    private final long memory;

    public MeasureObject(String sql, long sqlTime, long consume, long memory) {
        this.sql = sql;
        this.sqlTime = sqlTime;
        this.consume = consume;
        this.memory = memory;
    }

    public String getSql() {
        return sql;
    }

    /** Milliseconds the SQL took. */
    public long getSqlTime() {
        return sqlTime;
    }

    /** Milliseconds the call took. */
    public long getConsume() {
        return consume;
    }

    /** Bytes the call used. */
    public long getMemory() {
        return memory;
    }
}
