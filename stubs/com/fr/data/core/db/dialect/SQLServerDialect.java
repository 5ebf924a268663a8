// Stand-in for the maker's dialects: SQL Server quotes names with brackets.
package com.fr.data.core.db.dialect;

public class SQLServerDialect extends GeneralDialect {

    protected String quote(String name) {
        return "[" + name.replace("]", "]]") + "]";
    }
}
