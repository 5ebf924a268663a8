/*
 * Checks that HTML converts to rich text runs that keep their fonts, and that a plain-text
 * conversion leaves markup as literal characters.
 */
package com.fr.report.cell.cellattr.core;

import org.junit.Test;

import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RichTextConverterTest {

    @Test
    public void htmlBecomesRunsWithTheirFonts() {
        // The bold tag yields a first run "Bold" with a bold font, and "plain" becomes a second
        // run of length 5.
        RichText text = RichTextConverter.html2RichText("<span><b>Bold</b>plain</span>");
        assertEquals("Boldplain", text.getContent());
        Iterator it = text.charIterator();
        RichChar first = (RichChar) it.next();
        assertEquals("Bold", first.getText());
        assertTrue(first.getFont().isBold());
        RichChar second = (RichChar) it.next();
        assertEquals(5, second.getTextLength());
    }

    @Test
    public void plainTextIsOneRun() {
        // With false, "a<b>" is kept literally as content and comes back as a single run.
        RichText text = RichTextConverter.converHtmlToRichText(false, "a<b>", null);
        assertEquals("a<b>", text.getContent());
        assertEquals(1, text.getRichCharCount());
    }
}
