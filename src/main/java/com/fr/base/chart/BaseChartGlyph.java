package com.fr.base.chart;

import com.fr.base.chart.chartdata.CallbackEvent;
import com.fr.base.chart.chartdata.ChartDataParam;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.RectangularShape;
import java.util.Map;

/**
 * A chart turned into something that paints: as a bitmap, or as the JSON the browser draws from.
 */
public interface BaseChartGlyph extends Glyph {

    boolean isRoundBorder();

    void setBounds(RectangularShape bounds);

    void setUseChangeChart(boolean useChangeChart);

    void setUseDragRefresh(boolean useDragRefresh);

    /**
     * @return the chart painted on a width x height bitmap
     */
    Image toImage(int width, int height, int resolution);

    /**
     * Like toImage above, with the callback event and data parameter passed along.
     */
    Image toImage(int width, int height, int resolution, CallbackEvent event, ChartDataParam parameter);

    /**
     * Same contract as Glyph.draw, restated here.
     */
    @Override
    void draw(Graphics g, int resolution);

    Map toJSONMap(String[] dependences, double width, double height, Repository repo, int sheetIndex, String ecName);

    /**
     * Used when the collection switches charts; changeConfig holds the switch setting and glyphs
     * the charts involved.
     */
    Map toJSONMap4Change(ChangeConfigProvider changeConfig, BaseChartGlyph[] glyphs,
                         String[] dependences, double width, double height, Repository repo, int sheetIndex, String ecName);

    Map toJSONMap4ChangeModel(BaseChartPainter painter, double width, double height, Repository repo);

    JSONObject toVanJSONObject(Repository repo) throws JSONException;
}
