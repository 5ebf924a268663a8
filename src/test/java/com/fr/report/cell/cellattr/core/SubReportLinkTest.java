/*
 * Checks that a sub report saved in an older form, with the old link template class name, still
 * reads back with its sheets. The test writes a current sub report to XML, rewrites the class name
 * and reads the result back.
 */
package com.fr.report.cell.cellattr.core;

import com.fr.main.impl.LinkWorkBookTemplate;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubReportLinkTest {

    @Test
    public void anOldLinkPackeeIsReadWithItsSheets() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "inner"));
        WorkBook inner = new WorkBook();
        inner.addReport("s", sheet);
        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        // Writes a SubReport wrapping a one-sheet workbook, whose cell A1 holds "inner", inside
        // its own XML tag.
        writer.startTAG(SubReport.XML_TAG);
        new SubReport(inner).writeXML(writer);
        writer.end();
        writer.flush();
        // Replaces the quoted WorkBook class name with the older class name. The assertion on the
        // next line confirms the replacement actually happened, so the read is not testing the
        // current form by accident.
        String old = out.toString().replace("\"" + WorkBook.class.getName() + "\"", "\"com.fr.report.LinkReportTemplate\"");
        assertTrue(old, old.contains("LinkReportTemplate"));

        SubReport read = new SubReport();
        // The older name must read back as a LinkWorkBookTemplate whose first report still has
        // "inner" at cell 0,0.
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(old.getBytes(StandardCharsets.UTF_8)));
        assertTrue(read.getPackee() instanceof LinkWorkBookTemplate);
        assertEquals("inner", read.getPackee().getTemplateElementCaseReport(0).getTemplateCellElement(0, 0).getValue());
    }
}
