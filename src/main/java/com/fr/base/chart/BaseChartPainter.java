package com.fr.base.chart;

import com.fr.base.Painter;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLable;

import java.awt.Image;

/**
 * A computed chart in a cell or float element: paints itself, or hands the browser the widget
 * that loads its configuration.
 */
public interface BaseChartPainter extends Painter, XMLable {

    /**
     * @return the widget configuration the browser builds the chart from
     */
    JSONObject createChartWidgetConfig(Repository repository, int width, int height);

    /**
     * @return the chart configuration (attributes of the charts, switch, resources)
     */
    JSONObject createAttributeConfig(Repository repository);

    /**
     * @return the chart as an image of its own size
     */
    Image covertToImage();

    /**
     * Takes the newer data of a painter of the same chart.
     */
    void update(BaseChartPainter other);
}
