package com.fr.plugin.chart.base;

public class AttrLabelDetail {

    public AttrTooltipContent getContent() {
        return null;
    }

    public void setPosition(int arg) {
        
    }
}
