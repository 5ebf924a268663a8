/*
 * Gives glyphs that draw a single outline their general look, kept in a GeneralInfo that
 * setGeneralInfo fills by copying and that the accessors and condition-style hooks read or change.
 * paint fills the outline from getOutline4Fill with the background and strokes the border, all
 * under the alpha as a composite, then restores the graphics state. toJSONObject and
 * putBackgroundJSON write the same look in two JSON forms, and equals, hashCode and clone work
 * through the GeneralInfo alone.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.Collections;
import java.util.Iterator;

/**
 * A glyph with the general look of a chart part: it fills its outline with the background and
 * strokes it with the border, both at the glyph's alpha.
 */
public abstract class GeneralGlyph implements Glyph, StyleContactWithConditionCollection {

    private static final long serialVersionUID = -2941207004227208862L;

    /**
     * Starts with GeneralInfo's defaults: no background, border style 0, black border, alpha 1;
     * setGeneralInfo and clone always put a new object here.
     */
    private GeneralInfo info = new GeneralInfo();
    private boolean in3DIE6 = false;

    /**
     * Copies background, border, alpha and shadow from the attribute side.
     *
     * @param generalInfo 属性
     */
    public void setGeneralInfo(GeneralInfo generalInfo) {
        // The six fields are copied into a fresh object, so later setter calls on the argument do
        // not reach this glyph; the Background object itself is shared. A null argument resets the
        // look to the defaults.
        GeneralInfo copy = new GeneralInfo();
        if (generalInfo != null) {
            copy.setBackground(generalInfo.getBackground());
            copy.setBorderStyle(generalInfo.getBorderStyle());
            copy.setBorderColor(generalInfo.getBorderColor());
            copy.setRoundBorder(generalInfo.isRoundBorder());
            copy.setAlpha(generalInfo.getAlpha());
            copy.setShadow(generalInfo.isShadow());
        }
        this.info = copy;
    }

    public GeneralInfo getGeneralInfo() {
        return info;
    }

    public Background getBackground() {
        return info.getBackground();
    }

    public void setBackground(Background background) {
        info.setBackground(background);
    }

    public int getBorderStyle() {
        return info.getBorderStyle();
    }

    public void setBorderStyle(int borderStyle) {
        info.setBorderStyle(borderStyle);
    }

    public Color getBorderColor() {
        return info.getBorderColor();
    }

    public void setBorderColor(Color color) {
        info.setBorderColor(color);
    }

    public boolean isRoundBorder() {
        return info.isRoundBorder();
    }

    public void setRoundBorder(boolean roundBorder) {
        info.setRoundBorder(roundBorder);
    }

    public float getAlpha() {
        return info.getAlpha();
    }

    public void setAlpha(float alpha) {
        info.setAlpha(alpha);
    }

    public boolean isShadow() {
        return info.isShadow();
    }

    public void setShadow(boolean shadow) {
        info.setShadow(shadow);
    }

    /**
     * Marks that a 3-D chart is painted for a browser that shows it as a flat image.
     */
    public void is3DIE6(boolean in3DIE6) {
        this.in3DIE6 = in3DIE6;
    }

    public boolean isIn3DIE6() {
        return in3DIE6;
    }

    /**
     * @return 填充背景用的外形, 默认就是 getShape()
     */
    public Shape getOutline4Fill() {
        return getShape();
    }

