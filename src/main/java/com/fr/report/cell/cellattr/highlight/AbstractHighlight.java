/*
 * Holds a highlight's name and optional condition and tests that condition against a cell's value.
 * Both are stored in XML: the name as an attribute of the element, the condition as a Condition
 * child. A null condition makes eval true for every cell.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A highlight with a name and a condition on the cell's value; no condition always holds.
 */
public abstract class AbstractHighlight implements Highlight {

    private String name;
    private Condition condition;

    protected AbstractHighlight() {
    }

    protected AbstractHighlight(String name, Condition condition) {
        this.name = name;
        this.condition = condition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public boolean eval(CellElement cellElement, Calculator calculator) {
        // A null cell hands the condition a null value instead of failing.
        return condition == null || condition.eval(cellElement == null ? null : cellElement.getValue(), calculator);
    }

    protected String[] conditionDependence(com.fr.stable.script.CalculatorProvider cal) {
        // A condition that does not report dependences contributes an empty list.
        return condition instanceof DependenceProvider ? ((DependenceProvider) condition).dependence(cal) : new String[0];
    }

    public void readXML(XMLableReader reader) {
        // The current name is the fallback when the attribute is absent. Child elements other than
        // Condition are ignored here.
        if (!reader.isChildNode()) {
            name = reader.getAttrAsString("name", name);
        } else if (ComparatorUtils.equals(reader.getTagName(), "Condition")) {
            condition = (Condition) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null name or a null condition is left out of the XML, so reading it back keeps
        // whatever the object already held.
        if (name != null) {
            writer.attr("name", name);
        }
        if (condition != null) {
            GeneralXMLTools.writeXMLable(writer, condition, "Condition");
        }
    }

    public boolean equals(Object o) {
        return o instanceof AbstractHighlight
                && ComparatorUtils.equals(name, ((AbstractHighlight) o).name)
                && ComparatorUtils.equals(condition, ((AbstractHighlight) o).condition);
    }

    public int hashCode() {
        // Hashes the name only, which agrees with equals since equals also compares the name.
        return name == null ? 0 : name.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractHighlight h = (AbstractHighlight) super.clone();
        if (condition != null) {
            // The condition is copied so changing the clone's condition leaves this one alone; the
            // name String is shared.
            h.condition = (Condition) condition.clone();
        }
        return h;
    }
}
