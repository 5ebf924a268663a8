// Stand-in for the maker's verify item: a formula that must be true and the message shown when
// it is not.
package com.fr.data;

import com.fr.base.BaseFormula;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

public class VerifyItem implements XMLable {

    public static final String XML_TAG = "VerifyItem";

    private FormulaProvider formula;
    private String message;

    public VerifyItem() {
    }

    public VerifyItem(FormulaProvider formula, String message) {
        this.formula = formula;
        this.message = message;
    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A fresh result for one evaluation of this item.
     */
    public VerifyResult createVerifyResult() {
        return new VerifyResult(formula, message);
    }

    /**
     * Moves the cells of the formula when columns or rows are inserted or removed.
     */
    public Object __mod_column_row(MOD_COLUMN_ROW mod) {
        if (formula != null) {
            formula.modColumnRow(mod);
        }
        return mod;
    }

    public JSONObject toJSONObjectContent() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("formula", formula == null ? "" : formula.getContent());
        jo.put("message", message == null ? "" : message);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Formula".equals(tag)) {
                String content = reader.getElementValue();
                this.formula = content == null ? null : BaseFormula.createFormulaBuilder().build(content);
            } else if ("Message".equals(tag)) {
                this.message = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("Formula").textNode(formula.getContent()).end();
        }
        if (message != null) {
            writer.startTAG("Message").textNode(message).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        VerifyItem item = (VerifyItem) super.clone();
        if (formula != null) {
            item.formula = (FormulaProvider) formula.clone();
        }
        return item;
    }

    public boolean equals(Object o) {
        return o instanceof VerifyItem && Objects.equals(formula, ((VerifyItem) o).formula)
                && Objects.equals(message, ((VerifyItem) o).message);
    }

    public int hashCode() {
        return Objects.hash(message);
    }
}
