// Stand-in for the maker's dialects: the plain ANSI dialect used for most databases.
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.dml.Table;

/**
 * ANSI SQL: a name is written as is unless it needs quoting.
 */
public class GeneralDialect implements Dialect {

    protected String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static boolean isPlainName(String name) {
        if (name.length() == 0 || !(Character.isLetter(name.charAt(0)) || name.charAt(0) == '_')) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$')) {
                return false;
            }
        }
        return true;
    }

    public String column2SQL(String columnName) {
        if (columnName == null) {
            return null;
        }
        return isPlainName(columnName) ? columnName : quote(columnName);
    }

    public String column2SQL4WhereSQL(String columnName, int columnType) {
        return column2SQL(columnName);
    }

    public String table2SQL(Table table) {
        String name = column2SQL(table.getName());
        String schema = table.getSchema();
        if (schema == null || schema.trim().length() == 0) {
            return name;
        }
        return column2SQL(schema) + "." + name;
    }

    public Object execute(DialectKey key) {
        return key.execute(this);
    }
}
