/*
 * Bundles the settings of a series drawn as a line into one data-series condition: curve
 * smoothing, breaking at null values, line style, marker type and the axis the series sits on. All
 * five fields are written to and read from a single Attr tag and exported to JSON under their own
 * names. putVanJSONConfig maps them onto a differently keyed config, and addNormalAttrConditions
 * splits them into four single-purpose conditions.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

public class AttrLineSeries extends DataSeriesCondition {

	public static final String XML_TAG = "AttrLineSeries";

	/**
	 * The no-argument constructor keeps this right-axis default, but readXML falls back to the
	 * left axis when the axisPosition attribute is missing.
	 */
	private ChartAxisPosition axisPosition = ChartAxisPosition.AXIS_RIGHT;//默认右轴
	private boolean isCurve = false;
	private boolean isNullValueBreak = true;
	private int lineStyle = 5;
	private String markerType = AttrMarkerType.NULL_M;

	public AttrLineSeries(ChartAxisPosition position){
		this.axisPosition = position;
	}

	public AttrLineSeries() {
	}


	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Each missing attribute is reset to its fallback rather than kept, so reading an Attr
			// tag replaces all five fields.
			if (tagName.equals("Attr")) {
				setCurve(reader.getAttrAsBoolean("isCurve", false));
				setNullValueBreak(reader.getAttrAsBoolean("isNullValueBreak", true));
				setLineStyle(reader.getAttrAsInt("lineStyle", 5));
				setMarkerType(reader.getAttrAsString("markerType", AttrMarkerType.NULL_M));
				setAxisPosition(ChartAxisPosition.parse(
						reader.getAttrAsString("axisPosition", ChartAxisPosition.AXIS_LEFT.getAxisPosition())
				));

			}
		}
	}


	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr")
				.attr("isCurve", isCurve)
				.attr("isNullValueBreak", isNullValueBreak)
				.attr("lineStyle", lineStyle)
				.attr("markerType", markerType)
				.attr("axisPosition",axisPosition.getAxisPosition())
				.end();
		writer.end();
	}

	public boolean isCurve() {
		return isCurve;
	}

	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}

	public boolean isNullValueBreak() {
		return isNullValueBreak;
	}

	public void setNullValueBreak(boolean isNullValueBreak) {
		this.isNullValueBreak = isNullValueBreak;
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	public String getMarkerType() {
		return markerType;
	}

	public void setMarkerType(String markerType) {
		this.markerType = markerType;
	}

	public ChartAxisPosition getAxisPosition() {
		return axisPosition;
	}

	public void setAxisPosition(ChartAxisPosition axisPosition) {
		this.axisPosition = axisPosition;
	}

	/**
	 * Adds the style, marker, null-break and curve conditions to the caller's list in that order.
	 * The axis position has no counterpart condition and is not added.
	 */
	public void addNormalAttrConditions(List list) {
		list.add(new AttrLineStyle(lineStyle));
		list.add(new AttrMarkerType(markerType));
		list.add(new AttrNullValueBreak(isNullValueBreak));
		list.add(new AttrCurveLine(isCurve));
	}


	public boolean equals(Object obj) {
		return obj instanceof AttrLineSeries
				&& ((AttrLineSeries) obj).isCurve == this.isCurve
				&& ((AttrLineSeries) obj).isNullValueBreak == this.isNullValueBreak
				&& ((AttrLineSeries) obj).lineStyle == this.lineStyle
				&& ComparatorUtils.equals(((AttrLineSeries) obj).markerType, this.markerType)
				&& ComparatorUtils.equals(((AttrLineSeries) obj).axisPosition, this.axisPosition);
	}

	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject result = new JSONObject();
		result.put("isCurve", this.isCurve);
		result.put("isNullValueBreak", this.isNullValueBreak);
		result.put("lineStyle", this.lineStyle);
		result.put("markerType", this.markerType);
		result.put("axisPosition", this.axisPosition.getAxisPosition());
		return result;
	}

	@Override
	public void putVanJSONConfig(JSONObject result, Repository repo) throws JSONException {
		// Only AXIS_LEFT maps to axis index 0; any other position, including null, maps to 1.
		result.put("yAxis", axisPosition == ChartAxisPosition.AXIS_LEFT ? 0 : 1);
		result.put("curve", isCurve);
		// connectNulls is the inverse of the break flag, so the default break value of true yields
		// connectNulls false.
		result.put("connectNulls", !isNullValueBreak);
		// The integer line style is passed through unchanged as the width value.
		result.put("lineWidth", lineStyle);

		// The marker name is turned into a marker object by ToJSONUtils.createMarker rather than
		// written as a plain string.
		result.put("marker", ToJSONUtils.createMarker(markerType));
	}

	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return XML_TAG;
	}
}
