package com.fr.plugin.chart.multilayer.data;

public class VanChartNode {

    public Object getChildNodeList() {
        return null;
    }

    public Object getNodeID() {
        return null;
    }

    public double getNodeDepth() {
        return 0;
    }

    public Object isNullNode() {
        return null;
    }

    public Object getNodeValue() {
        return null;
    }

    public boolean isLeaf() {
        return false;
    }
}
