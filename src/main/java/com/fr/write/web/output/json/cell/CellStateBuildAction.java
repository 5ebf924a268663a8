/*
 * Adds deletion flags to the JSON of a fill-in cell; cells of any other type are left untouched.
 */
package com.fr.write.web.output.json.cell;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.JSONCellOutlet;

/**
 * 填报格子的状态: 所在行或列被删除.
 */
public class CellStateBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        CellElement cell = outlet.getCell();
        if (!(cell instanceof WriteCellElement)) {
            return;
        }
        WriteCellElement wce = (WriteCellElement) cell;
        // Each flag is written only when true, so a cell with neither flag has no del or coldel
        // key, and a cell can carry both.
        if (wce.isDel()) {
            jo.put("del", true);
        }
        if (wce.isColDel()) {
            jo.put("coldel", true);
        }
    }
}
