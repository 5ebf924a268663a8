/*
 * Paints a drop shadow of a shape's outline and carries its colour, opacity and offset to XML and
 * JSON. paint draws the outline once more at shadowAlpha, shifted right and down by shadowSize,
 * then restores the graphics state. readXML and writeXML round-trip the three fields.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Drop shadow of a line or shape: the outline painted again offset down-right in a translucent
 * colour.
 */
public class Shadow implements XMLReadable, XMLWriter, Cloneable {

    private Color shadowColor;
    private float shadowAlpha = 0.5f;
    private int shadowSize = 2;

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
    }

    public int getShadowSize() {
        return shadowSize;
    }

    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    /**
     * Paints the shadow of the shape's outline, lineSize wide, offset by the shadow size.
     */
    public void paint(Graphics2D g2d, Shape shape, int lineSize) {
        // Only a missing colour disables the shadow; a size of zero still paints it directly under
        // the shape.
        if (shape == null || shadowColor == null) {
            return;
        }
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();
        // Clamped to 0 to 1 because AlphaComposite.getInstance throws outside that range.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, shadowAlpha))));
        g2d.setColor(shadowColor);
        // A lineSize of zero or less still draws a one-pixel outline.
        g2d.setStroke(new BasicStroke(Math.max(1, lineSize), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // E.g. size 2 moves a rectangle at (10, 10) to (12, 12); a negative size shifts it up and
        // left.
        g2d.draw(AffineTransform.getTranslateInstance(shadowSize, shadowSize).createTransformedShape(shape));
        // Restores the caller's state so later painting keeps its own composite, stroke and
        // colour.
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (shadowColor != null) {
            // The rgba string holds the alpha too; alpha and size are also written separately.
            jo.put("color", ChartBaseUtils.color2RGBA(shadowColor, shadowAlpha));
        }
        jo.put("alpha", shadowAlpha);
        jo.put("size", shadowSize);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing color attribute clears the colour and turns the shadow off. A missing
            // alpha or size keeps the current value.
            shadowColor = reader.getAttrAsColor("color", null);
            shadowAlpha = reader.getAttrAsFloat("alpha", shadowAlpha);
            shadowSize = reader.getAttrAsInt("size", shadowSize);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Shadow");
        if (shadowColor != null) {
            writer.attr("color", shadowColor.getRGB());
        }
        writer.attr("alpha", shadowAlpha).attr("size", shadowSize).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a shallow copy; the shared Color is immutable and the other fields are primitives.
        return super.clone();
    }
}
