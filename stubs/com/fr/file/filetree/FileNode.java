// Stand-in for the maker's file tree: a file or folder of the workspace, by its path in the workspace.
package com.fr.file.filetree;

import java.io.Serializable;

public class FileNode implements Serializable {

    private final String envPath;
    private final boolean directory;

    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath == null ? "" : envPath.replace('\\', '/');
        this.directory = directory;
    }

    /** The path relative to the workspace, with "/" separators. */
    public String getEnvPath() {
        return envPath;
    }

    /** The last part of the path. */
    public String getName() {
        String p = envPath.endsWith("/") ? envPath.substring(0, envPath.length() - 1) : envPath;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean equals(Object o) {
        return o instanceof FileNode && ((FileNode) o).envPath.equals(envPath) && ((FileNode) o).directory == directory;
    }

    public int hashCode() {
        return envPath.hashCode();
    }

    public String toString() {
        return envPath;
    }
}
