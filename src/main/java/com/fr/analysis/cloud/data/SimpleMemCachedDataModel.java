/*
 * Copies a query's rows into its own list when built and serves them through the data model
 * interface by position only. The column count comes from the first row. A column outside a row
 * reads as null, but a row outside the list throws. After release the model reports zero rows and
 * columns.
 */
package com.fr.analysis.cloud.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.query.data.DataList;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a metric query kept in memory as a data model; the columns have no names, only
 * positions.
 */
public class SimpleMemCachedDataModel implements DataModel {

    private final List<List<Object>> rows;

    public SimpleMemCachedDataModel(DataList<List<Object>> dataList) {
        // A null list gives an empty model; the rows are taken into a new ArrayList, so adding to
        // or removing from the source list afterwards does not change this model's row count.
        this.rows = dataList == null ? new ArrayList<List<Object>>() : new ArrayList<List<Object>>(dataList.getList());
    }

    public int getColumnCount() {
        // Rows may differ in length and only the first row counts: rows of sizes 3 and 2 give 3
        // columns, and getValueAt(1, 2) then returns null.
        return rows.isEmpty() ? 0 : rows.get(0).size();
    }

    /**
     * Every name gives -1, so lookups by column name never find a column.
     */
    public int getColumnIndex(String name) {
        return -1;
    }

    public String getColumnName(int columnIndex) {
        return null;
    }

    public boolean hasRow(int rowIndex) {
        return rowIndex >= 0 && rowIndex < rows.size();
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
        if (!hasRow(rowIndex)) {
            throw new TableDataException("no row " + rowIndex);
        }
        List<Object> row = rows.get(rowIndex);
        return columnIndex >= 0 && columnIndex < row.size() ? row.get(columnIndex) : null;
    }

    public void release() {
        rows.clear();
    }
}
