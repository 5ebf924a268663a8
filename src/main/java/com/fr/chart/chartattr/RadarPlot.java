package com.fr.chart.chartattr;

/**
 * The radar plot; unlike other plots it keeps a non-zero alpha of its default condition when it
 * is read.
 */
public abstract class RadarPlot extends Plot {

    /**
     * The fixed serial id keeps serialized plots readable after this class changes.
     */
    private static final long serialVersionUID = -4937049217934567401L;
}
