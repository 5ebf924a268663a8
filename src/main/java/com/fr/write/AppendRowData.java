/*
 * Holds the result of one row insertion: the cell the insert started from, the cell that gets
 * focus afterwards, the expand direction and the number of rows inserted. Each field is set and
 * read through its own accessor, and nothing is checked.
 */
package com.fr.write;

import com.fr.stable.ColumnRow;

/**
 * 一次插入行的结果: 从哪个格子插入, 插入后获得焦点的格子, 扩展方向和插入的行数.
 */
public class AppendRowData {

    private ColumnRow appendCell;
    private ColumnRow feCell;
    /**
     * Stored as given; this class neither checks nor interprets the direction value.
     */
    private int director;
    /**
     * Stays 0 until set.
     */
    private int insertRowCount;

    public ColumnRow getAppendCell() {
        return appendCell;
    }

    public void setAppendCell(ColumnRow appendCell) {
        this.appendCell = appendCell;
    }

    /**
     * 插入后第一个可编辑的格子
     */
    public ColumnRow getFeCell() {
        return feCell;
    }

    public void setFeCell(ColumnRow feCell) {
        this.feCell = feCell;
    }

    public int getDirector() {
        return director;
    }

    public void setDirector(int director) {
        this.director = director;
    }

    public int getInsertRowCount() {
        return insertRowCount;
    }

    public void setInsertRowCount(int insertRowCount) {
        this.insertRowCount = insertRowCount;
    }
}
