package com.fr.chart.base;

import java.awt.Image;

public class CannyTest {

    public void setSourceImage(Image arg) {
        
    }

    public void process() {
        
    }

    public Image getEdgeImage() {
        return null;
    }

    public static int[] image2pixels(Image arg) {
        return null;
    }
}
