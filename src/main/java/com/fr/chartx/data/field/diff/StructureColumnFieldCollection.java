/*
 * Describes tree-shaped data through four columns, node name, node id, parent id and node value,
 * plus a plain series-name string. Only the node id carries the key-field annotation. Every column
 * starts as an empty ColumnField, so the getters return non-null values unless a setter passes
 * null.
 */
package com.fr.chartx.data.field.diff;

import com.fr.chartx.data.annotations.KeyField;
import com.fr.chartx.data.field.AbstractColumnFieldCollection;
import com.fr.chartx.data.field.ColumnField;

public class StructureColumnFieldCollection extends AbstractColumnFieldCollection {
    /**
     * A plain string rather than a column, so it holds one fixed name instead of per-row data.
     */
    private String seriesName;
    private ColumnField nodeName = new ColumnField();
    @KeyField
    private ColumnField nodeId = new ColumnField();
    private ColumnField parentId = new ColumnField();
    private ColumnField nodeValue = new ColumnField();

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public ColumnField getNodeName() {
        return nodeName;
    }

    public void setNodeName(ColumnField nodeName) {
        this.nodeName = nodeName;
    }

    public ColumnField getNodeId() {
        return nodeId;
    }

    public void setNodeId(ColumnField nodeId) {
        this.nodeId = nodeId;
    }

    public ColumnField getParentId() {
        return parentId;
    }

    public void setParentId(ColumnField parentId) {
        this.parentId = parentId;
    }

    public ColumnField getNodeValue() {
        return nodeValue;
    }

    public void setNodeValue(ColumnField nodeValue) {
        this.nodeValue = nodeValue;
    }
}
