package com.fr.main.docment;

import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The book's own part: the root element carries the template ID, which the book reads as its
 * attribute.
 */
public class BaseDocPart extends WorkBookDocPart {

    public BaseDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "WorkBook";
    }

    public int getOrder() {
        return 0;
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        // The book reads this attribute off any root it meets. Only this root carries it, so the
        // other parts leave the ID unchanged.
        writer.attr("templateID", book.getTemplateID());
    }
}
