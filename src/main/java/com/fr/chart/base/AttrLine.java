/*
 * Holds one series' line color and integer line style as a chart data-series condition, paints a
 * shape's outline with them, and moves them through XML and JSON. The style is written under a
 * newAttr tag and the color as a color Background child. readXML also accepts an older Attr tag
 * that carries both values at once, so either layout rebuilds the two fields that equals compares.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.base.GraphHelper;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

public class AttrLine extends DataSeriesCondition {
	private static final long serialVersionUID = 8393504378490600313L;
	public static final String XML_TAG = "AttrLine";
	/**
	 * Defaults for a fresh instance are style 1 and red, but when an Attr tag has no lineColor,
	 * readXML falls back to black instead.
	 */
	private int seriesLineStyle = 1;
	private Color seriesLineColor = Color.red;

	public AttrLine() {
	}

	public AttrLine(Color seriesLineColor, int seriesLineStyle) {
		this.seriesLineStyle = seriesLineStyle;
		this.seriesLineColor = seriesLineColor;
	}

	/**
	 * Outlines clip with the configured stroke and color, and draws nothing when the color is
	 * null. The previous paint and stroke are restored in either case, so later drawing on the
	 * same graphics context is unaffected.
	 */
	public void draw(Graphics g, Shape clip) {
		Graphics2D g2d = (Graphics2D) g;
		Stroke oldStroke = g2d.getStroke();
		Paint oldPaint = g2d.getPaint();

		if (this.getSeriesLineColor() != null) {
			BasicStroke stroke = (BasicStroke) GraphHelper.getStroke(this.seriesLineStyle);
			GraphHelper.setStroke(g2d, stroke);
			g2d.setPaint(this.getSeriesLineColor());
			g2d.draw(clip);
		}

		g2d.setPaint(oldPaint);
		g2d.setStroke(oldStroke);
	}

	public int getSeriesLineStyle() {
		return this.seriesLineStyle;
	}

	public Color getSeriesLineColor() {
		return this.seriesLineColor;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("Attr")) {
				this.seriesLineStyle = reader.getAttrAsInt("lineStyle", 1);
				this.seriesLineColor = reader.getAttrAsColor("lineColor", Color.black);
			} else if (tagName.equals("newAttr")) {
				this.seriesLineStyle = reader.getAttrAsInt("lineStyle", 1);
			} else if (tagName.equals("Background")) {
				// Only a ColorBackground sets the color; any other background kind is read and
				// then ignored, leaving the previous color in place.
				Background background = BaseXMLUtils.readBackground(reader);
				if (background instanceof ColorBackground) {
					this.seriesLineColor = ((ColorBackground) background).getColor();
				}

			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);

		writer.startTAG("newAttr").attr("lineStyle", this.seriesLineStyle).end();
		// A null color writes no Background child, so reading this output back leaves the color at
		// the reader's existing value, which is red for a new instance.
		if (this.seriesLineColor != null) {
			BaseXMLUtils.writeBackground(writer, ColorBackground.getInstance(this.seriesLineColor));
		}
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof AttrLine
				&& ((AttrLine) obj).seriesLineStyle == this.seriesLineStyle
				&& ComparatorUtils.equals(((AttrLine) obj).seriesLineColor, this.seriesLineColor);
	}

	/**
	 * 返回js
	 *
	 * @return 返回js对象
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("seriesLineStyle", seriesLineStyle);
		if (this.seriesLineColor != null) {
			jo.put("seriesLineColor", StableUtils.javaColorToCSSColor(this.seriesLineColor));
		}
		return jo;
	}

	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return XML_TAG;
	}
}
