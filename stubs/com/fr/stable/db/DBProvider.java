// Stand-in for the maker's stable library (com.fr.stable.db.DBProvider): written from this project's callers.
package com.fr.stable.db;

import java.sql.Connection;
import java.sql.SQLException;

/** Hands out connections to the engine's own database. */
public interface DBProvider {

    Connection getConnection() throws SQLException;
}
