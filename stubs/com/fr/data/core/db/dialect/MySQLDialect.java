// Stand-in for the maker's dialects: MySQL and MariaDB quote names with back quotes.
package com.fr.data.core.db.dialect;

public class MySQLDialect extends GeneralDialect {

    protected String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
