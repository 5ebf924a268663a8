/*
 * Stores the book's named table data in a package part under a "TableDataSource" root; the book's
 * writeTableDataXML writes the body, and the inherited load reads it back into the book.
 */
package com.fr.main.docment;

import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The named table data of the book.
 */
public class TableDataSourcePart extends WorkBookDocPart {

    public TableDataSourcePart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected String rootTag() {
        return "TableDataSource";
    }

    /**
     * Order value 4, after the parameter part (3) and before the style part (5).
     */
    public int getOrder() {
        return 4;
    }

    /**
     * Reads straight from the owning book, so the list shows whatever table data the book holds
     * when it is called.
     */
    public java.util.List<com.fr.base.TableData> getTableDataList() {
        return getBook().getTableDataList();
    }

    protected void writeContent(WorkBook book, XMLPrintWriter writer) {
        book.writeTableDataXML(writer);
    }
}
