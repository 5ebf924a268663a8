package com.fr.chart.chartglyph;

import java.awt.Graphics2D;

public class HeatMapControlBar {

    public void draw(Graphics2D arg0, int arg1) {
        
    }
}
