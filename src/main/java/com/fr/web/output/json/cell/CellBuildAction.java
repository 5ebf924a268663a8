package com.fr.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;

/**
 * Puts one part of a cell (position, value, style, links ...) into the cell's JSON.
 */
public abstract class CellBuildAction {

    /**
     * @param outlet the outlet that holds the cell, its size and the repository
     * @param jo     the cell's JSON
     */
    public abstract void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException;
}
