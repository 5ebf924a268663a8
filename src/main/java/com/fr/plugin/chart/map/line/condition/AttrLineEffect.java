package com.fr.plugin.chart.map.line.condition;

import com.fr.chart.ChartWebPara;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.base.AttrEffect;
import com.fr.stable.web.Repository;

/**
 * The moving effect along the flow lines of a map: on or off, and its period.
 */
public class AttrLineEffect extends AttrEffect {

    /**
     * The web parameters are ignored; the JSON is the same as without them.
     */
    public JSONObject toJSONObject(Repository repository, ChartWebPara para) throws JSONException {
        return toJSONObject(repository);
    }

    @Override
    public String getConditionType() {
        return "AttrLineEffect";
    }
}
