// Plain stand-in for the decision platform (there is no sign-in here): users. There are no users: every query is empty.
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.User;
import com.fr.stable.query.condition.QueryCondition;
import com.fr.stable.query.data.DataList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserController {

    public boolean isUserInCustomRole(String userId, String roleId) {
        return false;
    }

    public List<User> find(QueryCondition condition) {
        return new ArrayList<User>();
    }

    public DataList<User> findByCustomRole(String roleId, QueryCondition condition) {
        return new DataList<User>();
    }

    public DataList<User> findInDepRole(Set<String> depRoleIds, boolean includeChildren, QueryCondition condition) {
        return new DataList<User>();
    }

    public User getById(String id) {
        return null;
    }
}
