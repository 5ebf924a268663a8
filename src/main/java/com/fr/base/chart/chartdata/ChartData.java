package com.fr.base.chart.chartdata;

/**
 * The data a chart is drawn from: categories, and per kind of chart the values for them.
 */
public interface ChartData {

    /**
     * @return the number of categories
     */
    int getCategoryLabelCount();

    /**
     * @return the category label as shown (after its display format)
     */
    Object getCategoryPresentLabel(int index);

    /**
     * @return the category label as in the data
     */
    Object getCategoryOriginalLabel(int index);

    /**
     * Keeps only the top categories / series (by total value); the rest are discarded or
     * aggregated into an "other" item, and null categories / series may be dropped.
     */
    default void dealDiscard(int categoryNumIndex, int seriesNumIndex,
                             boolean aggregateOtherCategory, boolean aggregateOtherSeries,
                             boolean discardNullCategory, boolean discardNullSeries) {
    }

    /**
     * Formats the category and series labels for display with the given presents.
     */
    default void dealPresent(com.fr.base.present.Present categoryPresent, com.fr.base.present.Present seriesPresent,
                             com.fr.script.Calculator calculator) {
    }

    /**
     * Thins out data too large to paint.
     */
    default void dealHugeData() {
    }
}
