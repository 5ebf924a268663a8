package com.fr.plugin.chart.glyph.axis;

import java.util.Map;

public class VanChartCategoryAxisGlyph {

    public boolean hasLabel(String arg) {
        return false;
    }

    public int getCategoryCount() {
        return 0;
    }

    public void addCategoryLabel(String arg) {
        
    }

    public void setCategoryIndexMap(Map<String,Integer> arg) {
        
    }

    public void initMinMaxValue(int arg0, int arg1) {
        
    }
}
