/*
 * Fills each of the four sub-attributes with non-empty values, writes the whole ReportExportAttr,
 * and reads it into a fresh object. The clone test changes the copy and then checks that the
 * original's Excel attribute is untouched.
 */
package com.fr.io.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Export settings survive an XML round trip: Excel, PDF, Word and image attributes.
 */
public class ReportExportAttrTest {

    @Test
    public void roundTrip() {
        ReportExportAttr attr = new ReportExportAttr();
        ExcelExportAttr excel = new ExcelExportAttr();
        excel.setPassword("excel-pwd");
        excel.setExportHidedRow(true);
        attr.setExcelExportAttr(excel);
        PDFExportAttr pdf = new PDFExportAttr();
        pdf.setPassword("pdf-pwd");
        attr.setPDFExportAttr(pdf);
        WordExportAttr word = new WordExportAttr();
        word.setExportAsTable(true);
        attr.setWordExportAttr(word);
        ImageExportAttr image = new ImageExportAttr();
        image.setResolution(150);
        image.setPaging(false);
        attr.setImageExportAttr(image);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        attr.writeXML(writer);
        writer.flush();
        String xml = out.toString();
        // The Excel password must not appear as written in the XML, yet it must come back on read,
        // so the writer stores it in another form that reading turns back.
        assertFalse(xml, xml.contains("excel-pwd"));

        ReportExportAttr read = new ReportExportAttr();
        XMLableReader.createXMLableReader(xml).readXMLObject(read);
        assertEquals("excel-pwd", read.getExcelExportAttr().getPassword());
        assertTrue(read.getExcelExportAttr().isExportHidedRow());
        // Hidden columns were never set, so reading back must leave them false and not copy the
        // row flag.
        assertFalse(read.getExcelExportAttr().isExportHidedColumn());
        assertEquals("pdf-pwd", read.getPDFExportAttr().getPassword());
        assertTrue(read.getWordExportAttr().isExportAsTable());
        // A resolution of 150 and paging false show that the image attribute was read back, not
        // rebuilt as new.
        assertEquals(150, read.getImageExportAttr().getResolution());
        assertFalse(read.getImageExportAttr().isPaging());
    }

    @Test
    public void cloningLeavesTheOriginalAsItWas() throws Exception {
        ReportExportAttr attr = new ReportExportAttr();
        ExcelExportAttr excel = new ExcelExportAttr();
        excel.setPassword("excel-pwd");
        attr.setExcelExportAttr(excel);
        // Only the copy's Excel attribute is changed. The original must keep its own Excel object
        // with the old password, so clone cannot share that sub-attribute with the copy.
        ReportExportAttr copy = (ReportExportAttr) attr.clone();
        copy.getExcelExportAttr().setPassword("changed");
        assertSame(excel, attr.getExcelExportAttr());
        assertEquals("excel-pwd", excel.getPassword());
    }
}
