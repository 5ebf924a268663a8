package com.fr.web.output.json.cell;

import com.fr.log.FineLoggerFactory;
import com.fr.web.output.json.JSONOutlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cell build actions the modules registered for each kind of JSON output and API version.
 */
public class JSONCellOutletFactory {

    /**
     * Keyed by type and version joined with an underscore. Reads and writes go through the
     * synchronized methods, which guard this plain HashMap.
     */
    private static final Map<String, Class[]> ACTIONS = new HashMap<String, Class[]>();

    private JSONCellOutletFactory() {
    }

    private static String key(JSONOutlet.JsonOutletType type, JSONOutlet.ApiVersion version) {
        return type + "_" + version;
    }

    /**
     * Registers the actions, in the order they run, replacing those registered before for the
     * same type and version.
     */
    public static synchronized void registerBuildActions(JSONOutlet.JsonOutletType type, JSONOutlet.ApiVersion version, Class[] actions) {
        // Cloned, so later changes to the caller's array do not alter the registration.
        ACTIONS.put(key(type, version), actions.clone());
    }

    /**
     * New instances of the actions registered for the type and version; those of the original
     * version when the version has none.
     */
    public static synchronized CellBuildAction[] createCellBuildActions(JSONOutlet.JsonOutletType type, JSONOutlet.ApiVersion version) {
        Class[] classes = ACTIONS.get(key(type, version));
        if (classes == null) {
            // Falls back to ORIGINAL only. When ORIGINAL has nothing registered either, the result
            // is an empty array.
            classes = ACTIONS.get(key(type, JSONOutlet.ApiVersion.ORIGINAL));
        }
        List<CellBuildAction> actions = new ArrayList<CellBuildAction>();
        if (classes != null) {
            for (Class c : classes) {
                try {
                    // Each class needs a no-argument constructor. A class that cannot be
                    // instantiated is logged and left out, and the rest still run.
                    actions.add((CellBuildAction) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    FineLoggerFactory.getLogger().error(e.getMessage(), e);
                }
            }
        }
        // Fresh instances on each call, so two outlets never share action objects.
        return actions.toArray(new CellBuildAction[actions.size()]);
    }
}
