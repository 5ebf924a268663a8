// Stand-in for the maker's workspace: events about the workspace.
package com.fr.workspace;

import com.fr.event.Event;

public enum WorkspaceEvent implements Event<Workspace> {
    AfterSwitch
}
