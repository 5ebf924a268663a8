package com.fr.chart.chartglyph;

/**
 * A plot drawn in 3-D: the projection it is seen through and its depth.
 */
public interface Plot3D {

    /**
     * The view of the plot; getDeep gives its thickness.
     */
    Projection getProjection();

    void setProjection(Projection projection);

    int getDeep();
}
