package com.fr.plugin.chart.vanchart;

import com.fr.plugin.chart.vanchart.imgevent.design.DesignImageEvent;

public class BackgroundImageParam {

    public void setSync(boolean arg) {
        
    }

    public void setImageEvent(DesignImageEvent arg) {
        
    }

    public void setGenerate(boolean arg) {
        
    }
}
