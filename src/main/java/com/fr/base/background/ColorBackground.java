/*
 * Fills shapes and draws lines in one colour, and gives the same colour to CSS, to a JSON
 * description and to an XML attribute. A null colour paints nothing, draws nothing and is left out
 * of both JSON forms and the XML. toCss is package-visible so that GradientBackground writes its
 * colours in the same form.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * A background of one colour (null colour: nothing is painted).
 */
public class ColorBackground extends Background {

    public static final String TYPE = "ColorBackground";

    private Color color;

    protected ColorBackground() {
        this(null);
    }

    protected ColorBackground(Color color) {
        this.color = color;
    }

    public static ColorBackground getInstance() {
        return new ColorBackground();
    }

    public static ColorBackground getInstance(Color color) {
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    public String getBackgroundType() {
        return TYPE;
    }

    public void paint(Graphics g, Shape shape) {
        if (color == null || shape == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        // The previous paint is put back after the fill, so later drawing on the same Graphics
        // keeps its own paint.
        Paint old = g2.getPaint();
        g2.setPaint(color);
        g2.fill(shape);
        g2.setPaint(old);
    }

    /**
     * Draws the line in this colour.
     */
    public void drawWithGradientLine(Graphics2D g, Line2D line) {
        if (color == null) {
            return;
        }
        Paint old = g.getPaint();
        g.setPaint(color);
        g.draw(line);
        g.setPaint(old);
    }

    /**
     * CSS of the colour: "background-color" as rgb() or rgba().
     */
    public JSONObject createJSONConfig(Repository repo, int width, int height) {
        JSONObject jo = new JSONObject();
        if (color != null) {
            jo.put("background-color", toCss(color));
        }
        return jo;
    }

    public JSONObject toJSONObject(Repository repo, Dimension size) {
        JSONObject jo = new JSONObject();
        jo.put("type", getBackgroundType());
        if (color != null) {
            jo.put("color", toCss(color));
        }
        return jo;
    }

    /**
     * Opaque colours use rgb(). Any other alpha becomes a fraction of 255: for example, red with
     * alpha 128 gives rgba(255,0,0,0.5019607843137255).
     */
    static String toCss(Color c) {
        if (c.getAlpha() == 255) {
            return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
        }
        return "rgba(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + (c.getAlpha() / 255.0) + ")";
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute gives a null colour, so a background read without one paints
            // nothing.
            this.color = reader.getAttrAsColor("color", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (color != null) {
            // getRGB packs alpha, red, green and blue into one int. Nothing is written for a null
            // colour, which matches the null default on reading.
            writer.attr("color", color.getRGB());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same Color object, which is fine because java.awt.Color has no
        // setters.
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof ColorBackground && ComparatorUtils.equals(((ColorBackground) o).color, color);
    }

    public int hashCode() {
        // A null colour hashes to 0, which stays consistent with equals treating two null colours
        // as equal.
        return color == null ? 0 : color.hashCode();
    }

    public String toString() {
        return TYPE + "[" + color + "]";
    }
}
