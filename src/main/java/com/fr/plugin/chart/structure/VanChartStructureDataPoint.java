/*
 * Holds one tree-chart node with its ID, its parent's ID, its linked parent and children, and its
 * depth, and serialises the node together with its whole subtree to nested JSON. The caller does
 * the linking: addChild only appends to the list, while parent and depth are set through their own
 * setters.
 */
package com.fr.plugin.chart.structure;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.chart.ChartWebPara;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a structure (tree) chart: its ID, its parent's ID, the parent and children it is
 * linked to, and its depth from the root.
 */
public class VanChartStructureDataPoint extends VanChartDataPoint {

    private Object nodeID;
    private Object parentID;
    /**
     * Being transient, the back link is skipped by Java serialisation, while children are kept.
     */
    private transient VanChartStructureDataPoint parent;
    private final List<VanChartStructureDataPoint> children = new ArrayList<VanChartStructureDataPoint>();
    private int depth;

    public Object getNodeID() {
        return nodeID;
    }

    public void setNodeID(Object nodeID) {
        this.nodeID = nodeID;
    }

    public Object getParentID() {
        return parentID;
    }

    public void setParentID(Object parentID) {
        this.parentID = parentID;
    }

    public VanChartStructureDataPoint getParent() {
        return parent;
    }

    public void setParent(VanChartStructureDataPoint parent) {
        this.parent = parent;
    }

    public void addChild(VanChartStructureDataPoint child) {
        children.add(child);
    }

    public List<VanChartStructureDataPoint> getChildren() {
        return children;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * The node with its subtree under "children".
     */
    @Override
    public JSONObject toJSONObject(Repository repository, ChartWebPara para) throws JSONException {
        // Each child writes itself through this same method, so grandchildren nest inside their
        // parents. Depth is written as stored, which is 0 if it was never set.
        JSONObject jo = super.toJSONObject(repository, para);
        jo.put("depth", depth);
        // A leaf gets no children key rather than an empty array.
        if (!children.isEmpty()) {
            JSONArray array = new JSONArray();
            for (VanChartStructureDataPoint child : children) {
                array.put(child.toJSONObject(repository, para));
            }
            jo.put("children", array);
        }
        return jo;
    }

    @Override
    protected void addXYJSON(JSONObject jo) throws JSONException {
        // The node ID goes out as id alongside name and value; parentID is not written here.
        jo.put("id", nodeID);
        jo.put("name", getCategoryName());
        jo.put("value", getOriginStringValue4JSON());
    }
}
