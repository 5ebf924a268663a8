package com.fr.plugin.chart.radar;

import com.fr.plugin.chart.VanChartPositionPlotGlyph;
import com.fr.plugin.chart.base.Position;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;

/**
 * Plot glyph of a radar chart in a combined chart: its position and shape (polygon or circle).
 */
public class VanChartRadarPlotGlyph extends VanChartPlotGlyph implements VanChartPositionPlotGlyph {

    /**
     * Shape of the radar grid.
     */
    public enum RadarType {
        POLYGON("polygon"),
        CIRCLE("circle");

        private final String type;

        RadarType(String type) {
            this.type = type;
        }

        /**
         * Gives the lower-case shape name, "polygon" or "circle".
         */
        public String getType() {
            return type;
        }
    }

    private Position position;
    /**
     * New glyphs draw a polygon grid until setRadarType is called.
     */
    private RadarType radarType = RadarType.POLYGON;

    @Override
    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public RadarType getRadarType() {
        return radarType;
    }

    public void setRadarType(RadarType radarType) {
        this.radarType = radarType;
    }

    @Override
    public String getChartType() {
        // The chart type name is always "radar", whatever the grid shape.
        return "radar";
    }
}
