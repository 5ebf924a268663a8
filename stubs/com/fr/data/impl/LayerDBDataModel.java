// Stand-in for the maker's layered database data model: rows are read only as far as the pages
// shown need them.
package com.fr.data.impl;

public class LayerDBDataModel extends AbstractDBDataModel {

    public LayerDBDataModel(Connection database, String sql) {
        super(database, sql);
    }
}
