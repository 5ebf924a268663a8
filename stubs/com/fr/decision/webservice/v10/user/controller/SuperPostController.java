// Plain stand-in for the decision platform (there is no sign-in here): the administrator's view of departments and posts. There are none.
package com.fr.decision.webservice.v10.user.controller;

import com.fr.decision.authority.data.DepItem;

public class SuperPostController {

    public static final SuperPostController KEY = new SuperPostController();

    private SuperPostController() {
    }

    public DepItem[] getDepartmentPostTree(String departmentId) throws Exception {
        return new DepItem[0];
    }
}
