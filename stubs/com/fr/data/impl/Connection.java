// Stand-in for the maker's database connection definition: something that opens a JDBC connection.
package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

public interface Connection extends XMLable {

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * Opens and closes a connection, true when that worked.
     */
    boolean testConnection() throws Exception;
}
