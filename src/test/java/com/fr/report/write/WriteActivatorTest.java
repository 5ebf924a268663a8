/*
 * Drives the write activator through prepare, start and stop against an in-memory H2 database, and
 * checks the stash store it exposes through ReportWriteContext. The test calls prepare, checks
 * that the stash entity is among the decision database entities, and then calls start. Afterwards
 * it saves, replaces and looks up stash rows, and checks that stop leaves the context without a
 * store.
 */
package com.fr.report.write;

import com.fr.decision.db.DecisionDBEntityKey;
import com.fr.module.ModuleContext;
import com.fr.report.write.entity.WriteStashEntity;
import com.fr.stable.db.DBContext;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The write activator declares the stash entity, starts the stash store on the engine database
 * and forgets it on stop.
 */
public class WriteActivatorTest {

    private final WriteActivator activator = new WriteActivator();

    @After
    public void tearDown() {
        // This runs even when a test fails midway. The test also calls stop itself, so a second
        // stop must not throw.
        activator.stop();
    }

    @Test
    public void stashStoreOnTheDatabase() throws Exception {
        // A name made unique with nanoTime keeps rows from earlier runs out, and DB_CLOSE_DELAY=-1
        // keeps the in-memory database alive while no connection is open.
        ModuleContext.registerSingleton(DBContext.class, new DBContext("jdbc:h2:mem:stash" + System.nanoTime() + ";DB_CLOSE_DELAY=-1", "sa", ""));
        activator.prepare();
        assertTrue(ModuleContext.getMutable(DecisionDBEntityKey.Key).contains(WriteStashEntity.class));
        activator.start();

        WriteStashEntity first = new WriteStashEntity(null, "alice", "demo.cpt", "[1]");
        ReportWriteContext.getInstance().getStashController().saveOrUpdate(first);
        // The entity was saved with a null id, and saving sets the generated id on the same
        // object.
        assertNotNull(first.getId());
        // saving again under the same id replaces the data
        ReportWriteContext.getInstance().getStashController().saveOrUpdate(new WriteStashEntity(first.getId(), "alice", "demo.cpt", "[2]"));

        WriteStashEntity read = ReportWriteContext.getInstance().getStashController().findOneStashData("alice", "demo.cpt");
        assertEquals(first.getId(), read.getId());
        assertEquals("[2]", read.getData());
        // Lookups go by user and template together, so another user on the same template finds
        // nothing.
        assertNull(ReportWriteContext.getInstance().getStashController().findOneStashData("bob", "demo.cpt"));

        activator.stop();
        // after stop the context starts empty again
        assertNull(ReportWriteContext.getInstance().getStashController());
    }
}