    /**
     * @return 子对象迭代器
     */
    public Iterator selectableChildren() {
        // No selectable children unless a subclass overrides this.
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Fills the outline with the background and strokes the border.
     */
    @Override
    public void draw(Graphics g, int resolution) {
        paint(g);
    }

    /**
     * Fills the outline (getOutline4Fill, in the graphics' current coordinates) with the
     * background and strokes the border.
     */
    public void paint(Graphics g) {
        Shape outline = getOutline4Fill();
        if (outline == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        Composite oldComposite = g2d.getComposite();
        Stroke oldStroke = g2d.getStroke();
        // AlphaComposite.getInstance throws for alpha outside 0 to 1, so the value is clamped
        // first, e.g. 1.5 becomes 1.
        float alpha = Math.max(0f, Math.min(1f, getAlpha()));
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        Background background = getBackground();
        // The fill goes first so the border is drawn on top of it.
        if (background != null) {
            background.paint(g2d, outline);
        }
        // Border style 0 or no colour means no border line.
        if (getBorderStyle() != 0 && getBorderColor() != null) {
            g2d.setPaint(getBorderColor());
            g2d.setStroke(GraphHelper.getStroke(getBorderStyle()));
            g2d.draw(outline);
        }
        // Stroke, composite and paint are put back so the alpha and border stroke do not carry
        // over to what is drawn next.
        g2d.setStroke(oldStroke);
        g2d.setComposite(oldComposite);
        g2d.setPaint(oldPaint);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();
        // Background and border colour are written only when set; the other fields are always
        // written.
        if (getBackground() != null) {
            jo.put("background", getBackground().toJSONObject(repo));
        }
        jo.put("borderStyle", getBorderStyle());
        if (getBorderColor() != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(getBorderColor()));
        }
        jo.put("isRoundBorder", isRoundBorder());
        jo.put("alpha", getAlpha());
        jo.put("shadow", isShadow());
        return jo;
    }

    /**
     * @return the vancharts form of this glyph: an empty object the subclasses fill
     */
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        return JSONObject.create();
    }

    /**
     * Puts background colour, border and shadow in the vancharts form.
     */
    public void putBackgroundJSON(JSONObject jo, Repository repo) throws JSONException {
        Background background = getBackground();
        // A plain colour goes as a CSS colour and any other background as its own JSON under
        // backgroundImage; with no background neither key is written.
        if (background instanceof ColorBackground) {
            Color color = ((ColorBackground) background).getColor();
            jo.put("backgroundColor", StableUtils.javaColorToCSSColor(color));
        } else if (background != null) {
            jo.put("backgroundImage", background.toJSONObject(repo));
        }
        jo.put("borderWidth", GraphHelper.getLineStyleSize(getBorderStyle()));
        if (getBorderColor() != null) {
            jo.put("borderColor", StableUtils.javaColorToCSSColor(getBorderColor()));
        }
        // Round borders get a fixed radius of 10, square ones 0.
        jo.put("borderRadius", isRoundBorder() ? 10 : 0);
        jo.put("shadow", isShadow());
    }

    @Override
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        info.changeStyleAttrAlpha(attrAlpha);
    }

    @Override
    public void changeStyleAttrBackground(AttrBackground attrBackground) {
        info.changeStyleAttrBackground(attrBackground);
    }

    @Override
    public void changeStyleAttrBorder(AttrBorder attrBorder) {
        // The argument's static type is AttrBorder, so GeneralInfo's AttrBorder overload runs and
        // alpha is left unchanged.
        info.changeStyleAttrBorder(attrBorder);
    }

    @Override
    public void changeStyleAttrColor(AttrColor attrColor) {
        // The series colour replaces the background with a plain colour fill; a null attribute or
        // colour keeps the current background.
        if (attrColor != null && attrColor.getSeriesColor() != null) {
            info.setBackground(ColorBackground.getInstance(attrColor.getSeriesColor()));
        }
    }

    /**
     * Neither contents nor line style change the general look, so this and the next hook do
     * nothing here.
     */
    @Override
    public void changeStyleAttrContents(AttrContents attrContents) {
    }

    @Override
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {
    }

    @Override
    public boolean equals(Object obj) {
        // Two glyphs are equal when their GeneralInfo values are, whatever their concrete class or
        // other fields.
        return obj instanceof GeneralGlyph && ComparatorUtils.equals(((GeneralGlyph) obj).info, info);
    }

    @Override
    public int hashCode() {
        return info.hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        GeneralGlyph cloned = (GeneralGlyph) super.clone();
        // The clone gets its own GeneralInfo, so changing its look leaves this glyph untouched.
        cloned.info = (GeneralInfo) info.clone();
        return cloned;
    }
}
