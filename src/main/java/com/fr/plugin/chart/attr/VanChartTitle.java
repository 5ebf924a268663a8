package com.fr.plugin.chart.attr;

import com.fr.base.background.ColorBackground;

public class VanChartTitle {

    public void setTitleVisible(boolean arg) {
        
    }

    public void setAlpha(float arg) {
        
    }

    public void setBackground(ColorBackground arg) {
        
    }
}
