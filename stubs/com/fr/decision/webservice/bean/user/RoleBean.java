// Plain stand-in for the decision platform (there is no sign-in here): the public data of a role.
package com.fr.decision.webservice.bean.user;

public class RoleBean {

    private final String description;
    private final String id;
    private final String text;
    private final int roleType;

    public RoleBean(String description, String id, String text, int roleType) {
        this.description = description;
        this.id = id;
        this.text = text;
        this.roleType = roleType;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getRoleType() {
        return roleType;
    }
}
