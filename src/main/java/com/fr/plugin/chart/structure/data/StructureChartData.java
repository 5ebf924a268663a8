/*
 * Collects the nodes of a tree chart as flat rows, in the order they are added. Parent links are
 * held as ID values, not references. Category index i maps to the name of the i-th node.
 */
package com.fr.plugin.chart.structure.data;

import com.fr.base.chart.chartdata.ChartData;

import java.util.List;

public class StructureChartData implements ChartData {
    /**
     * One node row: id, name, parent id and value.
     */
    public static class Data {
        private final Object nodeID;
        private final Object nodeName;
        private final Object parentID;
        private final Number nodeValue;

        public Data(Object nodeID, Object nodeName, Object parentID, Number nodeValue) {
            this.nodeID = nodeID;
            this.nodeName = nodeName;
            this.parentID = parentID;
            this.nodeValue = nodeValue;
        }

        public Object getNodeID() {
            return nodeID;
        }

        public Object getNodeName() {
            return nodeName;
        }

        public Object getParentID() {
            return parentID;
        }

        public Number getNodeValue() {
            return nodeValue;
        }
    }

    private String seriesName;
    /**
     * Final and returned directly by `getList`, so callers see and can change the live list.
     */
    private final java.util.List<Data> list = new java.util.ArrayList<Data>();

    public String getSeriesName() {
        return seriesName;
    }

    public List<StructureChartData.Data> getList() {
        return list;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /**
     * Adds a node: its id, its parent's id (null for the root), its name and value.
     */
    public void addStructureData(String nodeID, Object parentID, String nodeName, double value) {
        // Name and parent ID come in swapped order relative to the `Data` constructor. The double
        // is boxed into the stored Number.
        list.add(new Data(nodeID, nodeName, parentID, value));
    }


    /**
     * The categories are the names of the nodes.
     */
    @Override
    public Object getCategoryOriginalLabel(int index) {
        // An index outside 0 to `size()-1` throws from the list.
        return list.get(index).getNodeName();
    }

    @Override
    public Object getCategoryPresentLabel(int index) {
        return getCategoryOriginalLabel(index);
    }

    @Override
    public int getCategoryLabelCount() {
        return list.size();
    }
}
