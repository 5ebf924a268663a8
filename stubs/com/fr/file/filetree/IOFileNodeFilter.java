// Stand-in for the maker's file tree: accepts files whose name ends with one of the suffixes
// (case ignored).
package com.fr.file.filetree;

public class IOFileNodeFilter implements FileNodeFilter {

    private final String[] suffixes;

    public IOFileNodeFilter(String[] suffixes) {
        this.suffixes = suffixes == null ? new String[0] : suffixes.clone();
    }

    public boolean accept(FileNode node) {
        if (node == null) {
            return false;
        }
        String name = node.getName().toLowerCase();
        for (String suffix : suffixes) {
            if (name.endsWith(suffix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
