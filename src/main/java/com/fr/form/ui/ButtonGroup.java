/*
 * Base for button groups that adds an adaptive flag and a count of buttons per row, which matters
 * only when the flag is off. Both reach the page JSON and the saved XML only in that case.
 */
package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按钮组(单选按钮组, 复选框组): 字典里每一项一个按钮, 可以设置每行几个.
 */
public abstract class ButtonGroup extends WriteUnableRepeatEditor {

    /**
     * 每行的按钮数, 0表示自适应
     */
    private int columnsInRow = 0;
    /**
     * While true, columnsInRow is neither sent to the page nor saved.
     */
    private boolean adaptive = true;

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    @Override
    public int[] getValueType() {
        return new int[]{1, 2, 3};
    }

    @Override
    public String getFormatText() {
        // No format text applies to a button group.
        return "";
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        // An adaptive group sends neither key, so calling setColumnsInRow(3) while adaptive stays
        // true leaves the JSON unchanged.
        if (!adaptive) {
            jo.put("adaptive", false);
            jo.put("columnsInRow", columnsInRow);
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "ButtonGroupAttr".equals(reader.getTagName())) {
            this.adaptive = reader.getAttrAsBoolean("adaptive", true);
            // Without this tag the defaults stay: adaptive, and 0 per row.
            this.columnsInRow = reader.getAttrAsInt("columnsInRow", 0);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only a non-adaptive group writes the tag, so an adaptive group with columnsInRow 3 reads
        // back with 0.
        if (!adaptive) {
            writer.startTAG("ButtonGroupAttr").attr("adaptive", false).attr("columnsInRow", columnsInRow).end();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares columnsInRow even when adaptive is true.
        return obj instanceof ButtonGroup && super.equals(obj)
                && columnsInRow == ((ButtonGroup) obj).columnsInRow
                && adaptive == ((ButtonGroup) obj).adaptive;
    }
}
