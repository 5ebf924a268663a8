package com.fr.plugin.chart.base;

public class AttrLabelDetail {

    public Object getContent() {
        return null;
    }

    public void setPosition(int arg) {
        
    }
}
