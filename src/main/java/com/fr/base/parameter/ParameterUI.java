package com.fr.base.parameter;

import com.fr.form.ui.Widget;
import com.fr.form.ui.container.WLayout;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * The parameter panel of a report: its widgets, and its configuration for the browser.
 */
public interface ParameterUI {

    /**
     * Adds the panel's widget configuration to the JSON and returns it.
     */
    JSONObject executedFormJS(Repository repository, JSONObject jo) throws JSONException;

    /**
     * Adds the panel's configuration for mobile pages to the JSON.
     */
    void createPara4Mobile(Repository repository, Calculator calculator, JSONObject jo) throws JSONException;

    /**
     * Every widget of the panel.
     */
    Widget[] getAllWidgets();

    /**
     * The panel as a widget container.
     */
    WLayout convert();
}
