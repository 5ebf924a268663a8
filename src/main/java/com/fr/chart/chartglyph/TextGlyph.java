/*
 * Stores a text string, its TextAttr and a horizontal alignment code, and paints that text inside
 * the glyph's bounds, one line per separator-delimited segment. Drawing always translates the
 * graphics into bounds-local coordinates first, so drawText and getOutline4Fill work from the
 * origin. Lines are stacked top to bottom, or placed side by side when the TextAttr asks for
 * vertical text. The same state is also serialized to JSON for the web renderers. Of the
 * conditional-style hooks, only alpha has an effect.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.StyleContactWithConditionCollection;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Collections;
import java.util.Iterator;

/**
 * 文字对象. 可设定显示位置(左/中/右), 显示内容和 TextAttr 属性.
 */
public class TextGlyph extends RectangleGlyph implements StyleContactWithConditionCollection{

    private static final long serialVersionUID = 3174115473314167774L;
    /**
     * Raw text to draw; drawText and preferredDimension read it, and it is split into lines only
     * at draw time.
     */
    protected String text;
    protected TextAttr textAttr;

    // 0: 居中, 2: 居左, 4: 居右
    protected int position = 0;

    public TextGlyph() {

    }

    public TextGlyph(String text, TextAttr fa) {
        this.text = text;
        this.textAttr = fa;
    }

