package com.fr.chart.chartglyph;

/**
 * A 3-D piece (cube, pie slice, 3-D line) painted through a projection.
 */
public interface Object3D {

    /**
     * The projection this piece's 3-D shape is drawn through.
     */
    Projection getProjection();

    void setProjection(Projection projection);
}
