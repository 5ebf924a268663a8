// Stand-in for the maker's workspace: files of the workspace, addressed by paths relative to its folder.
package com.fr.workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WorkResource {

    private final File root;

    WorkResource(File root) {
        this.root = root;
    }

    private File file(String path) {
        return new File(root, path == null ? "" : path);
    }

    public InputStream openStream(String path) throws IOException {
        return new FileInputStream(file(path));
    }

    /** The size in bytes, 0 when there is no such file. */
    public long length(String path) {
        return file(path).length();
    }

    /** Deletes the file, or the folder with all it holds. */
    public boolean delete(String path) {
        return delete(file(path));
    }

    private static boolean delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return f.delete();
    }
}
