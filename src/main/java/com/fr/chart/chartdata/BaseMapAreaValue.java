package com.fr.chart.chartdata;

/**
 * The named values of one map area.
 */
public interface BaseMapAreaValue {

    /**
     * Adds one named value; the GIS definitions add one per title and row.
     */
    void addTitleValue(BaseMapTitleValue value);

    int titleValueSize();
}
