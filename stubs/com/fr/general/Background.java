// Stand-in for the maker's general library: the fill of a cell, a chart area or a page (colour,
// gradient, image ... in the subclasses), painted into a shape and described as JSON for the browser.
package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.Serializable;

public abstract class Background implements XMLable, Serializable, Cloneable {

    /** Fills the shape with this background. */
    public abstract void paint(Graphics g, Shape shape);

    /** The kind of background, as the browser names it; subclasses name their own. */
    public String getBackgroundType() {
        return getClass().getSimpleName();
    }

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getBackgroundType());
        return jo;
    }

    public JSONObject toJSONObject(Repository repo, Dimension size) throws JSONException {
        return toJSONObject(repo);
    }

    /** The JSON of this background for an area of the given size. */
    public JSONObject createJSONConfig(Repository repo, int width, int height) throws JSONException {
        return toJSONObject(repo, new Dimension(width, height));
    }

    /** Draws the line in this background's colours (a plain background draws it with the current paint). */
    public void drawWithGradientLine(Graphics2D g, Line2D line) {
        g.draw(line);
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
