package com.fr.chart.chartdata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 气泡图数据: per series (item) the x, y and size values of its points.
 */
public class BubbleChartData extends ScatterChartData {

    private static final long serialVersionUID = 4330071436301963525L;

    /**
     * Never null: a null size table in initsData becomes an empty one.
     */
    private Object[][] bubbleSize = new Object[0][0];

    public BubbleChartData() {
    }

    public BubbleChartData(Object[] items, Object[][] x, Object[][] y, Object[][] size) {
        initsData(items, x, y, size);
    }

    /**
     * Sets the series names and the x, y and size values.
     */
    public void initsData(Object[] items, Object[][] x, Object[][] y, Object[][] size) {
        super.initsData(items, x, y);
        this.bubbleSize = size == null ? new Object[0][0] : size;
    }

    /**
     * @return the size of a point, null when missing or not a number
     */
    public Number getSize(int seriesIndex, int itemIndex) {
        return getDataValue(seriesIndex, itemIndex, bubbleSize);
    }

    /**
     * @return the label of a point: its x value as shown
     */
    public Object getCategoryPresentLabel(int seriesIndex, int itemIndex) {
        Object[][] xs = getXValue2D();
        // A missing x table or out-of-range index gives null rather than an exception.
        if (xs == null || seriesIndex < 0 || seriesIndex >= xs.length || itemIndex < 0 || itemIndex >= xs[seriesIndex].length) {
            return null;
        }
        return xs[seriesIndex][itemIndex];
    }

    /**
     * Drops, within each series, the points that repeat an earlier point's x, y and size. The
     * lists hold one list of values per series.
     */
    public void dealRepeatedPoints(List<Object> xList, List<Object> yList, List<Object> sizeList) {
        for (int s = 0; s < xList.size(); s++) {
            if (!(xList.get(s) instanceof List)) {
                continue;
            }
            List xs = (List) xList.get(s);
            // A series with no y or size list uses an empty one, so its entries count as null in
            // the key.
            List ys = s < yList.size() && yList.get(s) instanceof List ? (List) yList.get(s) : new ArrayList();
            List sizes = s < sizeList.size() && sizeList.get(s) instanceof List ? (List) sizeList.get(s) : new ArrayList();
            Set<String> seen = new HashSet<String>();
            // i moves on only when a point is kept, because remove shifts the next point into slot
            // i.
            for (int i = 0; i < xs.size(); ) {
                // Points compare by text, e.g. (1, 2, 3) gives "1|2|3". Integer 1 and String "1"
                // therefore count as the same point.
                String key = xs.get(i) + "|" + (i < ys.size() ? ys.get(i) : null) + "|" + (i < sizes.size() ? sizes.get(i) : null);
                if (seen.add(key)) {
                    i++;
                    continue;
                }
                xs.remove(i);
                // Shorter lists lose an entry only where they reach i. All lists are changed in
                // place.
                if (i < ys.size()) {
                    ys.remove(i);
                }
                if (i < sizes.size()) {
                    sizes.remove(i);
                }
            }
        }
    }
}
