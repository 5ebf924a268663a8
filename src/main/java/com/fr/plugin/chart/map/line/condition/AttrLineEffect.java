package com.fr.plugin.chart.map.line.condition;

import com.fr.chart.ChartWebPara;
import com.fr.stable.web.Repository;

public class AttrLineEffect {

    public boolean isEnabled() {
        return false;
    }

    public Object toJSONObject(Repository arg0, ChartWebPara arg1) {
        return null;
    }
}
