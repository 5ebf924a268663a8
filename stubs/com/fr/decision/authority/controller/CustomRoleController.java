// Plain stand-in for the decision platform (there is no sign-in here): custom roles. There are none.
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.CustomRole;
import com.fr.stable.query.condition.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class CustomRoleController {

    public List<CustomRole> find(QueryCondition condition) {
        return new ArrayList<CustomRole>();
    }

    public List<CustomRole> findByUser(String userName, QueryCondition condition) {
        return new ArrayList<CustomRole>();
    }

    public CustomRole getById(String id) {
        return null;
    }
}
