package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

/**
 * The switch setting of a chart collection with several charts (switch by button or by time).
 */
public interface ChangeConfigProvider extends XMLable {

    /**
     * Builds the switch setting sent to the browser; may throw JSONException.
     */
    JSONObject toJSONObject(Repository repository) throws JSONException;

    /**
     * @return whether the charts switch at all
     */
    boolean useChangeModel();
}
