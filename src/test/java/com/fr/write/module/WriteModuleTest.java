/*
 * Checks that WriteModule.init registers the write parts in shared factories: the write actor, the
 * action for the submit format, the classes marked WB and BuiltInSQLSubmiter, and the cell build
 * actions for the write JSON output. Each check is a static factory lookup made after init, so it
 * reads what init left registered there.
 */
package com.fr.write.module;

import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.report.write.web.action.WriteAutoSubmitAction;
import com.fr.stable.ActorFactory;
import com.fr.stable.WriteActor;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.reserve.FormatActionFactory;
import com.fr.web.output.json.JSONOutlet;
import com.fr.web.output.json.cell.CellBuildAction;
import com.fr.web.output.json.cell.JSONCellOutletFactory;
import com.fr.write.cal.WB;
import com.fr.write.web.output.json.cell.CellWidgetBuildAction;
import com.fr.write.web.output.json.cell.WriteCellValueBuildV1Action;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starting the write module registers the write actor, the auto-submit format, the write classes
 * and the cell builders of the write page.
 */
public class WriteModuleTest {

    @Test
    public void initRegistersTheWriteParts() {
        new WriteModule().init();
        assertTrue(ActorFactory.getActor("write") instanceof WriteActor);
        assertTrue(FormatActionFactory.getReqProcessor("submit") instanceof WriteAutoSubmitAction);
        // getMarkedClass is asked by the marked names, WB and BuiltInSQLSubmiter, and must return
        // exactly those classes, not subclasses.
        assertEquals(WB.class, StableFactory.getMarkedClass("WB", Object.class));
        assertEquals(BuiltInSQLSubmiter.class, StableFactory.getMarkedClass("BuiltInSQLSubmiter", Object.class));

        // For the write output at the IMAGE_URL API version, six actions come back. The test fixes
        // their positions: slot 1 builds the write cell value and slot 4 builds the cell widget.
        CellBuildAction[] actions = JSONCellOutletFactory.createCellBuildActions(JSONOutlet.JsonOutletType.Write, JSONOutlet.ApiVersion.IMAGE_URL);
        assertEquals(6, actions.length);
        assertTrue(actions[1] instanceof WriteCellValueBuildV1Action);
        assertTrue(actions[4] instanceof CellWidgetBuildAction);
    }
}
