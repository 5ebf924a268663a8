/*
 * Holds an ordered list of actions behind the name and condition kept by AbstractHighlight.
 * Applying the highlight runs every action in list order on the cell, and dependences and
 * correlative analysis are gathered from the actions. XML reading adds one action per
 * HighlightAction child node, and writing emits one such node per action, so a write followed by a
 * read restores the list in order. Cloning copies each action, so the clone can be edited apart
 * from the original.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A highlight that runs its actions, in order, on a cell whose condition holds.
 */
public class DefaultHighlight extends AbstractHighlight {

    /**
     * Reassigned only in clone; list order is kept and duplicates are allowed.
     */
    private List<HighlightAction> actions = new ArrayList<HighlightAction>();

    public DefaultHighlight() {
    }

    public DefaultHighlight(String name, Condition condition, HighlightAction... actions) {
        super(name, condition);
        this.actions.addAll(Arrays.asList(actions));
    }

    public int actionCount() {
        return actions.size();
    }

    public HighlightAction getHighlightAction(int index) {
        return actions.get(index);
    }

    public void addHighlightAction(HighlightAction action) {
        actions.add(action);
    }

    public void action(CellElement cellElement, Calculator calculator) {
        for (HighlightAction action : actions) {
            action.action(cellElement, calculator);
        }
    }

    public String[] dependence(CalculatorProvider cal) {
        // The condition's dependences come first, then each action's in list order; duplicates are
        // not removed, so two actions that both read A1 give A1 twice.
        List<String> list = new ArrayList<String>(Arrays.asList(conditionDependence(cal)));
        for (HighlightAction action : actions) {
            list.addAll(Arrays.asList(action.dependence(cal)));
        }
        return list.toArray(new String[list.size()]);
    }

    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence, ColumnRow cr) {
        for (HighlightAction action : actions) {
            action.analyzeCorrelative(cal, dependence, cr);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Runs for each node the reader visits; only a child named HighlightAction adds an action,
        // and a read object that is not a HighlightAction is dropped.
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "HighlightAction")) {
            Object action = GeneralXMLTools.readXMLable(reader);
            if (action instanceof HighlightAction) {
                actions.add((HighlightAction) action);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (HighlightAction action : actions) {
            GeneralXMLTools.writeXMLable(writer, action, "HighlightAction");
        }
    }

    public boolean equals(Object o) {
        // Order matters: the same actions in a different order are not equal.
        return o instanceof DefaultHighlight && super.equals(o) && actions.equals(((DefaultHighlight) o).actions);
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight h = (DefaultHighlight) super.clone();
        // A fresh list is needed because super.clone copies the field reference, which would make
        // both highlights share one list.
        h.actions = new ArrayList<HighlightAction>();
        for (HighlightAction action : actions) {
            h.actions.add((HighlightAction) action.clone());
        }
        return h;
    }
}
