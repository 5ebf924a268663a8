// Stand-in for the maker's workspace: the current workspace, a local folder given by the system
// property "fr.workspace" (default: "workspace" under the working directory).
package com.fr.workspace;

import com.fr.event.EventDispatcher;
import com.fr.general.GeneralContext;

import java.io.File;

public class WorkContext {

    public static final String PATH_PROPERTY = "fr.workspace";

    private static volatile Workspace current;

    public static Workspace getCurrent() {
        Workspace w = current;
        if (w == null) {
            synchronized (WorkContext.class) {
                if (current == null) {
                    current = local(System.getProperty(PATH_PROPERTY,
                            new File(System.getProperty("user.dir"), "workspace").getPath()));
                }
                w = current;
            }
        }
        return w;
    }

    public static WorkResource getWorkResource() {
        return new WorkResource(new File(getCurrent().getPath()));
    }

    /** Makes the local folder the current workspace and tells the listeners. */
    public static void switchTo(String path) {
        Workspace w = local(path);
        synchronized (WorkContext.class) {
            current = w;
        }
        EventDispatcher.fire(WorkspaceEvent.AfterSwitch, w);
        GeneralContext.fireEnvChanged();
    }

    private static Workspace local(final String path) {
        final String absolute = new File(path).getAbsolutePath();
        final WorkspaceConnection connection = new WorkspaceConnection("local");
        return new Workspace() {
            public String getPath() {
                return absolute;
            }

            public boolean isLocal() {
                return true;
            }

            public WorkspaceConnection getConnection() {
                return connection;
            }

            public String toString() {
                return absolute;
            }
        };
    }
}
