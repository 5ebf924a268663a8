package com.fr.web.output.json.cell;

import com.fr.base.BaseFormula;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.NodeVisitor;

/**
 * The text the cell shows on a page: its value, or the result of its formula.
 */
public class PageCellValueBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        Object value = outlet.getCell().getValue();
        // A formula shows its result. A formula whose result is null gives no text key.
        if (value instanceof BaseFormula) {
            value = ((BaseFormula) value).getResult();
        }
        if (value != null) {
            jo.put("text", GeneralUtils.objectToString(value));
        }
    }
}
