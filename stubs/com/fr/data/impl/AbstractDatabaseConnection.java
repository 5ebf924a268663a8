// Stand-in for the maker's database connection base class.
package com.fr.data.impl;

public abstract class AbstractDatabaseConnection implements Connection {

    public boolean testConnection() throws Exception {
        java.sql.Connection conn = createConnection();
        try {
            return conn != null && !conn.isClosed();
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
