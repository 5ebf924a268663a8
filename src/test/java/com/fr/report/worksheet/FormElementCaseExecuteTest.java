/*
 * Checks two behaviours of a form report block placed in a form: running it must fail with the
 * licence refusal somewhere in its cause chain, and asking a block which blocks it depends on must
 * stop when two blocks refer to each other by formula. Both tests wire a block the same way: the
 * block is named like its editor widget, the editor is added to the form's container, and the form
 * is set as the block's table-data source, so that a name such as report1 in a formula can be
 * resolved to a block.
 */
package com.fr.report.worksheet;

import com.fr.base.Formula;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.report.cell.DefaultTemplateCellElement;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FormElementCaseExecuteTest {

    @Test
    public void aFormBlockRunsOnlyBehindTheLicence() {
        final FormElementCase block = new FormElementCase();
        block.setName("report0");
        block.addCellElement(new DefaultTemplateCellElement(0, 0, "x"));
        ElementCaseEditor editor = new ElementCaseEditor();
        editor.setWidgetName("report0");
        editor.setElementCase(block);
        Form form = new Form();
        form.getContainer().addWidget(editor);
        block.setTabledataSource(form);
        try {
            block.getResultBook(new HashMap<String, Object>());
            // The AssertionError thrown by fail is also caught by the catch below, but its chain
            // lacks the refusal text, so the assertTrue still fails the test.
            fail("a form block executed without a licence");
        } catch (Throwable t) {
            StringBuilder all = new StringBuilder();
            // The refusal may be wrapped at any depth, so each cause's toString is joined and
            // searched; catching Throwable lets Errors as well as exceptions reach the check.
            for (Throwable c = t; c != null; c = c.getCause()) {
                all.append(c).append('\n');
            }
            assertTrue(all.toString(), all.indexOf("Error to load fine assist") >= 0);
        }
    }

    @Test
    public void blocksReferringToEachOtherEndTheDependenceSearch() {
        Form form = new Form();
        FormElementCase first = new FormElementCase();
        first.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=report1~A1")));
        FormElementCase second = new FormElementCase();
        second.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=report0~A1")));
        for (FormElementCase block : new FormElementCase[]{first, second}) {
            ElementCaseEditor editor = new ElementCaseEditor();
            editor.setWidgetName(block == first ? "report0" : "report1");
            editor.setElementCase(block);
            form.getContainer().addWidget(editor);
            block.setName(editor.getWidgetName());
            block.setTabledataSource(form);
        }
        // report0 refers to report1 and report1 back to report0; the result must hold exactly
        // these two names. It is sorted first because the test does not rely on their order.
        String[] blocks = first.dependenceBlocks();
        Arrays.sort(blocks);
        assertEquals("[report0, report1]", Arrays.toString(blocks));
    }
}
