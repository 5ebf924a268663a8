/*
 * Describes a small legend icon (a line style, a background, an optional point marker and an
 * opacity) and paints it into a square of the given width. paint picks a stroked line, a centred
 * marker or a filled square depending on which of those are set, all under one alpha composite
 * that is restored afterwards. readXML and writeXML keep the same state as XML tags, toJSONObject
 * exports it for the web side, and equals and clone cover all four fields.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.Background;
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
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * 类似于 java.awt.Icon的一个小图标，画在一条线上
 */
public class LineMarkerIcon implements XMLable {
	private static final long serialVersionUID = -888457366895932017L;
	//线型
    private int lineStyle = 0;
    //背景
    private Background background;
    //点标记，可能为空
    private Marker marker = null;
    //不透明度
    private float alpha = 1.0f;

    public static final String XML_TAG = "LineMarkerIcon";

    public LineMarkerIcon() {
    }

    public LineMarkerIcon(Background background, int lineStyle, Marker marker) {
        this.setBackground(background);
        this.setLineStyle(lineStyle);
        this.setMarker(marker);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }

    public void setLineStyle(int style) {
        this.lineStyle = style;
    }

    public int getLineStyle() {
        return this.lineStyle;
    }

    /**
     * 画legend样式的小图标
     *  1. Marker是空点标记并且有线型和背景：画线
     *  2. Marker不为空：画点
     *  3. 以上都没有画且背景不为空：画背景方块
     * @param g      画笔
     * @param width  画的区域宽度
     */
    public void paint(Graphics g, int width) {
        // The cast requires a Graphics2D. The current paint and composite are saved so the
        // caller's graphics state can be put back at the end.
        Graphics2D g2d = (Graphics2D) g;
        Paint p = g2d.getPaint();
        Composite composite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));


        //是否画背景
        boolean needpaintbackground = true;
        //点是否为空点标记
        boolean markerIsNull = this.getMarker() != null && this.getMarker().isNullMarker();
        //是否有线型和背景
        boolean lineIsNull = this.getLineStyle() != 0 && background!=null;

        // 是否有marker, 以及marker是不是空的
        if (markerIsNull && lineIsNull) {
            // The stroke is swapped only inside this branch and restored right after. The line
            // runs horizontally through the middle: width 20 draws from (0,10) to (20,10).
            Stroke old = g2d.getStroke();
            g2d.setStroke(GraphHelper.getStroke(this.getLineStyle()));
            background.drawWithGradientLine(g2d, new Line2D.Double(0, width/2.0, width, width/2.0));
            needpaintbackground = false;
            g2d.setStroke(old);
        }

        // Any non-null marker, including a null marker, is drawn centred at (width/2, width/2) and
        // suppresses the square, so the background square appears only when there is no marker at
        // all.
        if (this.getMarker() != null) {
            this.getMarker().paint(g2d, width/2.0, width/2.0);
            needpaintbackground = false;
        }

        if (needpaintbackground && background != null) {
            background.paint(g2d, new Rectangle(0, 0, width, width));
        }

        g2d.setComposite(composite);
        g2d.setPaint(p);
    }

    /**
     * 读取个性化配置
     *
     * @param reader XML读取流
     */
    public void readXML(XMLableReader reader) {

        // Only child nodes carry data: Attr holds alpha, line style and an optional color, while
        // Background and Marker hold nested objects.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            String color;

            if (tagName.equals("Attr")) {
                this.setAlpha(reader.getAttrAsFloat("alpha", 1f));
                this.setLineStyle(reader.getAttrAsInt("lineStyle", 0));

                if ((color = reader.getAttrAsString("color", null)) != null) {
                    // The color is parsed as a decimal ARGB integer with hasAlpha true, so its
                    // alpha bits are kept, and it replaces any background with a plain color one.
                    this.setBackground(ColorBackground.getInstance(new Color(Integer.parseInt(color), true)));
                }
            } else if (tagName.equals("Background")) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if (tagName.equals("Marker")) {
                this.setMarker(MarkerFactory.readMarker(reader));
            }
        }
    }

    /**
     * 写入个性化配置
     *
     * @param writer XML写入流
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The Attr tag carries alpha and lineStyle, which the Attr branch of readXML reads back;
        // the background follows as its own tag.
        writer.startTAG("Attr").attr("alpha", this.getAlpha()).attr("lineStyle", this.getLineStyle()).end();
        BaseXMLUtils.writeBackground(writer, this.getBackground());
        // Written only when present; with no Marker tag, readXML leaves the marker null.
        if (this.getMarker() != null) {
            MarkerFactory.writeMarker(writer, this.getMarker());
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        // alpha is compared with ==, so only an exact float match counts as equal.
        return obj instanceof LineMarkerIcon
               && ((LineMarkerIcon) obj).alpha == this.alpha
               && ((LineMarkerIcon) obj).lineStyle == this.lineStyle
               && ComparatorUtils.equals(((LineMarkerIcon) obj).marker, this.marker)
               && ComparatorUtils.equals(((LineMarkerIcon) obj).background, this.background);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly; background and marker are then cloned so the copy
        // can be edited without changing this icon.
        LineMarkerIcon icon = (LineMarkerIcon) super.clone();
        if(this.background != null) {
            icon.background = (Background) background.clone();
        }

        if(this.marker != null) {
            icon.marker = (Marker) marker.clone();
        }
        return icon;
    }

    /**
     * json序列化
     * @return json
     */
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = new JSONObject();

        jo.put("lineStyle", lineStyle);
        jo.put("alpha", alpha);

        if(marker != null) {
            // markerType is written next to the marker's own JSON. Both keys are omitted when
            // there is no marker, and so is background when it is null.
            jo.put("markerType", marker.getMarkerType());
            jo.put("marker", marker.toJSONObject(repo));
        }

        if(background != null) {
            jo.put("background", ChartBaseUtils.background2JS(repo, background));
        }

        return jo;
    }
}
