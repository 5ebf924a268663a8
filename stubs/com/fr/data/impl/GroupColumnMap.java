// Stand-in for the maker's group column map: for one grouped column, the groups under each
// parent key (the joined values of the columns before it).
package com.fr.data.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public class GroupColumnMap {

    private final Map<String, GroupList> map = new LinkedHashMap<String, GroupList>();

    public GroupList get(String parentKey) {
        return map.get(parentKey);
    }

    public GroupList getOrCreate(String parentKey) {
        GroupList gl = map.get(parentKey);
        if (gl == null) {
            gl = new GroupList();
            map.put(parentKey, gl);
        }
        return gl;
    }

    public int size() {
        return map.size();
    }
}
