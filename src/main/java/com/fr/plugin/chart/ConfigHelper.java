package com.fr.plugin.chart;

import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;

public class ConfigHelper {

    public static AttrTooltip getDefaultScatterAttrTooltip() {
        return null;
    }

    public static String getDefaultHeiti() {
        return "SimHei";
    }

    public static AttrTooltip getMapDefaultTooltip() {
        return null;
    }

    public static AttrLabel getMapDefaultLabel() {
        return null;
    }
}
