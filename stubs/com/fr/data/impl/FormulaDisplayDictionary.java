// Stand-in for the maker's display formula dictionary: the shown value of a value is a formula
// of it ($$$ stands for the value).
package com.fr.data.impl;

import com.fr.base.BaseFormula;
import com.fr.data.Dictionary;
import com.fr.data.SingleRowNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FormulaDisplayDictionary implements Dictionary {

    private FormulaProvider formula;

    public FormulaDisplayDictionary() {
    }

    public FormulaDisplayDictionary(FormulaProvider formula) {
        this.formula = formula;
    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }

    /**
     * It lists no entries: every value is shown through the formula.
     */
    public Iterator<MV> entrys(Calculator calculator) {
        return Collections.<MV>emptyList().iterator();
    }

    public Object get(Object key, Calculator calculator) {
        if (formula == null) {
            return key;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(FormulaDictionary.VALUE_NAME, key);
        SingleRowNameSpace ns = new SingleRowNameSpace(null, -1, map);
        calculator.pushNameSpace(ns);
        try {
            return formula.evalValue(calculator);
        } catch (Exception e) {
            return key;
        } finally {
            calculator.removeNameSpace(ns);
        }
    }

    /** Nothing is kept between calls: each value is shown through the formula anew. */
    public void reset() {
    }

    /** The parameters ($name, given without "$") the formula refers to. */
    public String[] dependence(CalculatorProvider calculator) {
        return FormulaDictionary.parameterNames(formula == null ? null : formula.getContent());
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "FormulaDisplay".equals(reader.getTagName())) {
            String content = reader.getElementValue();
            this.formula = content == null ? null : BaseFormula.createFormulaBuilder().build(content);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (formula != null) {
            writer.startTAG("FormulaDisplay").textNode(formula.getContent()).end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        FormulaDisplayDictionary d = (FormulaDisplayDictionary) super.clone();
        if (formula != null) {
            d.formula = (FormulaProvider) formula.clone();
        }
        return d;
    }
}
