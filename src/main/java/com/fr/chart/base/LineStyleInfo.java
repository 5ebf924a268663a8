/*
 * Holds the colour, line style, alpha and border used to draw a chart line or point, and paints a
 * shape with them. paint draws any shadow and outer light first, then switches to the series
 * alpha, draws the border as a widened stroke and finally draws the line on top, restoring the
 * composite at the end. readXML is fed one child element at a time, and also accepts an older flat
 * "Attr" form and an "AttrLine" form. writeXML emits alpha, colour, line style and border, while
 * toJSONObject also includes shadow and outer light.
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
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;

//直线和点样式信息
public class LineStyleInfo implements XMLable, StyleContactWithConditionCollection {
    private static final long serialVersionUID = -5616374725367075547L;
    /**
     * These four attribute objects start non-null, so paint and the serializers can call their
     * getters without a check until a setter or readXML replaces them.
     */
    private AttrColor lineColor = new AttrColor();
    private AttrLineStyle lineStyle = new AttrLineStyle();

    private AttrAlpha seriesAttrAlpha = new AttrAlpha(); //alpha
    private AttrBorder seriesAttrBorder = new AttrBorder();

    /**
     * Null means no shadow or outer light is painted; readXML never sets these, so only the
     * setters fill them.
     */
    private Shadow shadow;
    private OuterLight outerLight;

    public static final String XML_TAG = "LineStyleInfo";

    public void setSeriesAttrAlpha(AttrAlpha alpha) {
        this.seriesAttrAlpha = alpha;
    }

    public AttrAlpha getSeriesAttrAlpha() {
        return this.seriesAttrAlpha;
    }

    public void setAttrLineColor(AttrColor lineColor) {
        this.lineColor = lineColor;
    }

    public AttrColor getAttrLineColor() {
        return this.lineColor;
    }

    public void setAttrLineStyle(AttrLineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public AttrLineStyle getAttrLineStyle() {
        return this.lineStyle;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    public Shadow getShadow() {
        return this.shadow;
    }

    public void setOuterLight(OuterLight ol) {
        this.outerLight = ol;
    }

    public OuterLight getOuterLight() {
        return this.outerLight;
    }

    /**
     * Of the style-change callbacks, only alpha, colour and line style are forwarded to this
     * object; background, border and contents changes are ignored.
     */
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        this.setSeriesAttrAlpha(attrAlpha);
    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {
    }

    /**
     * Left empty, so seriesAttrBorder changes only through readXML.
     */
    public void changeStyleAttrBorder(AttrBorder attrBorder) {
    }

    public void changeStyleAttrColor(AttrColor attrColor) {
        this.setAttrLineColor(attrColor);
    }

    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
        this.setAttrLineStyle(attrLineStyle);
    }

    /**
     * 画一个直线或者一个点
     *
     * @param g      画笔
     * @param shape  图形
     */
    public void paint(Graphics g, Shape shape) {
        // Returning here leaves the graphics state untouched.
        if (shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The current antialiasing hint is saved before it is forced on.
        Object renderHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // A line style that maps to a width of 0 skips both the shadow and the outer light, since
        // they are sized from the line width.
        int lineStyleSize = GraphHelper.getLineStyleSize(this.getAttrLineStyle().getLineStyle());
        if (shadow != null && lineStyleSize > 0) {
            shadow.paint(g2d, shape, lineStyleSize);
        }
        if (this.getOuterLight() != null && lineStyleSize > 0) {
            this.getOuterLight().paint(g2d, shape, lineStyleSize);
        }
        // Shadow and outer light are drawn before this point, so the series alpha does not apply
        // to them; the saved composite is put back at the end so the alpha does not leak into
        // later drawing.
        Composite old = g2d.getComposite();
        // The alpha must lie between 0 and 1, or AlphaComposite.getInstance throws
        // IllegalArgumentException.
        Composite oldAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.getSeriesAttrAlpha().getAlpha());
        g2d.setComposite(oldAlpha);

        // The border is drawn as a stroke widened by the line width, under the line drawn below;
        // e.g. a border width of 1 and a line width of 2 give a 3-wide stroke, leaving 0.5 of
        // border visible on each side of the line.
        if (seriesAttrBorder != null && seriesAttrBorder.getBorderStyle() != 0 && seriesAttrBorder.getBorderColor() != null) {
            // Stroke and paint are saved so the border settings do not carry over to the line
            // drawing.
            Stroke stroke = g2d.getStroke();
            Paint p = g2d.getPaint();

            int extraLineWidth = GraphHelper.getLineStyleSize(this.getAttrLineStyle().getLineStyle());
            // Relies on GraphHelper.getStroke returning a BasicStroke; the cast fails with
            // ClassCastException otherwise.
            BasicStroke origin = (BasicStroke) GraphHelper.getStroke(seriesAttrBorder.getBorderStyle());
            BasicStroke bStroke = new BasicStroke(origin.getLineWidth() + extraLineWidth,
                    origin.getEndCap(), origin.getLineJoin(), origin.getMiterLimit(), origin.getDashArray(), origin.getDashPhase());
            g2d.setStroke(bStroke);
            if (seriesAttrBorder.getBorderColor() != null) {
                g2d.setPaint(seriesAttrBorder.getBorderColor());
                g2d.draw(shape);
            }
            g2d.setPaint(p);
            g2d.setStroke(stroke);
            // restore the previous antialiasing hint
            if (renderHint != null) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderHint);
            }
        }
        // The line needs both a colour and a non-zero style; it is drawn last so it sits on top of
        // the border.
        if ((this.getAttrLineColor() != null && this.getAttrLineColor().getSeriesColor() != null)
                //没有设置线形的话，没有必要画线
                && (this.getAttrLineStyle() != null && this.getAttrLineStyle().getLineStyle() != 0)) {
            g2d.setPaint(this.getAttrLineColor().getSeriesColor());
            BasicStroke bStroke = (BasicStroke) GraphHelper.getStroke(this.getAttrLineStyle().getLineStyle());
            GraphHelper.setStroke(g2d, bStroke);
            g2d.draw(shape);
        }

        g2d.setComposite(old);
    }

    /**
     * 读取
     *
     * @param reader xml读取流
     */
    public void readXML(XMLableReader reader) {
        // Called once per element; only child nodes are handled and unknown tags are skipped.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The flat "Attr" form mutates the existing attribute objects, defaulting alpha to 1.0
            // and line style to 1.
            if (tagName.equals("Attr")) {
                this.getSeriesAttrAlpha().setAlpha(reader.getAttrAsFloat("alpha", 1.0F));
                this.getAttrLineStyle().setLineStyle(reader.getAttrAsInt("lineStyle", 1));
                String colorStr;
                if ((colorStr = reader.getAttrAsString("lineColor", null)) != null) {
                    // The colour string is parsed as a signed decimal int with its alpha bits
                    // kept; a non-numeric or out-of-range value such as "4278190080" makes
                    // parseInt throw NumberFormatException.
                    this.getAttrLineColor().setSeriesColor(new Color(Integer.parseInt(colorStr), true));
                }
            } else if (tagName.equals("AttrAlpha")) {
                seriesAttrAlpha = (AttrAlpha) reader.readXMLObject(new AttrAlpha());
            } else if (tagName.equals("AttrLine")) {//兼容老版本
                // The older "AttrLine" element supplies both colour and line style, which replace
                // the current objects.
                AttrLine attrLine = (AttrLine) reader.readXMLObject(new AttrLine());
                lineColor = new AttrColor(attrLine.getSeriesLineColor());
                lineStyle = new AttrLineStyle(attrLine.getSeriesLineStyle());
            } else if (tagName.equals("AttrBorder")) {
                seriesAttrBorder = (AttrBorder) reader.readXMLObject(new AttrBorder());
            } else if (tagName.equals("AttrColor")) {
                this.setAttrLineColor((AttrColor) reader.readXMLObject(new AttrColor()));
            } else if (tagName.equals("AttrLineStyle")) {
                this.setAttrLineStyle((AttrLineStyle) reader.readXMLObject(new AttrLineStyle()));
            }
        }
    }

    /**
     * 写入
     *
     * @param writer xml写出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Shadow and outer light are not written here, so they do not survive an XML round trip.
        writer.startTAG(XML_TAG);

        if (seriesAttrAlpha != null) {
            seriesAttrAlpha.writeXML(writer);
        }
        if (this.getAttrLineColor() != null) {
            this.getAttrLineColor().writeXML(writer);
        }
        if (this.getAttrLineStyle() != null) {
            this.getAttrLineStyle().writeXML(writer);
        }
        if (seriesAttrBorder != null) {
            seriesAttrBorder.writeXML(writer);
        }
        writer.end();
    }

    /**
     * The clone gets its own alpha, colour and line style objects; other attribute objects are
     * shared with this instance.
     */
    public Object clone() throws CloneNotSupportedException {
        LineStyleInfo info = null;
        // super.clone copies fields shallowly, so the border, shadow and outer light objects stay
        // shared until replaced below.
        info = (LineStyleInfo) super.clone();
        if (seriesAttrAlpha != null) {
            info.seriesAttrAlpha = new AttrAlpha();
            info.seriesAttrAlpha.setAlpha(seriesAttrAlpha.getAlpha());
        }
        if (lineColor != null) {
            info.lineColor = new AttrColor(lineColor.getSeriesColor());
        }
        if (lineStyle != null) {
            info.lineStyle = new AttrLineStyle(lineStyle.getLineStyle());
        }

        return info;
    }

    public boolean equals(Object obj) {
        // Only line style, colour and alpha are compared; border, shadow and outer light do not
        // affect equality.
        return obj instanceof LineStyleInfo &&
                ComparatorUtils.equals(((LineStyleInfo) obj).getAttrLineStyle(), this.getAttrLineStyle()) &&
                ComparatorUtils.equals(((LineStyleInfo) obj).getAttrLineColor(), this.getAttrLineColor()) &&
                ComparatorUtils.equals(((LineStyleInfo) obj).seriesAttrAlpha, this.seriesAttrAlpha);
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // Each key is added only when its member is non-null, so readers must treat any key as
        // optional.
        JSONObject jo = new JSONObject();

        if (seriesAttrAlpha != null) {
            jo.put("seriesAttrAlpha", seriesAttrAlpha.toJSONObject(repository));
        }
        if (this.getAttrLineColor() != null) {
            jo.put("attrLineColor", this.getAttrLineColor().toJSONObject(repository));
        }
        if (this.getAttrLineStyle() != null) {
            jo.put("attrLineStyle", this.getAttrLineStyle().toJSONObject(repository));
        }
        if (seriesAttrBorder != null) {
            jo.put("seriesAttrBorder", seriesAttrBorder.toJSONObject(repository));
        }
        if (shadow != null) {
            jo.put("shadow", shadow.toJSONObject());
        }
        if (outerLight != null) {
            jo.put("outerLight", outerLight.toJSONObject());
        }
        return jo;
    }
}
