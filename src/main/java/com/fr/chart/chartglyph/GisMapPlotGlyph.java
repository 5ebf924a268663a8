package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * GIS 地图: places given by address or by "longitude,latitude", drawn in the browser over the
 * Baidu or Google map. As an image, places given by coordinates are marked at their spot of the
 * world map's plate carrée.
 */
public class GisMapPlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -5307856014452453856L;
    private static final double MARK = 4;

    private boolean addressType;
    private boolean gisType = true;
    private String baiduKey = "";
    private String googleKey = "";

    /**
     * When true, places are addresses the map service resolves, and layoutDataSeriesGlyph draws no
     * image marks.
     */
    public void setAddressType(boolean addressType) {
        this.addressType = addressType;
    }

    /**
     * @param gisType true for Baidu (latitude first), false for Google
     */
    public void setGisType(boolean gisType) {
        this.gisType = gisType;
    }

    public void setBaiduKey(String baiduKey) {
        this.baiduKey = baiduKey;
    }

    public void setGoogleKey(String googleKey) {
        this.googleKey = googleKey;
    }

    @Override
    public void layoutAxisGlyph(int resolution) {
        // the map service draws the ground
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        // Address places have no coordinates here, so nothing is placed. Only the first series is
        // drawn, and every mark takes the first series colour.
        if (addressType || getSeriesSize() == 0) {
            return;
        }
        Rectangle2D b = getBounds();
        Color[] colors = createColors4Series();
        DataSeries series = getSeries(0);
        for (int i = 0; i < series.getDataPointCount(); i++) {
            DataPoint dp = series.getDataPoint(i);
            double[] lngLat = parseLngLat(dp.getCategoryName());
            if (lngLat == null) {
                continue;
            }
            // This is an equirectangular mapping into the plot's own width and height, not offset
            // by its x and y. For example, longitude 116.4 and latitude 39.9 on a 720 by 360 plot
            // give x = 296.4 / 360 * 720 = 592.8 and y = 50.1 / 180 * 360 = 100.2.
            double x = (lngLat[0] + 180) / 360 * b.getWidth();
            double y = (90 - lngLat[1]) / 180 * b.getHeight();
            // The circle has radius MARK and is centred on the point.
            ShapeGlyph mark = new ShapeGlyph(new Ellipse2D.Double(x - MARK, y - MARK, 2 * MARK, 2 * MARK));
            mark.setBackground(ColorBackground.getInstance(colors[0]));
            dp.setDrawImpl(mark);
            dealDataPointLabel(dp, resolution);
        }
    }

    /**
     * @return longitude and latitude of "a,b" (Baidu order: longitude first), null when the text
     * is not two numbers
     */
    private double[] parseLngLat(String text) {
        if (text == null) {
            return null;
        }
        // The text must have exactly two comma-separated parts, so "a" and "a,b,c" both give null.
        // Spaces around each number are trimmed.
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double first = Double.parseDouble(parts[0].trim());
            double second = Double.parseDouble(parts[1].trim());
            // With gisType true the first number is taken as longitude. Otherwise the two numbers
            // are swapped, so the text is read latitude first.
            return gisType ? new double[]{first, second} : new double[]{second, first};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getPlotGlyphType() {
        return "GisMapPlotGlyph";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("isAddress", addressType);
        jo.put("gisType", gisType ? "baidu" : "google");
        // Only the key of the chosen service is sent.
        jo.put("key", gisType ? baiduKey : googleKey);
        JSONArray places = new JSONArray();
        // Every point of every series is sent, in series order, as its raw category text, whether
        // it holds an address or coordinates.
        for (int s = 0; s < getSeriesSize(); s++) {
            for (int i = 0; i < getSeries(s).getDataPointCount(); i++) {
                places.put(getSeries(s).getDataPoint(i).getCategoryName());
            }
        }
        jo.put("places", places);
        return jo;
    }
}
