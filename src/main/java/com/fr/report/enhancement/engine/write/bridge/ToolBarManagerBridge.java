/*
 * Writes the toolbar's position to the front-end JSON and, when a toolbar exists, also the
 * toolbar's own config.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.ui.ToolBar;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.web.ToolBarManager;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 工具栏的配置.
 */
public class ToolBarManagerBridge implements Bridge {

    private final ToolBarManager manager;

    public ToolBarManagerBridge(ToolBarManager manager) {
        this.manager = manager;
    }

    /**
     * Any position other than BOTTOM, a null one included, counts as top.
     */
    public boolean isBottomPos() {
        return ToolBarManager.BOTTOM.equals(manager.getPosition());
    }

    @Override
    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject jo) throws JSONException {
        ToolBar toolBar = manager.getToolBar();
        // The position is normalised to one of the two constants, so an unknown stored value goes
        // out as TOP.
        jo.put("position", isBottomPos() ? ToolBarManager.BOTTOM : ToolBarManager.TOP);
        if (toolBar != null) {
            jo.put("toolbar", toolBar.createJSONConfig(repository, calculator, null));
        }
    }
}
