package com.fr.chart.chartglyph;

/**
 * The glyph of a 3-D plot: its projection and depth; a depth of -1 is worked out from the
 * depth base (a share of the plot height).
 */
public interface Plot3DGlyph {

    Projection getProjection();

    void setProjection(Projection projection);

    int getDeep();

    /**
     * A value of -1 means the depth comes from the depth base.
     */
    void setDeep(int deep);

    void set3DDeepBase(int deepBase);

    int getDeepBase();
}
