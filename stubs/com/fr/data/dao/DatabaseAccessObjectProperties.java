// Stand-in for the maker's DAO settings: the mapped classes and the database they are kept in.
package com.fr.data.dao;

import com.fr.data.impl.Connection;

public interface DatabaseAccessObjectProperties {

    ObjectTableMapper[] getAllObjTableMappers();

    Connection createDatabaseConnection();
}
