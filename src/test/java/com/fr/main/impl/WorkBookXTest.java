package com.fr.main.impl;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.FU;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorkBookXTest {

    @Test
    public void workbookWithPictureSurvivesThePackage() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(1, 2, "hello"));
        sheet.setRowHeight(2, FU.getInstance(900000));
        WorkBookX book = new WorkBookX(sheet);
        String key = book.addPicture(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        WorkBookX read = new WorkBookX(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, read.getReportCount());
        assertEquals(book.getTemplateID(), read.getTemplateID());
        WorkSheet back = read.getTemplateElementCaseReport(0);
        assertEquals("hello", back.getTemplateCellElement(1, 2).getValue());
        assertEquals(900000, back.getRowHeight(2).toFU());
        assertTrue(read.getPicture(key).getPackagePart().getPartName().startsWith("/media/"));
    }
}
