// Stand-in for the maker's DAO manager factory: a JDBC-backed manager for the mapped classes.
package com.fr.data.dao;

public class DatabaseManagerFactory {

    private DatabaseManagerFactory() {
    }

    public static DataAccessObjectOperator createJDBCDAOManager(final DatabaseAccessObjectProperties properties) {
        return new DataAccessObjectOperator() {
            public void checkTables() throws Exception {
                DataAccessObjectSession session = startSession();
                for (ObjectTableMapper mapper : properties.getAllObjTableMappers()) {
                    session.createTableIfAbsent(mapper);
                }
            }

            public DataAccessObjectSession startSession() {
                return new DataAccessObjectSession(properties);
            }
        };
    }
}
