package com.fr.plugin.chart.glyph.axis;

import com.fr.chart.chartglyph.CategoryAxisGlyph;

import java.util.HashMap;
import java.util.Map;

/**
 * The glyph of a category axis of a VanChart: its labels, and the index of each label among
 * them.
 */
public class VanChartCategoryAxisGlyph extends CategoryAxisGlyph {

    /**
     * Maps each label to its index. It stays empty until setCategoryIndexMap fills it.
     */
    private Map<String, Integer> categoryIndexMap = new HashMap<String, Integer>();

    public boolean hasLabel(String label) {
        // This searches the label list itself, not the index map, so it holds even when the map is
        // not filled.
        return getCategoryLabelList().contains(label);
    }

    public Map<String, Integer> getCategoryIndexMap() {
        return categoryIndexMap;
    }

    public void setCategoryIndexMap(Map<String, Integer> categoryIndexMap) {
        this.categoryIndexMap = categoryIndexMap;
    }
}
