/*
 * Base for cell buttons that carry an optional fix cell position, sending it to the browser under
 * the key "fixcell" and saving it in a FixCell child element. Each of createJSONConfig, readXML
 * and writeXML lets Button do its own work first and then adds the fix cell, so subclasses only
 * set their text and type.
 */
package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Cell button of write reports that acts on the row block of its fix cell.
 */
public abstract class FixCellButton extends Button {

    private static final String FIX_CELL = "FixCell";

    /**
     * Null means no fix cell; then neither the JSON key nor the XML element is produced.
     */
    private ColumnRow fixCell;

    protected FixCellButton(String text) {
        super(text);
    }

    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }

    @Override
    public JSONObject createJSONConfig(Repository repository, Calculator cal, NodeVisitor visitor) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal, visitor);
        if (fixCell != null) {
            jo.put("fixcell", fixCell.toString());
        }
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Button reads every node first; a FixCell child without a cr attribute sets the fix cell
        // back to null.
        if (reader.isChildNode() && FIX_CELL.equals(reader.getTagName())) {
            String cr = reader.getAttrAsString("cr", null);
            fixCell = cr == null ? null : ColumnRow.valueOf(cr);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (fixCell != null) {
            // Written after Button's content as an empty FixCell element whose cr attribute holds
            // the position's text form, which readXML parses back with ColumnRow.valueOf.
            writer.startTAG(FIX_CELL).attr("cr", fixCell.toString()).end();
        }
    }
}
