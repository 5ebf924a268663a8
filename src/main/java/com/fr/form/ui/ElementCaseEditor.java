/*
 * Widget that holds one element case and persists it in a FormElementCase XML child. readXML keeps
 * the read object only if it implements FormElementCaseProvider, and writeXML writes it only if it
 * is XMLable, so an object failing either check is dropped from the saved form.
 */
package com.fr.form.ui;

import com.fr.form.FormElementCaseProvider;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 表单中的报表块控件.
 */
public class ElementCaseEditor extends Widget implements ElementCaseEditorProvider {

    private FormElementCaseProvider elementCase;

    @Override
    public String getXType() {
        return "elementcase";
    }

    @Override
    public FormElementCaseProvider getElementCase() {
        return elementCase;
    }

    @Override
    public void setElementCase(FormElementCaseProvider elementCase) {
        this.elementCase = elementCase;
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "FormElementCase".equals(reader.getTagName())) {
            Object read = GeneralXMLTools.readXMLable(reader);
            // Anything else read from the tag is ignored, and the previous elementCase is kept.
            if (read instanceof FormElementCaseProvider) {
                this.elementCase = (FormElementCaseProvider) read;
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (elementCase instanceof XMLable) {
            GeneralXMLTools.writeXMLable(writer, (XMLable) elementCase, "FormElementCase");
        }
    }
}
