/*
 * Contract for a built-in SQL submitter that holds a database name and a JDBC connection.
 */
package com.fr.write;

import java.sql.Connection;

/**
 * 内置SQL提交器.
 */
public interface BuiltInSQLSubmiterProvider {

    String getDBName();

    void setDBName(String dbName);

    void setConnection(Connection conn);

    Connection getConnection();
}
