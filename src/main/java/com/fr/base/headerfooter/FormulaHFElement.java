package com.fr.base.headerfooter;

import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A formula in a header or footer; its text is the formula's value, set when pages are made.
 */
public class FormulaHFElement extends TextHFElement {

    private String formulaContent = StringUtils.EMPTY;

    public FormulaHFElement() {
    }

    public FormulaHFElement(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public String getFormulaContent() {
        return formulaContent;
    }

    public void setFormulaContent(String formulaContent) {
        this.formulaContent = formulaContent;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "Formula".equals(reader.getTagName())) {
            String value = reader.getElementValue();
            formulaContent = value == null ? StringUtils.EMPTY : value;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("Formula").textNode(formulaContent).end();
    }
}
