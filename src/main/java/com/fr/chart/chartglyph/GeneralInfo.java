/*
 * Holds the general look of a chart part and moves it in and out of XML under a GI element with
 * one child per group: AttrBackground, AttrBorder, AttrAlpha and, only when on, AttrShadow.
 * Condition attributes overwrite parts of it through the changeStyleAttr methods. equals compares
 * all six fields, hashCode uses three of them, and clone also copies the background.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.plugin.chart.base.AttrBorderWithAlpha;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.io.Serializable;

/**
 * The general look of a chart part (chart, plot, legend, data sheet): background, border, round
 * corners, alpha and shadow. Glyphs copy it through setGeneralInfo.
 */
public class GeneralInfo implements XMLable, Serializable {

    private static final long serialVersionUID = 6379286785326163420L;
    public static final String XML_TAG = "GI";

    private Background background;
    private int borderStyle = 0;
    /**
     * Starts black, but an AttrBorder read without a borderColor attribute sets it to null,
     * matching writeXML leaving the attribute out when it is null.
     */
    private Color borderColor = Color.black;
    private boolean isRoundBorder = false;
    /**
     * 1 is fully opaque; GeneralGlyph.paint clamps it into 0 to 1 when drawing.
     */
    private float alpha = 1.0f;
    private boolean shadow = false;

    public GeneralInfo() {
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public boolean isRoundBorder() {
        return isRoundBorder;
    }

    public void setRoundBorder(boolean roundBorder) {
        this.isRoundBorder = roundBorder;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /**
     * Takes border style, colour and alpha from a condition attribute.
     *
     * @param border the border attribute
     */
    public void changeStyleAttrBorder(AttrBorderWithAlpha border) {
        // Border style, colour and corners come from the AttrBorder overload; only this overload
        // also takes the alpha.
        if (border == null) {
            return;
        }
        changeStyleAttrBorder((AttrBorder) border);
        this.alpha = border.getAlpha();
    }

    public void changeStyleAttrBackground(AttrBackground attrBackground) {
        if (attrBackground != null) {
            this.background = attrBackground.getSeriesBackground();
        }
    }

    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        if (attrAlpha != null) {
            this.alpha = attrAlpha.getAlpha();
        }
    }

    public void changeStyleAttrBorder(AttrBorder border) {
        // A null border changes nothing; otherwise all three border fields are replaced together.
        if (border == null) {
            return;
        }
        this.borderStyle = border.getBorderStyle();
        this.borderColor = border.getBorderColor();
        this.isRoundBorder = border.isRoundBorder();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Acts only when the reader sits on a GI element; its children are handled by the inner
        // reader.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader r) {
                    // Attribute events and non-element events inside GI are skipped; each known
                    // child tag fills its own fields and unknown tags are ignored.
                    if (r.isAttr()) {
                        return;
                    }
                    if (!r.isChildNode()) {
                        return;
                    }
                    String tag = r.getTagName();
                    if ("AttrBackground".equals(tag)) {
                        r.readXMLObject(new XMLReadable() {
                            @Override
                            public void readXML(XMLableReader br) {
                                if (br.isChildNode() && "Background".equals(br.getTagName())) {
                                    background = BaseXMLUtils.readBackground(br);
                                }
                            }
                        });
                    } else if ("AttrBorder".equals(tag)) {
                        // Absent attributes take these defaults: border style 0, no colour, square
                        // corners; for AttrAlpha a missing alpha means 1.
                        borderStyle = r.getAttrAsInt("borderStyle", 0);
                        borderColor = r.getAttrAsColor("borderColor", null);
                        isRoundBorder = r.getAttrAsBoolean("isRoundBorder", false);
                    } else if ("AttrAlpha".equals(tag)) {
                        alpha = r.getAttrAsFloat("alpha", 1.0f);
                    } else if ("AttrShadow".equals(tag)) {
                        // AttrShadow is written only when shadow is on, so a missing element
                        // leaves shadow at its current value, false for a new object.
                        shadow = r.getAttrAsBoolean("shadow", false);
                    }
                }
            });
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // With no background the element is left out, and reading then leaves background as it
        // was.
        if (background != null) {
            writer.startTAG("AttrBackground");
            BaseXMLUtils.writeBackground(writer, background);
            writer.end();
        }
        writer.startTAG("AttrBorder").attr("borderStyle", borderStyle);
        if (borderColor != null) {
            writer.attr("borderColor", borderColor);
        }
        writer.attr("isRoundBorder", isRoundBorder).end();
        writer.startTAG("AttrAlpha").attr("alpha", alpha).end();
        if (shadow) {
            writer.startTAG("AttrShadow").attr("shadow", true).end();
        }
        writer.end();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeneralInfo)) {
            return false;
        }
        GeneralInfo other = (GeneralInfo) obj;
        // Alpha is compared as exact floats, so 0.5f and a rounded 0.50001f differ.
        return ComparatorUtils.equals(other.background, background)
                && other.borderStyle == borderStyle
                && ComparatorUtils.equals(other.borderColor, borderColor)
                && other.isRoundBorder == isRoundBorder
                && other.alpha == alpha
                && other.shadow == shadow;
    }

    @Override
    public int hashCode() {
        // Built only from fields that equals also compares, so equal objects hash alike; e.g.
        // style 1, round corners, no shadow gives 31 + 1 = 32.
        return borderStyle * 31 + (isRoundBorder ? 1 : 0) + (shadow ? 2 : 0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        GeneralInfo info = (GeneralInfo) super.clone();
        // The background is cloned so editing the copy's background does not change this one;
        // Color is immutable and needs no copy.
        if (background != null) {
            info.background = (Background) background.clone();
        }
        return info;
    }
}
