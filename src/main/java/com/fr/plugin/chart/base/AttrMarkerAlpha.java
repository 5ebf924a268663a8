package com.fr.plugin.chart.base;

import com.fr.chart.base.AttrAlpha;

/**
 * The opacity of the markers of a map's points (0 clear to 1 opaque).
 */
public class AttrMarkerAlpha extends AttrAlpha {

    @Override
    public String getConditionType() {
        // Its own condition type tells it apart from the plain AttrAlpha it extends.
        return "AttrMarkerAlpha";
    }
}
