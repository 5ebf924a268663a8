// Stand-in for the maker's column metadata (name, JDBC type, type name, size) read from a query.
package com.fr.data.core.db;

import java.io.Serializable;

public class ColumnInformation implements Serializable {

    private String columnName;
    private int columnType;
    private String columnTypeName;
    private int columnSize;

    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public String toString() {
        return columnName + "(" + columnTypeName + ")";
    }
}
