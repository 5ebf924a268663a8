/*
 * Models one stock-chart point holding volume, open, high, low and close, plus the glyphs for its
 * high-low line and its volume bar. Values and labels are set separately through initValues and
 * initLabels, then read back by the tooltip and the JSON output in the same fixed order. Drawing
 * paints the high-low line, then the volume bar, then the inherited point.
 */
package com.fr.chart.chartglyph;

import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.base.AttrContents;
import com.fr.chart.chartdata.StockLabel;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

import java.awt.Graphics;

/**
 * 股价图中的数据点
 */
public class DataPoint4Stock extends DataPoint {

    private static final long serialVersionUID = -6765925723054172826L;

    // 顺序: 交易量, 开盘, 最高, 最低, 收盘
    private double[] values = new double[5];

    private final static int CLOSE = 4;
    private StockLabel stockLabel;
    // 开收线点Glyph
    private FoldLine highLowLine;
    // 交易量柱形Glyph
    private ShapeGlyph volumeGlyph;

    /**
     * 设置开收线glyph
     *
     * @param foldLine 开收线的glyph
     */
    public void setHighLowLine(FoldLine foldLine) {
        highLowLine = foldLine;
    }

    /**
     * 返回开收线glyph
     */
    public FoldLine getHighLowLine() {
        return highLowLine;
    }

    /**
     * 设置交易量的glyph
     *
     * @param volume 交易量的glyph
     */
    public void setVolumeGlyph(ShapeGlyph volume) {
        volumeGlyph = volume;
    }

    /**
     * 返回交易量的glyph
     */
    public ShapeGlyph getVolumeGlyph() {
        return volumeGlyph;
    }

    /**
     * vol:交易量
     */
    public void initValues(double vol, double open, double high, double low,
                           double close) {
        // Indexes follow the order vol, open, high, low, close; the tooltip and toJSONObject read
        // them by these positions.
        values[0] = vol;
        values[1] = open;
        values[2] = high;
        values[3] = low;
        values[4] = close;
    }

    public void initLabels(StockLabel sl) {
        stockLabel = sl;
    }

    public double[] getStockValues() {
        // Returns the internal array itself, so a caller's writes change this point's values.
        return values;
    }

    public void draw(Graphics g, int orient) {
        if (highLowLine != null) {

            highLowLine.draw(g, orient);
        }
        if (volumeGlyph != null) {

            volumeGlyph.draw(g, orient);
        }
        // Drawn last, the inherited point paints over the line and the volume bar.
        super.draw(g, orient);
    }

    public String createHotTooltip(AttrContents contents) {
        String tip = (this.getCategoryName() + AttrContents.RelineSeparation);
        // 对齐效果,用两个空格做占位符替换
        String space = "_Blank_";
        tip += space + Inter.getLocText("Fine-Engine_Chart_Stock_Open") + " : " + this.getValueParaString(values[1], null) + AttrContents.RelineSeparation;
        tip += space + Inter.getLocText("Fine-Engine_Chart_Stock_High") + " : " + this.getValueParaString(values[2], null) + AttrContents.RelineSeparation;
        tip += space + Inter.getLocText("Fine-Engine_Chart_Stock_Low") + " : " + this.getValueParaString(values[3], null) + AttrContents.RelineSeparation;
        tip += space + Inter.getLocText("Fine-Engine_Chart_Stock_Close") + " : " + this.getValueParaString(values[4], null) + AttrContents.RelineSeparation;
        if (volumeGlyph != null) {
            tip += Inter.getLocText("Fine-Engine_Chart_Stock_Volume") + " : " + this.getValueParaString(values[0], null) + AttrContents.RelineSeparation;
        }
        return tip.replaceAll(space, volumeGlyph != null ? "  " : "");
    }

    /**
     * 图表返回Hyperlink的paras
     *
     * @return ParameterMapNameSpace Hyperlink的paras
     */
    public NameSpace getParas4Hyperlink() {

        return ParameterMapNameSpace.create(new ParameterProvider[]{});
    }

    public String getType() {
        return "DataPoint4Stock";
    }

    public JSONObject toJSONObject(Repository jt)
            throws JSONException {
        JSONObject jo = super.toJSONObject(jt);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < values.length; i++) {
            // NaN values are written as the string "null", not as JSON null, keeping all five
            // positions; e.g. an unknown volume gives ["null",open,high,low,close].
            if (!Double.isNaN(values[i])) {
                ja.put(values[i]);
            } else {
                ja.put("null");
            }
        }
        jo.put("values", ja);
        ja = new JSONArray();
        if (stockLabel == null) {
            // A default StockLabel is created and kept on the point when none was set, so later
            // calls reuse it.
            stockLabel = new StockLabel();
        }
        // Labels are written in the same order as the values, so index i of stockLabels names
        // index i of values.
        ja.put(stockLabel.getVolumeLabel());
        ja.put(stockLabel.getOpenLabel());
        ja.put(stockLabel.getHighLabel());
        ja.put(stockLabel.getLowLabel());
        ja.put(stockLabel.getCloseLabel());
        jo.put("stockLabels", ja);
        return jo;
    }
}
