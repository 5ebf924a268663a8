package com.fr.base;

import com.fr.data.impl.Connection;

/**
 * A data set that reads through a database connection.
 */
public interface TableDataConnection {

    /**
     * The connection this data set reads through.
     */
    Connection getDatabase();
}
