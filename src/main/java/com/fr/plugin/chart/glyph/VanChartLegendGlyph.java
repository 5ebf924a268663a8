package com.fr.plugin.chart.glyph;

import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

public abstract class VanChartLegendGlyph extends LegendGlyph {


    public void layoutLegendAndRefreshChartBounds(Rectangle2D arg0, Rectangle2D arg1, double arg2, double arg3, int arg4) {
        
    }

    public void setLegendBounds(java.awt.geom.Rectangle2D arg) {
        setBounds(arg);
        
    }


    public boolean isFloating() {
        return false;
    }

    public double getFloatPercentX() {
        return 0;
    }

    public double getFloatPercentY() {
        return 0;
    }

    public boolean isLimitSize() {
        return false;
    }

    public double getMaxHeight() {
        return 0;
    }



    protected boolean visible;




    public void addLegendJSON(JSONObject arg0, Repository arg1) throws JSONException {
        
    }

    public JSONObject addLegendJSON4Refresh(JSONObject arg0, Repository arg1) throws JSONException {
        return null;
    }

    public void refreshChartBoundsWithLegendBounds(Rectangle2D arg0, Object arg1, double arg2, double arg3) {
        
    }
}
