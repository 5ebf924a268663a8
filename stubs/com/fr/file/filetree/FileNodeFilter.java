// Stand-in for the maker's file tree: chooses file nodes.
package com.fr.file.filetree;

public interface FileNodeFilter {

    boolean accept(FileNode node);
}
