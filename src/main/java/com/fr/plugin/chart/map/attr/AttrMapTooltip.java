package com.fr.plugin.chart.map.attr;

import com.fr.plugin.chart.ConfigHelper;
import com.fr.plugin.chart.base.AttrTooltip;

/**
 * The tooltips of a map: those of its points, of its areas and of its flow lines.
 */
public class AttrMapTooltip extends AttrTooltip {

    /**
     * All three tooltips start from the map default tooltip.
     */
    private AttrTooltip pointTooltip = ConfigHelper.getMapDefaultTooltip();
    private AttrTooltip areaTooltip = ConfigHelper.getMapDefaultTooltip();
    private AttrTooltip lineTooltip = ConfigHelper.getMapDefaultTooltip();

    public AttrTooltip getPointTooltip() {
        return pointTooltip;
    }

    public AttrTooltip getAreaTooltip() {
        return areaTooltip;
    }

    public AttrTooltip getLineTooltip() {
        return lineTooltip;
    }
}
