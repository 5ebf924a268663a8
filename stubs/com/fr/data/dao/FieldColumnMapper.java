// Stand-in for the maker's field/column mapper: a field of a stored class and the table column it
// is kept in.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public abstract class FieldColumnMapper {

    private final String fieldName;
    private final int columnType;
    private final ColumnSize columnSize;
    private final boolean nullable;

    protected FieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable) {
        this.fieldName = fieldName;
        this.columnType = columnType;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The column has the field's name.
     */
    public String getColumnName() {
        return fieldName;
    }

    public int getColumnType() {
        return columnType;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return false;
    }
}
