// Stand-in for the maker's stable library (com.fr.stable.script.Expression): written from this project's callers.
package com.fr.stable.script;

import java.util.List;

/** A parsed formula: its root node. */
public class Expression implements Node {

    private final Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Node getRoot() {
        return root;
    }

    public void traversal4Tiny(TinyHunter hunter) {
        if (root != null) {
            root.traversal4Tiny(hunter);
        }
    }

    public void trav4HuntSIL(List list) {
        if (root != null) {
            root.trav4HuntSIL(list);
        }
    }

    public void trav4HuntBIL(List list) {
        if (root != null) {
            root.trav4HuntBIL(list);
        }
    }

    public String toString() {
        return String.valueOf(root);
    }
}
