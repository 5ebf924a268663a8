/*
 * Checks that both ways of submitting write-report data end in the licence refusal, and that the
 * built-in SQL submitter rejects a call without a write sheet before it reaches that check.
 * assertRefused accepts a failure when the refusal text appears anywhere in its cause chain.
 * submiter() builds a minimal insert configuration for the submitter tests.
 */
package com.fr.report.write;

import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.main.impl.WorkBook;
import com.fr.write.DBManipulation;
import com.fr.write.WriteException;
import com.fr.write.cal.WB;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.InsertConfig;
import com.fr.write.main.WriteRWorkBook;
import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Submitting a write report goes through the progress holder of the web layer, whose licence
 * check refuses.
 */
public class SubmitRefusalTest {

    /**
     * Each cause's toString is appended on its own line, so the text is found however deeply the
     * refusal is wrapped.
     */
    static void assertRefused(Throwable t) {
        StringBuilder messages = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            messages.append(c).append('\n');
        }
        String text = messages.toString();
        assertTrue(text, text.contains("Error to load fine assist"));
    }

    /**
     * A minimal insert into table T with the single column ID and an empty ListCondition, run
     * against the database named db.
     */
    private static BuiltInSQLSubmiter submiter() {
        InsertConfig config = new InsertConfig();
        config.setTable(new Table("T"));
        config.addColumnConfig(new ColumnConfig("ID", 1, true));
        config.setCondition(new ListCondition());
        BuiltInSQLSubmiter submiter = new BuiltInSQLSubmiter();
        submiter.setDBManipulation(new DBManipulation("db", config));
        return submiter;
    }

    @Test
    public void submitHelperIsRefused() {
        try {
            SubmitHelper.submit(new WriteRWorkBook(new HashMap()), new WorkBook(), new HashMap());
            // If this AssertionError is raised, the catch below receives it, and assertRefused
            // then fails because its text lacks the refusal.
            fail("the licence check should refuse");
        } catch (Throwable t) {
            assertRefused(t);
        }
    }

    @Test
    public void builtInSubmiterIsRefusedOnAWriteReport() {
        try {
            // A non-null WB passes the write-report check, so the failure here must come from the
            // licence check.
            submiter().execute(new WB(), null, new HashMap());
            fail("the licence check should refuse");
        } catch (Throwable t) {
            assertRefused(t);
        }
    }

    @Test
    public void builtInSubmiterNeedsAWriteReport() throws Exception {
        try {
            // Only WriteException is caught here, so a licence refusal thrown instead would escape
            // and fail the test; passing shows the argument check runs first.
            submiter().execute(null, null, new HashMap());
            fail("only write reports can be submitted");
        } catch (WriteException e) {
            assertEquals("Application can only submit the data of form report.", e.getMessage());
        }
    }
}
