/*
 * Saves the book's attribute section into its own package part under an "Attributes" root, with
 * the book's writeAttributesXML writing the body; reading back uses the inherited load.
 */
package com.fr.main.docment;

import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The web, export, fit and mobile attributes of the book.
 */
public class AttributeDocPart extends WorkBookDocPart {

    public AttributeDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "Attributes";
    }

    /**
     * Order value 1, after BaseDocPart (0) and before ExtraDocPart (2).
     */
    public int getOrder() {
        return 1;
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        book.writeAttributesXML(writer);
    }
}
