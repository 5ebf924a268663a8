package com.fr.plugin.chart.map.attr;

import com.fr.plugin.chart.ConfigHelper;
import com.fr.plugin.chart.base.AttrLabel;

/**
 * The labels of a map: those of its points and those of its areas.
 */
public class AttrMapLabel extends AttrLabel {

    /**
     * Both labels start from the map default label.
     */
    private AttrLabel pointLabel = ConfigHelper.getMapDefaultLabel();
    private AttrLabel areaLabel = ConfigHelper.getMapDefaultLabel();

    public AttrLabel getPointLabel() {
        return pointLabel;
    }

    public AttrLabel getAreaLabel() {
        return areaLabel;
    }
}
