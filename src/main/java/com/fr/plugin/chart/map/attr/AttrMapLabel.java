package com.fr.plugin.chart.map.attr;

import com.fr.plugin.chart.base.AttrLabel;

public class AttrMapLabel extends AttrLabel {

    public AttrLabel getPointLabel() {
        return null;
    }

    public AttrLabel getAreaLabel() {
        return null;
    }
}
