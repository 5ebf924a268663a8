package com.fr.plugin.chart.bubble.attr;

import com.fr.plugin.chart.bubble.utils.MaxAndMin;

import java.util.HashMap;
import java.util.Map;

/**
 * The largest and smallest bubble sizes, over all series and per series, used to scale bubbles.
 */
public class MaxAndMinDisplay {

    /**
     * The overall range starts from -Double.MAX_VALUE and Double.MAX_VALUE. The per-series map
     * starts empty, and callers fill both through the getters.
     */
    private final MaxAndMin maxAndMin = new MaxAndMin(-Double.MAX_VALUE, Double.MAX_VALUE);
    private final Map<String, MaxAndMin> seriesMaxAndMinMap = new HashMap<String, MaxAndMin>();

    public MaxAndMin getMaxAndMin() {
        return maxAndMin;
    }

    public Map<String, MaxAndMin> getSeriesMaxAndMinMap() {
        return seriesMaxAndMinMap;
    }
}
