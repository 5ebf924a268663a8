package com.fr.main.docment;

import com.fr.base.frpx.document.base.AbstractDocumentPart;
import com.fr.base.frpx.pack.AbstractPackagePart;
import com.fr.main.impl.WorkBook;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A part of a workbook package holding one section of the book as XML under a root element. The
 * book reads the section's elements itself; the part writes them with the book's section writer.
 */
public abstract class WorkBookDocPart extends AbstractDocumentPart {

    protected WorkBookDocPart(Object parent, AbstractPackagePart packagePart) {
        super(parent, packagePart);
    }

    protected WorkBook getBook() {
        // The parent must be the WorkBook the part was made for. Any other parent fails here with
        // ClassCastException.
        return (WorkBook) getParent();
    }

    /**
     * The root element of the part's XML.
     */
    protected abstract String rootTag();

    /**
     * Writes the section's elements inside the root element.
     */
    protected abstract void writeContent(WorkBook book, XMLPrintWriter writer);

    public void load() throws Exception {
        readContent();
    }

    /**
     * Reads the part's elements into the book.
     */
    protected void readContent() throws IOException {
        InputStream in = getPackagePart().getInputStream();
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            // A null reader leaves the book as it is.
            if (reader != null) {
                // The book's readXML meets this root element first. A templateID attribute on it,
                // when present, sets the book's ID.
                reader.readXMLObject(getBook());
            }
        } finally {
            // The stream is closed even when reading fails.
            in.close();
        }
    }

    public void save() throws IOException {
        OutputStream out = getPackagePart().getOutputStream();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Every section sits under its own root. The book dispatches only on child tags, so the
        // root's name is never checked when reading.
        writer.startTAG(rootTag());
        writeContent(getBook(), writer);
        writer.end();
        // Flushed before the stream is closed, so output still buffered in the writer reaches the
        // part.
        writer.flush();
        out.close();
    }
}
