// Stand-in for the maker's plain field mapper: a field kept as is in its column.
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int columnType, ColumnSize columnSize, boolean nullable) {
        super(fieldName, columnType, columnSize, nullable);
    }
}
