package com.fr.base;

/**
 * Settings of the chart image server: the zoom of the pictures it renders.
 */
public class PhantomConf {

    private static final PhantomConf INSTANCE = new PhantomConf();

    /**
     * Starts at 1.0; this class offers no setter.
     */
    private double zoom = 1.0;

    private PhantomConf() {
    }

    public static PhantomConf getInstance() {
        return INSTANCE;
    }

    public double getZoom() {
        return zoom;
    }
}
