/*
 * Keeps a cell's or chart's named scripts as an array that is never null, and gives formula tools
 * one way to reach the formulas held in the scripts' parameter values. analyzeCorrelative,
 * dealFormula and modFormulaString all walk the list that formulas() builds fresh on each call, so
 * a formula put into any script parameter is seen by all three. XML reading adds one entry for
 * each child element, writing skips null entries, and clone copies each entry deeply.
 */
package com.fr.js;

import com.fr.base.BaseFormula;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The named scripts of one cell or chart (its hyperlinks), in order.
 */
public class NameJavaScriptGroup implements XMLable {

    /**
     * Starts empty, and setNameHyperlinks swaps null for an empty array, so size() and the loops
     * never meet a null array, though single entries may still be null.
     */
    private NameJavaScript[] nameHyperlinks = new NameJavaScript[0];

    public NameJavaScriptGroup() {
    }

    public NameJavaScriptGroup(NameJavaScript[] nameHyperlinks) {
        setNameHyperlinks(nameHyperlinks);
    }

    public NameJavaScriptGroup(NameJavaScript nameHyperlink) {
        this(new NameJavaScript[]{nameHyperlink});
    }

    public int size() {
        return nameHyperlinks.length;
    }

    public NameJavaScript getNameHyperlink(int index) {
        // An index out of range gives null instead of throwing; with 2 links, index 2 or -1 both
        // return null.
        return index < 0 || index >= nameHyperlinks.length ? null : nameHyperlinks[index];
    }

    public NameJavaScript[] getNameHyperlinks() {
        // Returns the stored array itself, so writing into it changes this group.
        return nameHyperlinks;
    }

    public void setNameHyperlinks(NameJavaScript[] nameHyperlinks) {
        this.nameHyperlinks = nameHyperlinks == null ? new NameJavaScript[0] : nameHyperlinks;
    }

    public void addNameHyperlink(NameJavaScript nameHyperlink) {
        // Builds a new array one longer on every call; 3 links become a 4-element array with the
        // new link last, and a null argument is stored as a null entry.
        List<NameJavaScript> list = new ArrayList<NameJavaScript>(Arrays.asList(nameHyperlinks));
        list.add(nameHyperlink);
        nameHyperlinks = list.toArray(new NameJavaScript[list.size()]);
    }

    /**
     * The formula parameters of every script, the things formula visitors work on.
     */
    private List<BaseFormula> formulas() {
        List<BaseFormula> list = new ArrayList<BaseFormula>();
        for (NameJavaScript njs : nameHyperlinks) {
            // Null entries, scripts without a script object and scripts without parameters are all
            // skipped without error.
            JavaScript js = njs == null ? null : njs.getJavaScript();
            ParameterProvider[] ps = js == null ? null : js.getParameters();
            if (ps == null) {
                continue;
            }
            for (ParameterProvider p : ps) {
                // Only parameter values that are BaseFormula are collected; plain values are left
                // out.
                if (p != null && p.getValue() instanceof BaseFormula) {
                    list.add((BaseFormula) p.getValue());
                }
            }
        }
        return list;
    }

    /**
     * Records the cells the script parameters' formulas read, as dependences of the cell at cr.
     */
    public void analyzeCorrelative(CalculatorProvider cal, ExTool dependence, ColumnRow cr) {
        for (BaseFormula formula : formulas()) {
            // Relation recording is switched on only around each evaluation, so the cells the
            // formula reads are recorded against cr, and then switched off again before the next
            // formula.
            dependence.setCreateRelation(true);
            cal.exStatement(cr, formula.getPureContent());
            dependence.setCreateRelation(false);
        }
    }

    public void dealFormula(FormulaProcessor processor) {
        for (BaseFormula formula : formulas()) {
            processor.dealWith(formula);
        }
    }

    /**
     * Moves the cell references of the parameter formulas after rows or columns changed.
     */
    public void modFormulaString(MOD_COLUMN_ROW mod) {
        for (BaseFormula formula : formulas()) {
            formula.modColumnRow(mod);
        }
    }

    public void readXML(XMLableReader reader) {
        // Called for each child element; only NameJavaScript children are read, and each is
        // appended in document order.
        if (reader.isChildNode() && ComparatorUtils.equals(reader.getTagName(), "NameJavaScript")) {
            NameJavaScript njs = new NameJavaScript();
            reader.readXMLObject(njs);
            addNameHyperlink(njs);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("NameJavaScriptGroup");
        // Null entries are skipped, so a group with gaps reads back as a shorter array.
        for (NameJavaScript njs : nameHyperlinks) {
            if (njs != null) {
                njs.writeXML(writer);
            }
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // Compares the entries one by one in order, using each entry's own equals.
        return o instanceof NameJavaScriptGroup
                && Arrays.equals(nameHyperlinks, ((NameJavaScriptGroup) o).nameHyperlinks);
    }

    public int hashCode() {
        return Arrays.hashCode(nameHyperlinks);
    }

    public Object clone() throws CloneNotSupportedException {
        NameJavaScriptGroup c = (NameJavaScriptGroup) super.clone();
        c.nameHyperlinks = new NameJavaScript[nameHyperlinks.length];
        for (int i = 0; i < nameHyperlinks.length; i++) {
            // Each non-null entry is cloned so the copy shares no script objects; null entries
            // stay null at the same positions.
            c.nameHyperlinks[i] = nameHyperlinks[i] == null ? null : (NameJavaScript) nameHyperlinks[i].clone();
        }
        return c;
    }
}
