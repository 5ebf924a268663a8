package com.fr.main.docment;

import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The reports of the book; read once the table data and styles are read.
 */
public class ReportDocPart extends WorkBookDocPart {

    public ReportDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "Reports";
    }

    public int getOrder() {
        return 6;
    }

    /**
     * The reports read table data and styles, so they are read in the second phase.
     */
    public void load() {
    }

    /**
     * readContent goes through addReport, so reading into a book that already holds reports
     * appends to them, in the order they appear in the file.
     */
    public void loadDelay() throws Exception {
        readContent();
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        book.writeReportsXML(writer);
    }
}
