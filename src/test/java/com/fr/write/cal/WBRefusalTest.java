package com.fr.write.cal;

import com.fr.report.core.cell.ReportContext2;
import com.fr.report.worksheet.WorkSheet;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A write sheet computes on its report context (append, delete, verify, recalculate all work on
 * it); the context's licence check refuses.
 */
public class WBRefusalTest {

    @Test
    public void writeSheetRuntimeIsRefused() {
        try {
            // append, delete, verify and recalculate all work on the context the sheet is made with
            new WB(new ReportContext2(new WorkSheet(), new HashMap<String, Object>()));
            // The AssertionError thrown here is caught below. Its chain lacks the refusal message,
            // so the test still fails.
            fail("the licence check should refuse");
        } catch (Throwable t) {
            // The messages of the whole cause chain are gathered, so the refusal is found at any
            // depth and the full chain shows on failure.
            StringBuilder messages = new StringBuilder();
            for (Throwable c = t; c != null; c = c.getCause()) {
                messages.append(c).append('\n');
            }
            assertTrue(messages.toString(), messages.toString().contains("Error to load fine assist"));
        }
    }
}
