/*
 * Stores the book's parameters in a package part under a "Parameter" root; the book's
 * writeParameterXML writes the body, and the inherited load reads it back into the book.
 */
package com.fr.main.docment;

import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The parameters and parameter panel of the book.
 */
public class ParameterDocPart extends WorkBookDocPart {

    public ParameterDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "Parameter";
    }

    /**
     * Order value 3, after the extra marks (2) and before the table data part (4).
     */
    public int getOrder() {
        return 3;
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        book.writeParameterXML(writer);
    }
}
