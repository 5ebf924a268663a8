/*
 * Holds the alpha, border and fill color used to paint one chart shape, and carries them through
 * XML, JSON, cloning and equality. paint fills the shape with the series color at the stored
 * alpha, then outlines it when a border style is set, and puts the caller's graphics state back
 * afterwards. readXML accepts either a flat Attr element whose attributes set the three parts in
 * place, or separate AttrAlpha, AttrBorder and AttrColor children that replace them; writeXML
 * emits only the separate form. The changeStyle methods for alpha, border and color replace the
 * same fields as the setters.
 */
package com.fr.chart.base;

import com.fr.base.GraphHelper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class ColorInfo implements XMLable, StyleContactWithConditionCollection {
    private static final long serialVersionUID = -2219673427793792660L;
    private AttrAlpha seriesAttrAlpha;
    private AttrBorder seriesAttrBorder;
    private AttrColor seriesAttrColor;
    public static final String XML_TAG = "ColorInfo";

    /**
     * Starts with default parts, because paint and the Attr branch of readXML dereference them
     * without null checks.
     */
    public ColorInfo() {
        this.seriesAttrAlpha = new AttrAlpha();
        this.seriesAttrBorder = new AttrBorder();
        this.seriesAttrColor = new AttrColor();
    }

    public void setSeriesAttrColor(AttrColor attrColor) {
        this.seriesAttrColor = attrColor;
    }

    public AttrColor getSeriesAttrColor() {
        return this.seriesAttrColor;
    }

    public void setSeriesAttrBorder(AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    public AttrBorder getSeriesAttrBorder() {
        return this.seriesAttrBorder;
    }

    public void setSeriesAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return this.seriesAttrAlpha;
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
        this.seriesAttrColor = attrColor;
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.seriesAttrAlpha = attrAlpha;
    }

    public void changeStyleAttrBorder( AttrBorder attrBorder) {
        this.seriesAttrBorder = attrBorder;
    }

    /**
     * No-op: contents, line style and background are not held by this class, so these three
     * changes are dropped.
     */
    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }

    /**
     * A null shape draws nothing and leaves the graphics untouched.
     */
    public void paint(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }

        // Requires a Graphics2D; any other Graphics subtype throws ClassCastException here.
        Graphics2D g2d = (Graphics2D) g;
        // Composite and paint are saved so both can be restored at the end, keeping this method
        // free of side effects on the caller's later drawing.
        Composite oldComposite = g2d.getComposite();
        Paint oldPaint = g2d.getPaint();

        // The composite covers both the fill and the border, so an alpha of 0.5 makes each half
        // transparent; AlphaComposite rejects values outside 0.0 to 1.0 with an
        // IllegalArgumentException.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.seriesAttrAlpha.getAlpha()));
        // A null series color skips the fill, leaving at most an outline.
        if (this.seriesAttrColor.getSeriesColor() != null) {
            g2d.setPaint(this.seriesAttrColor.getSeriesColor());
            g2d.fill(shape);
        }

        // border style 0 means no border
        if (this.getSeriesAttrBorder().getBorderStyle() != 0
                && this.getSeriesAttrBorder().getBorderColor() != null) {
            // The stroke is saved and restored only inside this branch because nothing else
            // changes it.
            Stroke oldStroke = g2d.getStroke();
            g2d.setPaint(this.getSeriesAttrBorder().getBorderColor());
            g2d.setStroke(GraphHelper.getStroke(this.getSeriesAttrBorder().getBorderStyle()));
            g2d.draw(shape);
            g2d.setStroke(oldStroke);
        }

        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    /**
     * Called once per child element; calls on non-child nodes are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // In the Attr form a missing attribute falls back to border style 0 (no border), black
            // border and series colors, and alpha 1 (opaque).
            if (tagName.equals("Attr")) {
                this.getSeriesAttrBorder().setBorderStyle(reader.getAttrAsInt("borderStyle", 0));
                this.getSeriesAttrBorder().setBorderColor(reader.getAttrAsColor("borderColor",Color.black));
                this.getSeriesAttrColor().setSeriesColor(reader.getAttrAsColor("seriesColor",Color.black));
                this.getSeriesAttrAlpha().setAlpha(reader.getAttrAsFloat("defaultAlpha",1));
            } else if (tagName.equals("AttrAlpha")) {
                // These branches swap in a freshly read object instead of editing the current one.
                this.seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            } else if (tagName.equals("AttrBorder")) {
                this.seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
            } else if (tagName.equals("AttrColor")) {
                this.seriesAttrColor = (AttrColor) reader.readXMLObject(new AttrColor());
            }
        }
    }

    /**
     * Null parts are skipped, so the written element may hold fewer than three children.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if(this.seriesAttrAlpha != null) {
            this.seriesAttrAlpha.writeXML(writer);
        }
        if(this.seriesAttrBorder != null){
            this.seriesAttrBorder.writeXML(writer);
        }
        if(this.seriesAttrColor != null){
            this.seriesAttrColor.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Copies each part so edits to the clone's parts cannot change this instance; a null part
     * stays null through the shallow super.clone.
     */
    public Object clone() throws CloneNotSupportedException{
        ColorInfo cloned = (ColorInfo)super.clone();
        if (this.seriesAttrAlpha != null) {
            cloned.seriesAttrAlpha = (AttrAlpha) this.seriesAttrAlpha.clone();
        }
        if (this.seriesAttrBorder != null) {
            cloned.seriesAttrBorder = (AttrBorder) this.seriesAttrBorder.clone();
        }
        if (this.seriesAttrColor != null) {
            cloned.seriesAttrColor = (AttrColor) this.seriesAttrColor.clone();
        }
        return cloned;
    }

    /**
     * Two instances are equal when all three parts compare equal through ComparatorUtils.
     */
    public boolean equals(Object o) {
        return o instanceof ColorInfo
                && ComparatorUtils.equals(((ColorInfo)o).getSeriesAttrAlpha(), this.seriesAttrAlpha)
                && ComparatorUtils.equals(((ColorInfo)o).getSeriesAttrBorder(), this.seriesAttrBorder)
                && ComparatorUtils.equals(((ColorInfo)o).getSeriesAttrColor(), this.seriesAttrColor);
    }

	/**
	 * A null part is left out of the object rather than written under its key.
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException{
        JSONObject jo = new JSONObject();
        if(seriesAttrAlpha!=null){
            jo.put("seriesAttrAlpha",seriesAttrAlpha.toJSONObject(repo));
        }
        if(seriesAttrBorder!=null){
            jo.put("seriesAttrBorder",seriesAttrBorder.toJSONObject(repo));
        }
        if(seriesAttrColor!=null){
            jo.put("seriesAttrColor",seriesAttrColor.toJSONObject(repo));
        }
        return jo;
	}

}
