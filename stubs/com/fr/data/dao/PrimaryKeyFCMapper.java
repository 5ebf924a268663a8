// Stand-in for the maker's primary key mapper: the long id field of a stored class.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class PrimaryKeyFCMapper extends FieldColumnMapper {

    public PrimaryKeyFCMapper(String fieldName, int columnType, ColumnSize columnSize) {
        super(fieldName, columnType, columnSize, false);
    }

    public boolean isPrimaryKey() {
        return true;
    }
}
