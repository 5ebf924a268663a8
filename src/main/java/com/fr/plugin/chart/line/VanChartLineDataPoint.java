package com.fr.plugin.chart.line;

import java.awt.Color;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.general.FRFont;
import com.fr.json.JSONObject;

public abstract class VanChartLineDataPoint extends VanChartDataPoint {








    public boolean isOutside() {
        return false;
    }

    public FRFont getOutSideCateAndSeriesFont() {
        return null;
    }

    public FRFont getInSideCateAndSeriesFont() {
        return null;
    }

    public FRFont getOutSideValueAndPercentFont() {
        return null;
    }

    public FRFont getInSideValueAndPercentFont() {
        return null;
    }

    public Color getMarkerBackgroundColor() {
        return null;
    }


    public Object getOriginStringSizeValue4JSON() {
        return null;
    }



    public void addNormalXYJSON(JSONObject arg) {
        
    }

    public void setSizeValue(Object arg) {
        
    }


}