    /**
     * Paints nothing when bounds are unset or have no area; otherwise it shifts the origin to the
     * bounds corner so drawText can lay lines out from (0,0).
     */
    public void draw(Graphics g, int currentLayer) {
        //若Bounds为空,则直接返回
        Rectangle2D bound = getBounds();
        if (bound == null) {
            return;
        }
        double x = bound.getX();
        double y = bound.getY();
        double w = bound.getWidth();
        double h = bound.getHeight();
        if (w > 0 && h > 0) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.translate(x, y);
            drawText(g2d, currentLayer);
            // Undoes the translation so later glyphs sharing this Graphics are not offset.
            g2d.translate(-x, -y);
        }
    }

    public Shape getShape() {
        return getBounds();
    }

    /**
     * A text glyph has no sub-glyphs, so selection stops here.
     */
    public Iterator selectableChildren() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * 在title,label等背景之下
     *
     * @param g2d           图形界面的画笔
     * @param currentLayer  渲染层叠
     */
    protected void drawBackground(Graphics2D g2d, int currentLayer) {
        // The paint is saved and restored around the superclass draw so the background fill colour
        // does not leak into the text painted afterwards.
        Paint p = g2d.getPaint();
        //绘制底图
        super.draw(g2d, currentLayer);
        g2d.setPaint(p);
    }


    /**
     * 画默认的边框和正常的文字
     *
     * @param g2d           图形界面的画笔
     * @param currentLayer  渲染层叠
     */
    protected void drawText(Graphics2D g2d, int currentLayer) {
        // Saves the caller's paint and composite and restores both at the end; in between the
        // composite is forced to fully opaque SRC_OVER, so any alpha left on the Graphics does not
        // fade the text.
        if (getBounds() != null) {
            Paint p = g2d.getPaint();
            Composite composite = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

            // Line breaks are first normalised by GlyphUtils, then the text is split into one
            // string per displayed line.
            String[] textChars = GlyphUtils.changeAllReline2Normal(text).split(AttrContents.RelineSeparation);


            for (int i = 0; i < textChars.length; i++) {
                Dimension2D dim = GlyphUtils
                        .calculateTextDimensionWithNoRotation(textChars[i],
                                textAttr, currentLayer);
                double x = getHorizontalLabelX(getBounds(), dim);
                double y = dim.getHeight() * i;
                // 竖排文字
                if(textAttr != null && textAttr.getAlignText() == 1){
                    // Vertical text: lines become columns side by side at width times index, all
                    // starting at the top, and the position alignment is discarded.
                    x = dim.getWidth() * i;
                    y = 0;
                }
                Rectangle2D.Double rect2D = new Rectangle2D.Double(x, y,
                        dim.getWidth(), dim.getHeight());
                GlyphUtils.drawStrings(g2d, textChars[i], textAttr, rect2D, currentLayer);
            }
            g2d.setPaint(p);
            g2d.setComposite(composite);
        }
    }

    /**
     * Description 坐标轴内部文字的绘制
     * @param g 图形上下文
     * @param currentLayer 层叠
     */
    public void drawAxisTitle(Graphics g, int currentLayer){
        // Same translate, draw, untranslate pattern as draw, but without the zero-size check, so
        // an empty bounds rectangle still reaches drawAxisTitleText.
        if(getBounds() == null){
            return;
        }
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(getBounds().getX(), getBounds().getY());
        drawAxisTitleText(g2d, currentLayer);
        g2d.translate(-getBounds().getX(), -getBounds().getY());
    }

    private void drawAxisTitleText(Graphics2D g2d, int currentLayer){
        // Expects textAttr to be set. With vertical alignment (1) each column goes through
        // GlyphUtils.drawAxisVerticalTitle; any other alignment falls back to the normal drawText
        // path.
        if(textAttr.getAlignText() == 1){
            //绘制原有的逻辑由verticalTitle进行管理
            if (getBounds() != null) {
                Paint p = g2d.getPaint();
                Composite composite = g2d.getComposite();
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

                String[] textChars = GlyphUtils.changeAllReline2Normal(text).split(AttrContents.RelineSeparation);


                for (int i = 0; i < textChars.length; i++) {
                    Dimension2D dim = GlyphUtils
                            .calculateTextDimensionWithNoRotation(textChars[i],
                                    textAttr, currentLayer);
                    double x = getHorizontalLabelX(getBounds(), dim);
                    double y = dim.getHeight() * i;
                    if(textAttr != null && textAttr.getAlignText() == 1){
                        x = dim.getWidth() * i;
                        y = 0;
                    }
                    Rectangle2D.Double rect2D = new Rectangle2D.Double(x, y,
                            dim.getWidth(), dim.getHeight());
                    GlyphUtils.drawAxisVerticalTitle(g2d, textChars[i], textAttr, rect2D, currentLayer);
                }
                g2d.setPaint(p);
                g2d.setComposite(composite);
            }
        } else {
            drawText(g2d, currentLayer);
        }
    }

    /**
     * Returns the left offset of a line within bounds. 0 centres it, 2 gives 0, 4 right-aligns,
     * and any other code also yields 0. For example, bounds width 100 and text width 40 give 30
     * for centre and 60 for right.
     */
    protected double getHorizontalLabelX(Rectangle2D bounds,
                                       Dimension2D preferredSize) {
        double x = 0;
        if (position == 0) {
            x = (bounds.getWidth() - preferredSize.getWidth()) / 2.0;
        } else if (position == 2) {
            x = 0;
        } else if (position == 4) {
            x = bounds.getWidth() - preferredSize.getWidth();
        }
        return x;
    }

    /**
     * Builds the fill outline at the local origin, keeping the arc sizes when the stored bounds
     * are a rounded rectangle, because the Graphics is already translated to the bounds corner
     * when it is used.
     */
    public Shape getOutline4Fill() {
        if (bounds instanceof RoundRectangle2D) {
            RoundRectangle2D r2d = (RoundRectangle2D) bounds;
            return new RoundRectangle2D.Double(0, 0, getBounds().getWidth(),
                    getBounds().getHeight(), r2d.getArcWidth(), r2d
                            .getArcHeight());
        } else {
            return new Rectangle2D.Double(0, 0, getBounds().getWidth(),
                    getBounds().getHeight());
        }
    }

    /**
     * Measures the whole text with rotation applied, unlike drawText, which measures each line
     * without rotation.
     */
    public Dimension2D preferredDimension(int currentLayer) {
        return GlyphUtils.calculateTextDimensionWithRotation(text, textAttr,
                currentLayer);
    }

    public void setText(String txt) {
        text = txt;
    }

    public String getText() {
        return text;
    }

    public TextAttr getTextAttr() {
        return this.textAttr;
    }

    public void setTextAttr(TextAttr attr) {
        textAttr = attr;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition(){
        return position;
    }

    /**
     * Equality adds text and textAttr to the superclass comparison; position is not compared.
     */
    public boolean equals(Object o) {
        return o instanceof TextGlyph &&
                super.equals(o) &&
                ComparatorUtils.equals(((TextGlyph) o).text, text) &&
                ComparatorUtils.equals(((TextGlyph) o).textAttr, textAttr);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The TextAttr is cloned so that editing the copy's font or alignment does not alter the
        // original; the text String is immutable and can be shared.
        TextGlyph textGlyph = (TextGlyph) super.clone();
        if (textAttr != null) {
            textGlyph.textAttr = (TextAttr) textAttr.clone();
        }
        return textGlyph;
    }

    @Override
    public JSONObject toJSONObject(Repository repository) throws JSONException {
        // Extends the superclass JSON with text, the numeric position code and, only when present,
        // the nested textAttr.
        JSONObject jo = super.toJSONObject(repository);

        jo.put("text", text);
        jo.put("position", getPosition());
        if(textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }

        return jo;
    }

    /**
     * Refresh payload carries only the text, not the style or position.
     */
    public JSONObject toJSONObject4Refresh(Repository repository) throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("text", text);

        return jo;
    }

    @Override
    public JSONObject toVanJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toVanJSONObject(repository);
        // An invisible glyph replaces the whole object with the shared disabled JSON, discarding
        // what the superclass produced.
        if(isInvisible()) {
            return ToJSONUtils.getDisabledJSON();
        }

        jo.put("text", getText());
        // Position is sent as a string from ChartUtils, and the font comes from textAttr, which
        // must be non-null here.
        jo.put("align", ChartUtils.getPositionString(getPosition()));
        jo.put("style", ChartBaseUtils.getCSSFontJSON(getTextAttr().getFRFont(), repository));
        putBackgroundJSON(jo, repository);

        return jo;
    }

    @Override
    public void changeStyleAttrAlpha(AttrAlpha attrAlpha) {
        // Only alpha is applied under conditional styles; the background, border, colour, contents
        // and line style hooks below are empty.
        this.setAlpha(attrAlpha.getAlpha());
    }

    @Override
    public void changeStyleAttrBackground(AttrBackground attrBackground) {

    }

    @Override
    public void changeStyleAttrBorder(AttrBorder attrBorder) {

    }

    @Override
    public void changeStyleAttrColor(AttrColor attrColor) {

    }

    @Override
    public void changeStyleAttrContents(AttrContents attrContents) {

    }

    @Override
    public void changeStyleAttrLineStyle(AttrLineStyle attrLineStyle) {

    }
}
