/*
 * Round-trips a .cptx workbook holding one cell, two pictures and a raw data part through write
 * and read. It also checks that unknown parts are refused, and that a zip without a content-types
 * manifest is refused. Pictures and raw data are found again by the part names returned when they
 * were added.
 */
package com.fr.base.frpx;

import com.fr.base.frpx.document.RawDataPart;
import com.fr.base.frpx.exception.InvalidWorkBookException;
import com.fr.base.frpx.exception.WorkBookXException;
import com.fr.main.impl.WorkBookX;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WorkBookXPackageTest {

    /**
     * Encodes a 4 by 3 picture filled with one colour as PNG bytes.
     */
    private static byte[] png(Color color) throws Exception {
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 4, 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    @Test
    public void picturesAndRawDataSurviveWritingAndReadingTheCptx() throws Exception {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(1, 2, "hello"));
        WorkBookX book = new WorkBookX(sheet);
        String red = book.addPicture(png(Color.red), "png");
        // The extension is given in upper case here; the test only requires a /media/ name that
        // differs from the red picture.
        String blue = book.addPicture(png(Color.blue), "PNG");
        assertTrue(red + " " + blue, red.startsWith("/media/") && !red.equals(blue));
        String raw = book.addRawData("raw bytes".getBytes(StandardCharsets.UTF_8)).getPackagePart().getPartName();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        // The workbook is rebuilt from the written bytes alone, so every assertion below reads
        // what the package stored.
        WorkBookX back = new WorkBookX(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("hello", back.getTemplateElementCaseReport(0).getTemplateCellElement(1, 2).getValue());
        assertEquals(Color.red.getRGB(), back.getPicture(red).getImage().getRGB(1, 1));
        assertEquals(Color.blue.getRGB(), back.getPicture(blue).getImage().getRGB(2, 2));
        RawDataPart data = back.getRawDataPart(raw);
        assertArrayEquals("raw bytes".getBytes(StandardCharsets.UTF_8), data.getBytes());
        // A picture added after reading must not reuse the name of a picture that was read, so
        // numbering continues past them.
        String third = back.addPicture(png(Color.green), "png");
        assertTrue("numbering goes on after the pictures read", !third.equals(red) && !third.equals(blue));
    }

    @Test
    public void unknownPartsAndBrokenPackagesAreRefused() throws Exception {
        WorkBookX book = new WorkBookX();
        try {
            // Asking for a picture part the workbook never received throws, with the part name in
            // the message.
            book.getPicture("/media/image9.png");
            fail("an unknown picture must be refused");
        } catch (WorkBookXException expected) {
            assertTrue(expected.getMessage().contains("image9"));
        }
        // Builds a zip holding only a report.xml entry and no content-types manifest.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(zip);
        z.putNextEntry(new ZipEntry("report.xml"));
        z.write("<x/>".getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
        z.finish();
        try {
            new WorkBookX(new ByteArrayInputStream(zip.toByteArray()));
            fail("a zip without manifest is no workbook");
        } catch (InvalidWorkBookException expected) {
            // The refusal message names the missing Content_Types part.
            assertTrue(expected.getMessage().contains("Content_Types"));
        }
    }
}
