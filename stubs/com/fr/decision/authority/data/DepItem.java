// Plain stand-in for the decision platform (there is no sign-in here): an item of the department/post tree, either a department or a post.
package com.fr.decision.authority.data;

public class DepItem {

    private final Department department;
    private final Post post;
    private final String parentId;

    public DepItem(Department department) {
        this.department = department;
        this.post = null;
        this.parentId = department.getParentId();
    }

    public DepItem(Post post, String parentId) {
        this.department = null;
        this.post = post;
        this.parentId = parentId;
    }

    public boolean isDepartment() {
        return department != null;
    }

    public Department getDepartment() {
        return department;
    }

    public Post getPost() {
        return post;
    }

    public String getParentId() {
        return parentId;
    }
}
