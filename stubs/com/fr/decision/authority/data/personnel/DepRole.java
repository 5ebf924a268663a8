// Plain stand-in for the decision platform (there is no sign-in here): a department role (a post in a department).
package com.fr.decision.authority.data.personnel;

public class DepRole {

    private String id;
    private String departmentId;
    private String postId;

    public DepRole(String id, String departmentId, String postId) {
        this.id = id;
        this.departmentId = departmentId;
        this.postId = postId;
    }

    public String getId() {
        return id;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getPostId() {
        return postId;
    }
}
