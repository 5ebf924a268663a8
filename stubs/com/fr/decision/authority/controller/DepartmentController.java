// Plain stand-in for the decision platform (there is no sign-in here): departments. There are none.
package com.fr.decision.authority.controller;

import com.fr.decision.authority.data.Department;
import com.fr.decision.authority.data.personnel.DepRole;

import java.util.ArrayList;
import java.util.List;

public class DepartmentController {

    public List<DepRole> findDepRoleByUser(String userName) {
        return new ArrayList<DepRole>();
    }

    public Department getById(String id) {
        return null;
    }

    public DepRole getDepRole(String departmentId, String postId) {
        return null;
    }
}
