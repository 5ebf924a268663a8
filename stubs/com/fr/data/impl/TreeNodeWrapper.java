// Stand-in for the maker's tree layers holder: the layers of a tree and whether speed comes first.
package com.fr.data.impl;

public class TreeNodeWrapper {

    private final boolean performanceFirst;
    private final TreeNodeAttr[] treeNodeAttrs;

    public TreeNodeWrapper(boolean performanceFirst, TreeNodeAttr[] treeNodeAttrs) {
        this.performanceFirst = performanceFirst;
        this.treeNodeAttrs = treeNodeAttrs;
    }

    public boolean isPerformanceFirst() {
        return performanceFirst;
    }

    public TreeNodeAttr[] getTreeNodeAttrs() {
        return treeNodeAttrs;
    }
}
