/*
 * Holds text that may be a formula and turns it into a FormulaProvider on first request. Content
 * starting with = is built as a real formula; any other content is wrapped so that its result is
 * the text itself. Equality, hashing, cloning and XML reading and writing use only the content,
 * never the cached formula.
 */
package com.fr.extended.chart;

import com.fr.base.BaseFormula;
import com.fr.base.Formula;
import com.fr.general.GeneralUtils;
import com.fr.stable.AssistUtils;
import com.fr.stable.FCloneable;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 包含可能是公式的字符串
 */
public class StringFormula implements FCloneable, Serializable {
    private String content = "";

    private FormulaProvider formula;

    public StringFormula() {
    }

    public StringFormula(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FormulaProvider getFormula() {
        // Built once and cached. setContent does not reset this field, so a formula already built
        // keeps the content it was built from.
        if (formula == null) {
            // Example: =SUM(1,2) goes to the formula builder, while abc, an empty string or null
            // content becomes a ResultEqualsToContentFormula.
            if (content != null && content.startsWith("=")) {
                formula = BaseFormula.createFormulaBuilder().build(content);
            } else {
                formula = new ResultEqualsToContentFormula(content);
            }
        }
        return formula;
    }

    public String getResult() {
        // Reads only the cached formula and never builds it, so before getFormula is called this
        // returns an empty string. A null or Primitive.NULL result also gives an empty string.
        if (formula == null || formula.getResult() == null || formula.getResult() == Primitive.NULL) {
            return "";
        }
        return  GeneralUtils.objectToString(formula.getResult());
    }

    public void readAttr(String attrName, XMLableReader reader) {
        setContent(reader.getAttrAsString(attrName, ""));
    }

    public void writeAttr(String attrName, XMLPrintWriter writer) {
        writer.attr(attrName, getContent());
    }

    @Override
    public StringFormula clone() throws CloneNotSupportedException {
        // The copy carries only the content; its formula is built again on its first getFormula
        // call.
        StringFormula content = new StringFormula();
        content.setContent(this.getContent());
        return content;
    }

    @Override
    public int hashCode() {
        return AssistUtils.hashCode(new Object[]{getContent()});
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StringFormula)) return false;
        StringFormula c = (StringFormula) o;
        return AssistUtils.equals(c.getContent(), getContent());
    }


    /**
     * A non-static inner formula whose result, evaluated value and text all return
     * getPureContent(), and which declares an empty dependence list.
     */
    class ResultEqualsToContentFormula extends Formula {
        public ResultEqualsToContentFormula(String content) {
            super(content);
        }

        @Override
        public Object getResult() {
            return getPureContent();
        }

        @Override
        public Object evalValue(CalculatorProvider ob) {
            return getPureContent();
        }

        @Override
        public String toString() {
            return getPureContent();
        }

        @Override
        public String[] dependence(CalculatorProvider ob) {
            return new String[0];
        }
    }

}
