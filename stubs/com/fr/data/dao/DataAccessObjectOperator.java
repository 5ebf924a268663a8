// Stand-in for the maker's DAO manager: makes the tables and opens sessions.
package com.fr.data.dao;

public interface DataAccessObjectOperator {

    /**
     * Creates the tables of the mapped classes that do not exist yet.
     */
    void checkTables() throws Exception;

    DataAccessObjectSession startSession();
}
