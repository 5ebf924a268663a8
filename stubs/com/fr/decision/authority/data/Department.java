// Plain stand-in for the decision platform (there is no sign-in here): a department.
package com.fr.decision.authority.data;

public class Department {

    private String id;
    private String name;
    private String parentId;

    public Department(String id, String name, String parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
