package com.fr.plugin.chart.map.attr;

import com.fr.plugin.chart.base.AttrTooltip;

public class AttrMapTooltip extends AttrTooltip {

    public AttrTooltip getPointTooltip() {
        return null;
    }

    public AttrTooltip getAreaTooltip() {
        return null;
    }

    public AttrTooltip getLineTooltip() {
        return null;
    }
}
