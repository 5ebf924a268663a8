package com.fr.plugin.chart;

import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.format.AttrTooltipAreaNameFormat;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltipContent;

/**
 * The default settings of new VanCharts of some kinds.
 */
public class ConfigHelper {

    /**
     * @return the tooltip of a new scatter chart: series, x, y and size
     */
    public static AttrTooltip getDefaultScatterAttrTooltip() {
        ScatterAttrTooltip tooltip = new ScatterAttrTooltip();
        // The cast relies on ScatterAttrTooltip creating a ScatterAttrTooltipContent. Any other
        // content type fails here with a ClassCastException.
        ScatterAttrTooltipContent content = (ScatterAttrTooltipContent) tooltip.getContent();
        content.getSeriesFormat().setEnable(true);
        content.getXFormat().setEnable(true);
        content.getYFormat().setEnable(true);
        content.getSizeFormat().setEnable(true);
        return tooltip;
    }

    /**
     * Every call returns the same font family name. The other methods build new objects on each
     * call, so callers may change what they get.
     */
    public static String getDefaultHeiti() {
        return "SimHei";
    }

    /**
     * @return the tooltip of a new map: area name, series and value
     */
    public static AttrTooltip getMapDefaultTooltip() {
        AttrTooltip tooltip = new AttrTooltip();
        // The area-name format must be set before it is enabled, because the next line enables
        // whatever category format is then in place.
        tooltip.getContent().setCategoryFormat(new AttrTooltipAreaNameFormat());
        tooltip.getContent().getCategoryFormat().setEnable(true);
        tooltip.getContent().getSeriesFormat().setEnable(true);
        tooltip.getContent().getValueFormat().setEnable(true);
        return tooltip;
    }

    /**
     * @return the label of a new map: the area name (not shown until it is turned on)
     */
    public static AttrLabel getMapDefaultLabel() {
        AttrLabel label = new AttrLabel();
        label.getContent().setCategoryFormat(new AttrTooltipAreaNameFormat());
        label.getContent().getCategoryFormat().setEnable(true);
        // The value is turned off so that a new map label carries only the area name.
        label.getContent().getValueFormat().setEnable(false);
        return label;
    }
}
