/*
 * Stores the book's extra attribute marks in a package part under an "Extra" root; the book's
 * writeAttrMarksXML writes the body, and the inherited load reads it back.
 */
package com.fr.main.docment;

import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The extra attribute marks of the book.
 */
public class ExtraDocPart extends WorkBookDocPart {

    public ExtraDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "Extra";
    }

    /**
     * Order value 2, between the attributes part (1) and the parameter part (3).
     */
    public int getOrder() {
        return 2;
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        book.writeAttrMarksXML(writer);
    }
}
