/*
 * Writes a cell's raw value and its display text into the cell JSON. Subclasses change how the
 * text is written by overriding putShowValue.
 */
package com.fr.write.web.output.json.cell;

import com.fr.base.BaseFormula;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.JSONReportUtils;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.JSONCellOutlet;

/**
 * 填报格子的值: 可编辑的原值(value)和显示的文字(text).
 */
public class WriteCellValueBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        CellElement cell = outlet.getCell();
        Object value = rawValue(cell);
        if (value != null) {
            jo.put("value", JSONReportUtils.object2JSONable(value));
        }
        // Falls back to the raw value when the cell has no separate show value, so a cell without
        // display formatting still gets text.
        Object show = cell.getShowValue();
        if (show == null) {
            show = value;
        }
        putShowValue(outlet, jo, show);
    }

    protected static Object rawValue(CellElement cell) {
        Object value = cell.getValue();
        // A formula cell yields its computed result; any other value, null included, is returned
        // as it is.
        return value instanceof BaseFormula ? ((BaseFormula) value).getResult() : value;
    }

    /**
     * 显示的值按文字输出
     */
    protected void putShowValue(JSONCellOutlet outlet, JSONObject jo, Object show) throws JSONException {
        if (show != null) {
            jo.put("text", GeneralUtils.objectToString(show));
        }
    }
}
