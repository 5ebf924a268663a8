package com.fr.base;

import com.fr.base.extension.FileExtension;
import com.fr.file.filetree.FileNode;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The file tree of the workspace: the files and folders under a path relative to it.
 */
public class FileNodes {

    /**
     * The files and folders directly in the folder, sorted by name.
     */
    public FileNode[] list(String path) {
        File dir = toFile(path);
        File[] files = dir.listFiles();
        // listFiles gives null when the path is missing or is not a folder; an empty array is
        // returned.
        if (files == null) {
            return new FileNode[0];
        }
        // File order follows the platform: case-sensitive on Unix, case-insensitive on Windows.
        Arrays.sort(files);
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            // Node paths keep the given form (relative or absolute), joined with the child's name.
            nodes[i] = new FileNode(StableUtils.pathJoin(new String[]{path, files[i].getName()}), files[i].isDirectory());
        }
        return nodes;
    }

    /**
     * The files with one of the extensions in the folder, and in its sub-folders when recursive
     * (folders themselves are not listed).
     */
    public FileNode[] list(String path, FileExtension[] extensions, boolean recursive) {
        List<FileNode> result = new ArrayList<FileNode>();
        // Depth-first: each folder's files come in name order, with a sub-folder's files placed
        // where that folder sorts.
        collect(path, extensions, recursive, result);
        return result.toArray(new FileNode[result.size()]);
    }

    private void collect(String path, FileExtension[] extensions, boolean recursive, List<FileNode> result) {
        File[] files = toFile(path).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            String child = StableUtils.pathJoin(new String[]{path, f.getName()});
            if (f.isDirectory()) {
                // Folders themselves are never added, even when not recursing.
                if (recursive) {
                    collect(child, extensions, true, result);
                }
            } else if (matches(f.getName(), extensions)) {
                result.add(new FileNode(child, false));
            }
        }
    }

    private static boolean matches(String name, FileExtension[] extensions) {
        // Null or no extensions match every file.
        if (extensions == null || extensions.length == 0) {
            return true;
        }
        for (FileExtension e : extensions) {
            // Null entries are skipped.
            if (e != null && e.matchExtension(name)) {
                return true;
            }
        }
        return false;
    }

    private static File toFile(String path) {
        File f = new File(path);
        // Relative paths resolve against the workspace; absolute paths are used as given.
        return f.isAbsolute() ? f : new File(WorkContext.getCurrent().getPath(), path);
    }
}
