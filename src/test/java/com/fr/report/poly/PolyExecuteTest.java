/*
 * Checks that executing a poly sheet stops with the licence refusal. The test gathers the message
 * and stack frames of every throwable in the cause chain. It then asserts that the refusal passed
 * through the sheet's execute method and the sequence executor.
 */
package com.fr.report.poly;

import com.fr.base.BaseFormula;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.stable.fun.Actor;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PolyExecuteTest {

    /**
     * A named block with a single cell at A1 holding the given value or formula.
     */
    private static PolyECBlock block(String name, Object value) {
        PolyECBlock block = new PolyECBlock();
        block.setBlockName(name);
        block.addCellElement(new DefaultTemplateCellElement(0, 0, value));
        return block;
    }

    /**
     * Runs the job, which must end in the licence refusal, and gives the messages and frames seen.
     */
    private static String refusal(Runnable job) {
        // The AssertionError from fail is itself caught by the catch below. So a job that ends
        // normally is reported by assertTrue, with the fail message in its text.
        try {
            job.run();
            fail("a poly sheet executed without a licence");
        } catch (Throwable t) {
            StringBuilder all = new StringBuilder();
            // Walks the cause chain and appends each throwable's text and stack frames, so the
            // checks can find messages and frames at any depth.
            for (Throwable c = t; c != null; c = c.getCause()) {
                all.append(c).append('\n').append(Arrays.toString(c.getStackTrace())).append('\n');
            }
            assertTrue(all.toString(), all.indexOf("Error to load fine assist") >= 0);
            return all.toString();
        }
        // Control always leaves through the catch, since fail throws; the compiler still needs
        // this return.
        return null;
    }

    @Test
    public void blocksRunOnlyBehindTheLicence() throws Exception {
        final PolyWorkSheet sheet = new PolyWorkSheet();
        // Block2's formula reads A1 of block1, and block2 is added before the block it refers to.
        sheet.addBlock(block("block2", BaseFormula.createFormulaBuilder().build("=${block1:A1}")));
        sheet.addBlock(block("block1", "x"));
        // what the book's executor does with each of its sheets
        String seen = refusal(() -> sheet.execute(new HashMap<String, Object>(), new Actor()));
        // The collected frames must include the sheet's own execute method and the sequence
        // executor, so the refusal is raised on the execution path.
        assertTrue(seen, seen.contains("com.fr.report.poly.PolyWorkSheet.execute"));
        assertTrue(seen, seen.contains("com.fr.report.core.sheet.SequenceExecutor"));
    }
}
