// Stand-in for the maker's group list: the groups under one parent, in order of first appearance.
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupList {

    private final ArrayList<Group> groups = new ArrayList<Group>();
    private final Map<String, Group> byKey = new HashMap<String, Group>();

    public ArrayList<Group> getG() {
        return groups;
    }

    /**
     * The group of that value (by its text), made when it is new.
     */
    public Group getOrCreate(Object value) {
        String key = String.valueOf(value);
        Group g = byKey.get(key);
        if (g == null) {
            g = new Group(value);
            byKey.put(key, g);
            groups.add(g);
        }
        return g;
    }
}
