/*
 * Holds stock chart data as parallel arrays indexed by category position: category labels plus
 * open, high, low, close and volume values. The display names for those five measures are kept
 * separately in a StockLabel set by initLabels. Numbers are read through the inherited
 * getObjectNumber. Each count getter reports only its own array length, so the arrays are not
 * forced to the same length. dealPresent can reformat the category labels.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

/**
 * 股票图数据
 * 
 */
public class StockChartData extends TopChartData implements ChartData {
    private Object[] cate;
    private Object[] openValue;
    private Object[] highValue;
    private Object[] lowValue;
    private Object[] closeValue;
    private Object[] volumnValue;
    private StockLabel stockLabel;

    public StockChartData() {
        // Each array starts with one empty string, so a new instance reports counts of 1, not 0.
        initsData(new String[]{""}, new String[]{""}, new String[]{""},
                new String[]{""},new String[]{""},new String[]{""});
    }

    public StockChartData(Object[] cate, Object[] openVal, Object[] highVal, Object[] lowVal, Object[] closeVal, Object[] volumnVal) {
        initsData(cate, openVal, highVal, lowVal, closeVal, volumnVal);
    }

    /**
     * 初始化数据
     */
    public void initsData(Object[] cate, Object[] openVal, Object[] highVal, Object[] lowVal, Object[] closeVal, Object[] volumnVal) {
        this.cate = cate;
        this.openValue = openVal;
        this.highValue = highVal;
        this.lowValue = lowVal;
        this.closeValue = closeVal;
        this.volumnValue = volumnVal;
    }

    public void initLabels(StockLabel stockLabel) {
        // Stays null until this is called; getStockLabel returns whatever was set last.
        this.stockLabel = stockLabel;
    }
    
    public StockLabel getStockLabel() {
        return this.stockLabel;
    }
    
    public Object getCategoryOriginalLabel(int pos) {
        // A null array or a position past the end gives null; a negative pos is not checked and
        // throws.
        if (cate == null || pos >= cate.length) {
            return null;
        }
        return cate[pos];
    }

    public int getCategoryLabelCount() {
        return cate == null ? 0 : cate.length;
    }

    public Number getCloseValue(int pos) {
        return getObjectNumber(pos, closeValue);
    }

    public Number getHighValue(int pos) {
        return getObjectNumber(pos, highValue);
    }

    public Number getLowValue(int pos){
        return getObjectNumber(pos, lowValue);
    }

    public Number getOpenValue(int pos) {
        return getObjectNumber(pos, openValue);
    }

    public Number getVolumn(int pos) {
        return getObjectNumber(pos, volumnValue);
    }

    public int getCloseCount() {
        return closeValue == null ? 0 : closeValue.length;
    }

    public int getHighCount() {
        return highValue == null ? 0 : highValue.length;
    }

    public int getLowCount() {
        return lowValue == null ? 0 : lowValue.length; 
    }

    public int getOpenCount() {
        return openValue == null ? 0 : openValue.length;
    }

    public int getVolumnCount() {
        return volumnValue == null ? 0 : volumnValue.length;
    }
    
    public void dealHugeData() {
        
    }
    
    public void dealDiscard(int categoryNumIndex, int seriesNumIndex, boolean aggregateOtherCategory,
            boolean aggregateOtherSeries, boolean discardNullCategory, boolean discardNullSeries) {
        
    }
    
     public void dealPresent(Present seriesPresent, Present categoryPresent,
            Calculator calculator) {
         // Formats the category labels, not series names, with seriesPresent; with null nothing
         // changes, otherwise three categories yield three present strings added in order after
         // clearCate.
         if (seriesPresent != null) {
             clearCate();
             for (int i = 0; i < getCategoryLabelCount(); i++) {
                 Object originCategory = getCategoryOriginalLabel(i);
                 String present = Utils.objectToString(seriesPresent.present(originCategory, calculator));
                 addCategoryPresent(present);
             }
         }
	}
}
