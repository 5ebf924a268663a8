package com.fr.plugin.chart.bubble.utils;

public class MaxAndMin {

    public MaxAndMin(double arg0, double arg1) {
    }

    public double getMax() {
        return 0;
    }

    public void setMax(double arg) {
        
    }

    public double getMin() {
        return 0;
    }

    public void setMin(double arg) {
        
    }
}
