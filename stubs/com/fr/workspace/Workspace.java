// Stand-in for the maker's workspace: where templates, resources and settings are kept.
package com.fr.workspace;

public interface Workspace {

    /** The folder of the workspace. */
    String getPath();

    /** Whether the workspace is on this machine. */
    boolean isLocal();

    WorkspaceConnection getConnection();
}
