/*
 * Sends the parameter panel's widget contents to the new fill-in front end under a single widgets
 * key.
 */
package com.fr.report.enhancement.engine.write.bridge;

import com.fr.form.main.parameter.FormParameterUI;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * 参数面板的配置: 面板里的控件.
 */
public class ParameterPanelBridge implements Bridge {

    private final FormParameterUI parameterUI;

    public ParameterPanelBridge(FormParameterUI parameterUI) {
        this.parameterUI = parameterUI;
    }

    @Override
    public void createJSONConfig(Repository repository, Calculator calculator, JSONObject jo) throws JSONException {
        // A null calculator is replaced by a newly created one before the panel's widgets are
        // built.
        Calculator cal = calculator == null ? Calculator.createCalculator() : calculator;
        jo.put("widgets", parameterUI.createContentJSONConfig(repository, cal));
    }
}
