package com.fr.write.main;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/**
 * The write book's output for the page: one object per write sheet.
 */
public class WriteRWorkBookTest {

    @Test
    public void bookWithoutSheetsGivesNoOutput() throws Exception {
        WriteRWorkBook book = new WriteRWorkBook(new HashMap());
        book.addReport("ignored", null);
        assertEquals(0, book.getReportCount());
        assertEquals("[]", book.parseToJSONArray().toString());
    }
}
