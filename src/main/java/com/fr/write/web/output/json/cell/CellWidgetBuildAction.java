/*
 * Adds the widget configuration of a fill-in cell to its JSON, including the current value as
 * converted by the widget, and marks editor widgets as editable.
 */
package com.fr.write.web.output.json.cell;

import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.web.JSONReportUtils;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.JSONCellOutlet;

/**
 * 填报格子上的控件配置.
 */
public class CellWidgetBuildAction extends CellBuildAction {

    @Override
    public void build(JSONCellOutlet outlet, JSONObject jo, NodeVisitor visitor) throws JSONException {
        CellElement cell = outlet.getCell();
        if (!(cell instanceof WriteCellElement)) {
            return;
        }
        Widget widget = ((WriteCellElement) cell).getWidget();
        if (widget == null) {
            return;
        }
        // Without a repository, a fresh calculator is created so the widget still gets one, while
        // the null repository is still passed to createJSONConfig.
        Calculator cal = outlet.getRepository() == null ? Calculator.createCalculator() : (Calculator) outlet.getRepository().getCalculator();
        JSONObject config = widget.createJSONConfig(outlet.getRepository(), cal, visitor);
        // Uses the same raw value as the value builder, so a formula cell contributes its result
        // rather than the formula.
        config.put("value", JSONReportUtils.object2JSONable(widget.value2Config(WriteCellValueBuildAction.rawValue(cell), cal)));
        jo.put("widget", config);
        // A non-editor widget gets no editable key at all, rather than false.
        if (widget.isEditor()) {
            jo.put("editable", true);
        }
    }

}
