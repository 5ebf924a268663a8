/*
 * Runs a one-cell template workbook through WorkBookX.execute with an empty parameter map and a
 * new Actor. It expects the failure's cause chain to carry the refusal message.
 */
package com.fr.main.impl;

import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.stable.fun.Actor;
import com.fr.report.worksheet.WorkSheet;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class WorkBookExecuteTest {

    /**
     * Joins the string of each throwable down the cause chain, outer first, so the message is
     * found at any depth.
     */
    private static String messages(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            sb.append(c).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void executionEndsInTheLicenceRefusal() {
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "x"));
        WorkBookX book = new WorkBookX(sheet);
        try {
            book.execute(new HashMap(), new Actor());
            fail("a template executed without a licence");
        } catch (Throwable t) {
            String all = messages(t);
            assertTrue(all, all.contains("Error to load fine assist"));
        }
    }
}
