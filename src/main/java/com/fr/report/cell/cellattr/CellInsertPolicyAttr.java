/*
 * Pairs an insert-policy string with an optional default value, written as a CellInsertPolicy
 * element with a policy attribute and, when a value is set, one O child holding it. A default
 * value that is a BaseFormula is shifted by modColumnRow and given its own copy by clone; any
 * other value is only shared.
 */
package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.base.BaseFormula;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * What a fill-in cell holds in a newly inserted row: nothing, a copy of the cell above, or a
 * default value (which may be a formula).
 */
public class CellInsertPolicyAttr implements XMLable {

    public static final String INSERT_POLICY_NULL = "null";
    public static final String INSERT_POLICY_COPY = "copy";
    public static final String INSERT_POLICY_DEFAULT = "default";

    private String insertPolicy = INSERT_POLICY_NULL;
    private Object defaultInsertValue;

    public String getInsertPolicy() {
        return insertPolicy;
    }

    public void setInsertPolicy(String insertPolicy) {
        // Null becomes INSERT_POLICY_NULL, and readXML also goes through this setter, so hashCode
        // gets a non-null policy.
        this.insertPolicy = insertPolicy == null ? INSERT_POLICY_NULL : insertPolicy;
    }

    public Object getDefaultInsertValue() {
        return defaultInsertValue;
    }

    public void setDefaultInsertValue(Object defaultInsertValue) {
        this.defaultInsertValue = defaultInsertValue;
    }

    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // The formula's cell references are shifted in place; other value types need no change.
        if (defaultInsertValue instanceof BaseFormula) {
            ((BaseFormula) defaultInsertValue).modColumnRow(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            // A missing policy attribute reads as INSERT_POLICY_NULL.
            setInsertPolicy(reader.getAttrAsString("policy", INSERT_POLICY_NULL));
        } else if ("O".equals(reader.getTagName())) {
            defaultInsertValue = GeneralXMLTools.readObject(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("CellInsertPolicy").attr("policy", insertPolicy);
        if (defaultInsertValue != null) {
            GeneralXMLTools.writeObject(writer, defaultInsertValue);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof CellInsertPolicyAttr
                && ComparatorUtils.equals(insertPolicy, ((CellInsertPolicyAttr) o).insertPolicy)
                && ComparatorUtils.equals(defaultInsertValue, ((CellInsertPolicyAttr) o).defaultInsertValue);
    }

    public int hashCode() {
        return insertPolicy.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        CellInsertPolicyAttr cloned = (CellInsertPolicyAttr) super.clone();
        // Only a formula gets its own copy; any other value stays shared between the original and
        // the clone.
        if (defaultInsertValue instanceof BaseFormula) {
            cloned.defaultInsertValue = ((BaseFormula) defaultInsertValue).clone();
        }
        return cloned;
    }
}
