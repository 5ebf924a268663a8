// Stand-in for the maker's grouped layered data model: a layered model that knows the column its
// rows are grouped (merged) by.
package com.fr.data.impl;

public class GroupCachedDBDataModel extends LayerDBDataModel {

    private final String groupColumnName;

    public GroupCachedDBDataModel(Connection database, String sql, String groupColumnName) {
        super(database, sql);
        this.groupColumnName = groupColumnName;
    }

    public String getGroupColumnName() {
        return groupColumnName;
    }

}
