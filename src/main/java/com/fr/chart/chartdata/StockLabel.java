/*
 * Holds the five display names for the volume, open, high, low and close measures of a stock
 * chart. Defaults come from localized texts fetched once when the class initializes. The
 * five-argument constructor replaces empty arguments with the defaults and then strips a trailing
 * bracketed default name from each customized label. equals compares only the five labels.
 */
package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * 股票图标签
 * 
 * 
 */
public class StockLabel implements FCloneable, Serializable{
    /**
     * Static, so each text is looked up once at class initialization and keeps that value
     * afterwards.
     */
    public static final String VOLUMEN = Inter.getLocText("Fine-Engine_Chart_Stock_Volume");
    public static final String OPEN = Inter.getLocText("Fine-Engine_Chart_Stock_Open");
    public static final String HIGHT = Inter.getLocText("Fine-Engine_Chart_Stock_High");
    public static final String LOW = Inter.getLocText("Fine-Engine_Chart_Stock_Low");
    public static final String CLOSE = Inter.getLocText("Fine-Engine_Chart_Stock_Close");
    
    private String volumeLabel = VOLUMEN;
    private String openLabel = OPEN;
    private String highLabel = HIGHT;
    private String lowLabel = LOW;
    private String closeLabel = CLOSE;

    /**
     * Each tip is the default text in round brackets, the suffix that is cut from customized
     * labels.
     */
    private String volumnTip = "("+VOLUMEN+")";
    private String openTip = "("+OPEN+")";   
    private String highTip = "("+HIGHT+")";
    private String lowTip = "("+LOW+")";
    private String closeTip = "("+CLOSE+")";

    public StockLabel() {
        
    }
    
    public StockLabel(String volume, String open, String high, String low, String close) {
        // An empty input falls back to the default text, which dealWithLabelRule then leaves
        // untouched.
        this.volumeLabel = StringUtils.isEmpty(volume) ? VOLUMEN : volume;
        this.openLabel = StringUtils.isEmpty(open) ? OPEN : open;
        this.highLabel = StringUtils.isEmpty(high) ? HIGHT : high;
        this.lowLabel = StringUtils.isEmpty(low) ? LOW : low;
        this.closeLabel = StringUtils.isEmpty(close) ? CLOSE : close;
        // Must run after all five labels are set, because it compares each one against its
        // default.
        dealWithLabelRule();
    }
    
    //去掉自定义标签末尾的(xxx)后缀
    private void dealWithLabelRule() {
        // A label still equal to its default keeps its text; any other loses a trailing tip, so
        // with default text D a label Price(D) becomes Price.
        if (!ComparatorUtils.equals(volumeLabel, VOLUMEN)) {
            volumeLabel = StringUtils.cutStringEndWith(volumeLabel, volumnTip);
        }
        if (!ComparatorUtils.equals(openLabel, OPEN)) {
            openLabel = StringUtils.cutStringEndWith(openLabel, openTip);
        }
        if (!ComparatorUtils.equals(highLabel, HIGHT)) {
            highLabel = StringUtils.cutStringEndWith(highLabel, highTip);
        }
        if (!ComparatorUtils.equals(lowLabel, LOW)) {
            lowLabel = StringUtils.cutStringEndWith(lowLabel, lowTip);
        }
        if (!ComparatorUtils.equals(closeLabel, CLOSE)) {
            closeLabel = StringUtils.cutStringEndWith(closeLabel, closeTip);
        }
    }
    
    public String getVolumeLabel() {
        return this.volumeLabel;
    }

    public String getOpenLabel(){
        return this.openLabel;
    }

    public String getHighLabel(){
        return this.highLabel;
    }

    public String getLowLabel(){
        return this.lowLabel;
    }

    public String getCloseLabel(){
        return this.closeLabel;
    }
    
    public boolean equals(Object obj) {
        // Tip fields are not compared because they come from the constants and are the same in
        // every instance.
        return obj instanceof StockLabel   
            && ComparatorUtils.equals(((StockLabel)obj).getVolumeLabel(), getVolumeLabel())
            && ComparatorUtils.equals(((StockLabel)obj).getOpenLabel(), getOpenLabel())
            && ComparatorUtils.equals(((StockLabel)obj).getHighLabel(), getHighLabel())
            && ComparatorUtils.equals(((StockLabel)obj).getLowLabel(), getLowLabel())
            && ComparatorUtils.equals(((StockLabel)obj).getCloseLabel(), getCloseLabel());
    }
    
    public Object clone() throws CloneNotSupportedException {
        // Strings are immutable, so the label references shared with the copy cannot be altered
        // through either instance.
        StockLabel cloned = (StockLabel)super.clone();
        cloned.volumeLabel = volumeLabel;
        cloned.openLabel = openLabel;
        cloned.highLabel = highLabel;
        cloned.lowLabel = lowLabel;
        cloned.closeLabel = closeLabel;
        return cloned;
    }
}
