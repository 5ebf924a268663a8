/*
 * Builds an .xls in memory with POI and feeds it to ExcelReportImporter. xls makes one sheet
 * holding a text cell, a number cell, a bold style, a merged region and one anchored picture. The
 * picture tests parse those bytes and check what getAllPictures returns. The import tests expect
 * the refusal message somewhere in the cause chain, which assertRefused searches.
 */
package com.fr.io.importer;

import com.fr.main.impl.WorkBook;
import com.fr.stable.ColumnRow;
import com.fr.write.main.WriteRWorkBook;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * An .xls is parsed by POI and its pictures are gathered; the import then reaches the licence check
 * of the progress holder, which refuses before any cell, merged region or style is read.
 */
public class ExcelReportImporterTest {

    private static byte[] xls() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet("Orders");
        HSSFRow row = sheet.createRow(0);
        row.createCell(0).setCellValue("Item");
        row.createCell(1).setCellValue(12.5);
        HSSFCellStyle bold = workbook.createCellStyle();
        HSSFFont font = workbook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        bold.setFont(font);
        row.getCell(0).setCellStyle(bold);
        // Rows 1 to 2 and columns 0 to 1 are merged; the text written into row 1 lies inside that
        // region.
        sheet.addMergedRegion(new CellRangeAddress(1, 2, 0, 1));
        sheet.createRow(1).createCell(0).setCellValue("merged");

        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // addPicture stores the bytes in the workbook and returns their index; the picture is
        // placed on the sheet only by the anchor below.
        int index = workbook.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        // The anchor starts at column 3, row 4 and ends at column 4, row 6; getAllPictures is
        // expected to report the start cell.
        patriarch.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 3, 4, (short) 4, 6), index);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The workbook is turned into bytes that callers parse again, so the tests read what POI
        // saved rather than the objects built here.
        workbook.write(out);
        return out.toByteArray();
    }

    /**
     * Collects the string of each throwable down the cause chain so the refusal message matches at
     * any depth.
     */
    static void assertRefused(Throwable t) {
        StringBuilder messages = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            messages.append(c).append('\n');
        }
        String text = messages.toString();
        assertTrue(text, text.contains("Error to load fine assist"));
    }

    @Test
    public void picturesAreFoundAtTheirAnchor() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls()));
        // The workbook is parsed again from bytes; one picture is expected, found on the Orders
        // sheet with non-empty data and its top-left cell.
        List<ExcelReportImporter.ExcelPicture> pictures = ExcelReportImporter.getAllPictures(workbook);
        assertEquals(1, pictures.size());
        assertEquals(ColumnRow.valueOf(3, 4), pictures.get(0).getLeftTopColumnRow());
        assertEquals("Orders", pictures.get(0).getSheet().getSheetName());
        assertTrue(pictures.get(0).getData().length > 0);
    }

    @Test
    public void pictureDataWithoutAnchorIsLeftOut() throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet("Photos");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        int index = workbook.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
        sheet.createDrawingPatriarch().createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 2, (short) 2, 3), index);
        // a second picture that is stored but placed nowhere
        ByteArrayOutputStream unused = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB), "png", unused);
        // This picture gets an index but no anchor on any sheet.
        workbook.addPicture(unused.toByteArray(), Workbook.PICTURE_TYPE_PNG);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);

        // Only the anchored picture comes back, at column 1, row 2; the stored picture without an
        // anchor is not listed.
        List<ExcelReportImporter.ExcelPicture> pictures = ExcelReportImporter.getAllPictures(new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(1, pictures.size());
        assertEquals(ColumnRow.valueOf(1, 2), pictures.get(0).getLeftTopColumnRow());
    }

    @Test
    public void importToTemplateIsRefused() throws Exception {
        try {
            new ExcelReportImporter().generateWorkBookByStream(new ByteArrayInputStream(xls()));
            fail("the licence check should refuse");
        } catch (Throwable t) {
            assertRefused(t);
        }
    }

    @Test
    public void importToWriteReportIsRefused() throws Exception {
        try {
            // The arguments are a write workbook over an empty map, two new workbooks and an empty
            // parameter map; the test looks only for the refusal.
            new ExcelReportImporter().importExcel2Book(new WriteRWorkBook(new HashMap()), new WorkBook(), new WorkBook(), new HashMap<String, Object>());
            fail("the licence check should refuse");
        } catch (Throwable t) {
            assertRefused(t);
        }
    }
}
