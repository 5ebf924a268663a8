// Stand-in for the maker's plain database data model.
package com.fr.data.impl;

public class DBDataModel extends AbstractDBDataModel {

    public DBDataModel(Connection database, String sql) {
        super(database, sql);
    }
}
