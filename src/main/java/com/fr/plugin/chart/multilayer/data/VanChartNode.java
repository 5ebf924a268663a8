/*
 * Builds a tree of named nodes: each child's depth is its parent's plus one, children keep the
 * order they were added in, and a node's value is either stored (for a leaf) or summed from its
 * children on each read.
 */
package com.fr.plugin.chart.multilayer.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree of a multi-level pie: its id (name), depth (root is 1), value (for leaves;
 * inner nodes sum their children) and children.
 */
public class VanChartNode {

    private final Object nodeID;
    private final int nodeDepth;
    private Number nodeValue;
    private boolean nullNode;
    private final List<VanChartNode> childNodeList = new ArrayList<VanChartNode>();

    public VanChartNode(Object nodeID, int nodeDepth) {
        this.nodeID = nodeID;
        this.nodeDepth = nodeDepth;
    }

    public Object getNodeID() {
        return nodeID;
    }

    public int getNodeDepth() {
        return nodeDepth;
    }

    public boolean isNullNode() {
        return nullNode;
    }

    public void setNullNode(boolean nullNode) {
        this.nullNode = nullNode;
    }

    public Number getNodeValue() {
        if (isLeaf()) {
            return nodeValue;
        }
        // Any node with a child ignores its stored value. The sum is recomputed recursively on
        // every call and a null child value counts as 0, so children worth 2, null and 3 give 5.0.
        // An inner node therefore never returns null.
        double sum = 0;
        for (VanChartNode child : childNodeList) {
            Number v = child.getNodeValue();
            sum += v == null ? 0 : v.doubleValue();
        }
        return sum;
    }

    public void setNodeValue(Number nodeValue) {
        this.nodeValue = nodeValue;
    }

    public List<VanChartNode> getChildNodeList() {
        return childNodeList;
    }

    /**
     * @return the child of the id, added when missing
     */
    public VanChartNode getOrAddChild(Object id) {
        // The scan is linear and ids match by equals, with a null id matching only a null id, so a
        // repeated path reuses one node.
        for (VanChartNode child : childNodeList) {
            if (child.nodeID == null ? id == null : child.nodeID.equals(id)) {
                return child;
            }
        }
        VanChartNode child = new VanChartNode(id, nodeDepth + 1);
        childNodeList.add(child);
        return child;
    }

    public boolean isLeaf() {
        return childNodeList.isEmpty();
    }
}
