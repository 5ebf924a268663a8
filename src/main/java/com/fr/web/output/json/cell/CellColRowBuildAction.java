/*
 * Writes a cell's grid position into its JSON, plus its spans and its pixel size when they apply.
 */
package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.core.NodeVisitor;

import java.awt.Dimension;

/**
 * Where the cell sits: column, row, their spans and its size in pixels.
 */
public class CellColRowBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        CellElement ce = outlet.getCell();
        // Column and row are always written, and put returns the object, so the two calls chain.
        jo.put("col", ce.getColumn()).put("row", ce.getRow());
        // Spans are written only above 1. A plain 1x1 cell carries just col and row, so the page
        // must treat a missing span as 1.
        if (ce.getColumnSpan() > 1) {
            jo.put("colspan", ce.getColumnSpan());
        }
        if (ce.getRowSpan() > 1) {
            jo.put("rowspan", ce.getRowSpan());
        }
        // The size is null until the outlet's setCellDimension has been called for this cell;
        // without it the JSON has no width or height.
        Dimension size = outlet.getCellDimension();
        if (size != null) {
            jo.put("width", size.width).put("height", size.height);
        }
    }
}
