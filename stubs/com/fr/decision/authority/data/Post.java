// Plain stand-in for the decision platform (there is no sign-in here): a post (job position) in a department.
package com.fr.decision.authority.data;

public class Post {

    private String id;
    private String name;

    public Post(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
