// Stand-in for the maker's stable library (com.fr.stable.db.DBContext): written from this project's callers.
package com.fr.stable.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The engine's own database (embedded H2 by default), reached through JDBC. */
public class DBContext implements DBProvider {

    private final String url;
    private final String user;
    private final String password;

    public DBContext(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
