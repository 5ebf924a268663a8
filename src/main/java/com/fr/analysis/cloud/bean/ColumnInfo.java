package com.fr.analysis.cloud.bean;

/**
 * One bucket of the execution-time statistics, read from JSON: the counted column, the bucket's
 * name, and its range start (inclusive) to end (exclusive, null for no end).
 */
public class ColumnInfo {

    private String column;
    private String name;
    /**
     * The bounds are boxed, so a bound that is never set stays null rather than becoming 0.
     */
    private Long start;
    private Long end;

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }
}
