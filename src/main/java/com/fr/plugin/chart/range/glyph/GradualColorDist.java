/*
 * An immutable pair of a gradient position and a colour that serialises to a two-element JSON
 * array.
 */
package com.fr.plugin.chart.range.glyph;

import com.fr.json.JSONArray;
import com.fr.stable.StableUtils;

import java.awt.Color;

/**
 * A stop of a colour gradient: its position (0 to 1) and colour.
 */
public class GradualColorDist {

    private final float position;
    private final Color color;

    public GradualColorDist(float position, Color color) {
        this.position = position;
        this.color = color;
    }

    /**
     * The position is narrowed to float, so precision beyond a float is lost; for example, 0.1 is
     * stored as 0.1f.
     */
    public GradualColorDist(double position, Color color) {
        this((float) position, color);
    }

    public float getPosition() {
        return position;
    }

    public Color getColor() {
        return color;
    }

    /**
     * @return [position, "css colour"]
     */
    public JSONArray toJSON() {
        JSONArray array = new JSONArray();
        array.put(position);
        array.put(StableUtils.javaColorToCSSColor(color));
        return array;
    }
}
