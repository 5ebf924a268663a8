/*
 * Paints a glow around a shape's outline and carries its colour, opacity and width to XML and
 * JSON. paint draws the shape outSize times with round strokes, widest first, each at the same
 * small alpha. The overlapping strokes build up opacity toward the line. isNoOuterLight gates
 * painting, and readXML and writeXML round-trip the three fields.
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

/**
 * Glow around a line or shape: the outline painted in widening, fading strokes.
 */
public class OuterLight implements XMLReadable, XMLWriter, Cloneable {

    private Color outerColor;
    private float outerAlpha = 0.4f;
    private int outSize = 6;

    public Color getOuterColor() {
        return outerColor;
    }

    public void setOuterColor(Color outerColor) {
        this.outerColor = outerColor;
    }

    public float getOuterAlpha() {
        return outerAlpha;
    }

    public void setOuterAlpha(float outerAlpha) {
        this.outerAlpha = outerAlpha;
    }

    public int getOutSize() {
        return outSize;
    }

    public void setOutSize(int outSize) {
        this.outSize = outSize;
    }

    /**
     * @return true when there is no glow (no colour or no size)
     */
    public boolean isNoOuterLight() {
        // paint relies on this check to keep outSize positive before dividing by it.
        return outerColor == null || outSize <= 0;
    }

    /**
     * Paints the glow: strokes from lineSize + outSize down to lineSize, each more opaque.
     */
    public void paint(Graphics2D g2d, Shape shape, int lineSize) {
        if (shape == null || isNoOuterLight()) {
            return;
        }
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();
        Color oldColor = g2d.getColor();
        g2d.setColor(outerColor);
        // E.g. alpha 0.4 and size 6 give a step of about 0.067. With lineSize 2 the widths run
        // from 8 down to 3. The innermost band, covered by all six strokes, reaches about 0.34
        // opacity.
        float step = outerAlpha / outSize;
        for (int i = outSize; i > 0; i--) {
            // Clamping stops AlphaComposite.getInstance from throwing on an alpha outside 0 to 1,
            // such as one from a negative outerAlpha.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, step))));
            g2d.setStroke(new BasicStroke(lineSize + i, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g2d.draw(shape);
        }
        // Restores the caller's composite, stroke and colour so later painting is unaffected.
        g2d.setComposite(oldComposite);
        g2d.setStroke(oldStroke);
        g2d.setColor(oldColor);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (outerColor != null) {
            // The rgba colour string already carries the alpha; alpha and size are also written on
            // their own.
            jo.put("color", ChartBaseUtils.color2RGBA(outerColor, outerAlpha));
        }
        jo.put("alpha", outerAlpha);
        jo.put("size", outSize);
        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing color attribute clears the colour and turns the glow off. A missing alpha
            // or size keeps the current value.
            outerColor = reader.getAttrAsColor("color", null);
            outerAlpha = reader.getAttrAsFloat("alpha", outerAlpha);
            outSize = reader.getAttrAsInt("size", outSize);
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("OuterLight");
        if (outerColor != null) {
            writer.attr("color", outerColor.getRGB());
        }
        writer.attr("alpha", outerAlpha).attr("size", outSize).end();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
