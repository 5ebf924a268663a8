package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * A piece of a chart that paints itself and has an outline.
 */
public interface Glyph extends Serializable, Cloneable {

    /**
     * Paints the glyph.
     *
     * @param g          graphics
     * @param resolution screen resolution
     */
    void draw(Graphics g, int resolution);

    /**
     * @return the outline of the glyph, null when it has none
     */
    Shape getShape();

    /**
     * @return the glyph as JSON for the browser
     * @throws JSONException json error
     */
    JSONObject toJSONObject(Repository repo) throws JSONException;

    /**
     * Object.clone is protected; redeclaring it public lets callers clone through the interface.
     */
    Object clone() throws CloneNotSupportedException;
}
