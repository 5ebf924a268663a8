// Stand-in for the maker's SQL dialect API: how a database writes names and special queries.
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

/**
 * SQL dialect of one database product.
 */
public interface Dialect {

    /**
     * Column name as written in SQL.
     */
    String column2SQL(String columnName);

    /**
     * Column as written in a select list of a where-in query.
     */
    String column2SQL4WhereSQL(String columnName, int columnType);

    /**
     * Table (with schema) as written in SQL.
     */
    String table2SQL(Table table);

    /**
     * Runs a dialect-dependent key and returns its answer.
     */
    Object execute(DialectKey key);
}
