// Stand-in for the maker's workspace: the connection to a workspace (a local one has a fixed id).
package com.fr.workspace;

public class WorkspaceConnection {

    private final String id;

    public WorkspaceConnection(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
