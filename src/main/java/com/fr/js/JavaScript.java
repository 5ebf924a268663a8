package com.fr.js;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * A piece of JavaScript run in the browser (a hyperlink, an event action): it writes its script
 * and its JSON description for a request, and carries parameters that may hold formulas.
 */
public interface JavaScript extends XMLable {

    String createJS(Repository repository);

    JSONObject createJSONObject(Repository repository) throws JSONException;

    /**
     * AbstractJavaScript never returns null here. A null argument to its setter becomes an empty
     * array.
     */
    ParameterProvider[] getParameters();

    void setParameters(ParameterProvider[] parameters);

    /**
     * The parameters whose formulas are evaluated per cell before the script is written.
     */
    ParameterProvider[] getParameterizedConfig();

    /**
     * Extra values (name to value) that formulas in the parameters may read.
     */
    void addParameterMap(Map map);

    /**
     * Whether running this script must make the page recalculate.
     */
    void setShouldRecalculate(boolean shouldRecalculate);

    /**
     * Fills the formulas in the script's own content from the calculator.
     */
    void renderContent(Calculator calculator);
}
