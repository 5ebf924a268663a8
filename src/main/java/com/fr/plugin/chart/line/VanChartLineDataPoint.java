package com.fr.plugin.chart.line;

import java.awt.Color;

import com.fr.base.background.ColorBackground;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A point of a VanChart line (and scatter) plot: drawn as a marker, its label inside or outside
 * the marker.
 */
public class VanChartLineDataPoint extends VanChartDataPoint {

    /**
     * @return whether the label stands outside the marker (position 6)
     */
    public boolean isOutside() {
        // A point without a label is never outside. Only position 6 counts as outside.
        return getLabel() != null && getLabel().getPosition() == 6;
    }

    /**
     * The fonts of the parts of the label: the label's own font, inside and outside the marker
     * alike.
     */
    public FRFont getOutSideCateAndSeriesFont() {
        return getLabelFont();
    }

    public FRFont getInSideCateAndSeriesFont() {
        return getLabelFont();
    }

    public FRFont getOutSideValueAndPercentFont() {
        return getLabelFont();
    }

    public FRFont getInSideValueAndPercentFont() {
        return getLabelFont();
    }

    private FRFont getLabelFont() {
        // Returns null when there is no data label or it has no text attributes, so all four font
        // getters can return null.
        return getDataLabel() == null || getDataLabel().getTextAttr() == null ? null : getDataLabel().getTextAttr().getFRFont();
    }

    /**
     * @return the colour the point's marker is filled with: the marker's own colour, else the
     * point's colour
     */
    public Color getMarkerBackgroundColor() {
        // The order of precedence is: the marker's colour, then the point's colour background,
        // then the range legend colour, then the default colour. A point colour that is not a
        // plain colour is passed over.
        if (getAttrMarker() != null && getAttrMarker().getColorBackground() != null) {
            return getAttrMarker().getColorBackground().getColor();
        }
        if (getColor() != null && getColor().getSeriesBackground() instanceof ColorBackground) {
            return ((ColorBackground) getColor().getSeriesBackground()).getColor();
        }
        return getRangeLegendColor() != null ? getRangeLegendColor() : getDefaultColor();
    }

    /**
     * @return the size as written in the JSON ("-" when there is none)
     */
    public Object getOriginStringSizeValue4JSON() {
        // A missing size is written as "-". Otherwise the size is written as a boxed Double.
        return isSizeIsNull() ? "-" : Double.valueOf(getSizeValue());
    }

    /**
     * Puts x as the category and y as the value, the way points of a category axis are placed.
     */
    public void addNormalXYJSON(JSONObject jo) throws JSONException {
        // The parent's addXYJSON is called directly, so an override of addXYJSON in a subclass
        // does not change this output.
        super.addXYJSON(jo);
    }
}
