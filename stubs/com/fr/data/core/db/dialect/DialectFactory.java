// Stand-in for the maker's dialect factory: picks the dialect from the JDBC metadata.
package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

public class DialectFactory {

    private DialectFactory() {
    }

    /**
     * Dialect of the database behind the connection; the general one when it can't be told.
     */
    public static Dialect generateDialect(Connection conn) {
        if (conn == null) {
            return new GeneralDialect();
        }
        String product;
        try {
            product = conn.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            return new GeneralDialect();
        }
        return generateDialectByProductName(product);
    }

    static Dialect generateDialectByProductName(String product) {
        String p = product == null ? "" : product.toLowerCase(Locale.ENGLISH);
        if (p.contains("oracle")) {
            return new OracleDialect();
        }
        if (p.contains("mysql") || p.contains("mariadb")) {
            return new MySQLDialect();
        }
        if (p.contains("microsoft") || p.contains("sql server")) {
            return new SQLServerDialect();
        }
        return new GeneralDialect();
    }
}
