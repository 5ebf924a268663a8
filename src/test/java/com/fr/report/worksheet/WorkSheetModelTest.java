/*
 * Two WorkSheet model tests. The first builds a sheet with a two-column title cell and an
 * expanding data-column cell, inserts a row above the data cell, and saves the sheet inside a
 * WorkBook as XML. It reads the book back and checks the report name, cell positions, span, data
 * set name and expand direction. The second clones a sheet that has a fill-in value verifier,
 * inserts a row in the clone only, and checks that only the clone's formula reference moves.
 */
package com.fr.report.worksheet;

import com.fr.base.BaseFormula;
import com.fr.data.VerifyItem;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WorkSheetModelTest {

    @Test
    public void editedSheetSurvivesXml() {
        WorkSheet sheet = new WorkSheet();
        // Column 0, row 0, spanning two columns and one row, holding the text Title.
        DefaultTemplateCellElement title = new DefaultTemplateCellElement(0, 0, 2, 1, "Title");
        sheet.addCellElement(title);
        // A data-column cell at column 0, row 1 for column name of data set ds1, expanding top to
        // bottom.
        DefaultTemplateCellElement data = new DefaultTemplateCellElement(0, 1, new DSColumn("ds1", "name"));
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        data.setCellExpandAttr(expand);
        sheet.addCellElement(data);
        // a row inserted before the data row moves it down
        sheet.insertRow(1);
        // After insertRow(1), row 1 is empty and the data cell sits at row 2, where it is read
        // back below.
        assertNull(sheet.getTemplateCellElement(0, 1));
        WorkBook book = new WorkBook();
        book.addReport("main", sheet);

        StringWriter out = new StringWriter();
        XMLPrintWriter writer = XMLPrintWriter.create(out);
        book.writeXML(writer);
        writer.flush();
        WorkBook read = new WorkBook();
        // The XML text goes back through UTF-8 bytes into a fresh WorkBook.
        XMLTools.readInputStreamXML(read, new ByteArrayInputStream(out.toString().getBytes(StandardCharsets.UTF_8)));

        assertEquals("main", read.getReportName(0));
        WorkSheet back = read.getTemplateElementCaseReport(0);
        TemplateCellElement t = back.getTemplateCellElement(0, 0);
        assertEquals("Title", t.getValue());
        assertEquals(2, t.getColumnSpan());
        TemplateCellElement d = back.getTemplateCellElement(0, 2);
        assertEquals("ds1", ((DSColumn) d.getValue()).getDSName());
        assertEquals(CellExpandAttr.TOP_TO_BOTTOM, d.getCellExpandAttr().getDirection());
    }

    @Test
    public void insertingARowOnACopiedSheetMovesOnlyTheCopysFillInVerifier() throws Exception {
        WorkSheet sheet = new WorkSheet();
        ValueVerifier verifier = new ValueVerifier();
        // The formula refers to cell A2 and comes with the message positive.
        verifier.addVerifyItem(new VerifyItem(BaseFormula.createFormulaBuilder().build("=A2>0"), "positive"));
        ReportWriteAttr write = new ReportWriteAttr();
        write.addVerifier(verifier);
        sheet.addAttributeTarget(write);
        // The clone is changed below while the original verifier is kept, so the last assertion
        // can show the two don't share formula state.
        WorkSheet copy = (WorkSheet) sheet.clone();
        // Inserting at row 0 shifts every row down by one, so the clone's A2 must become A3.
        copy.insertRow(0);
        ReportWriteAttr moved = copy.getAttributeTarget(ReportWriteAttr.XML_TAG);
        VerifyItem item = ((ValueVerifier) moved.getVerifier(0)).getVerifyItem(0);
        assertEquals("=A3>0", ((BaseFormula) item.getFormula()).getContent());
        // the sheet it was copied from keeps its own
        assertEquals("=A2>0", ((BaseFormula) verifier.getVerifyItem(0).getFormula()).getContent());
    }
}
