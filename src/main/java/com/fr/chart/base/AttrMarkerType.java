/*
 * Stores one marker type name for a data series, chosen from the string constants declared here,
 * and carries it through XML, a plain JSON object and a marker object built by ToJSONUtils. The
 * static getMarkerType maps eight of those names to short shape keys and returns null for all the
 * others.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.ToJSONUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * dataSeries的标记类型
 */
public class AttrMarkerType extends DataSeriesCondition {

	private static final long serialVersionUID = -615959191709175386L;
	/**
	 * Stays null until it is set by the constructor, the setter or readXML.
	 */
	private String markerType = null;

	public final static String XML_TAG = "AttrMarkerType";

	/**
	 * These are the persisted names of the marker shapes; the strings themselves, not the constant
	 * names, are what XML stores and what equals compares.
	 */
	public final static String ROUND_M = "RoundMarker";
	public final static String ROUND_FM = "RoundFilledMarker";

	public final static String SQUEARE_FM = "SquareFilledMarker";
	public final static String TRI_FM = "TriangleFilledMarker";

	public final static String DIAMOND_FM = "DiamondFilledMarker";
	public final static String CORSS_M = "CrossMarker";
	public final static String PLUSSIGN_M = "PlusSignMarker";
	public final static String CIRCLE_FM = "CircleFilledMarker";
	public final static String MINUSSIGN_M = "MinusSignMarker";
	public final static String DIAMON_M = "DiamondMarker";
    public final static String SQUARE_M =  "SquareMarker";

	public final static String TRIANGLE_M = "TriangleMarker";
	public final static String CIRCLE_M = "CircleMarker";
	public final static String ALLEQUAL_M = "AllEqualMarker";
	public final static String CLOCKLINE_M = "ClockLineMarker";
	public final static String ANTICLOCKLINE_M = "AntiClockLineMarker";
	public final static String STAR_M = "StarMarker";
	public final static String X_M = "XMarker";
	public final static String NULL_M = "NullMarker";
	public final static String POINT_M = "PointMarker";
	public final static String DOWJONES_M = "DowJonesMarker";

	/**
	 * 默认构造函数
	 */
	public AttrMarkerType() {

	}

	public AttrMarkerType(String type) {
		this.markerType = type;
	}

	public void setMarkerType(String type) {
		this.markerType = type;
	}

	public String getMarkerType() {
		return this.markerType;
	}

	public String getConditionType() {
		return XML_TAG;
	}

	public boolean equals(Object obj) {
		return obj instanceof AttrMarkerType
				&& ComparatorUtils.equals(((AttrMarkerType) obj).markerType, this.markerType);
	}

	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = JSONObject.create();
		jo.put("markerType", markerType);

		return jo;
	}

	@Override
	public JSONObject toVanJSONObject(Repository repo) throws JSONException {
		// Unlike toJSONObject, which wraps the raw name, this returns whatever marker object
		// ToJSONUtils builds from the name.
		return ToJSONUtils.createMarker(markerType);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && reader.getTagName().equals("Attr")) {
			String markerTypeValue = reader.getAttrAsString(
					"markerType", null);
			// A missing markerType attribute keeps the current value instead of clearing it.
			if (markerTypeValue != null) {
				setMarkerType(markerTypeValue);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("markerType", markerType).end();
		writer.end();
	}

	/**
	 * Maps filled variants to the bare shape name and outline variants to the name with a _hollow
	 * suffix, for circle, diamond, square and triangle. For example, RoundFilledMarker gives
	 * circle and RoundMarker gives circle_hollow; any other name returns null.
	 */
	public static String getMarkerType(String newMarker) {
		if (ComparatorUtils.equals(newMarker, AttrMarkerType.ROUND_FM)) {
			return "circle";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.ROUND_M)) {
			return "circle_hollow";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.DIAMOND_FM)) {
			return "diamond";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.DIAMON_M)) {
			return "diamond_hollow";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.SQUEARE_FM)) {
			return "square";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.SQUARE_M)) {
			return "square_hollow";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.TRI_FM)) {
			return "triangle";
		} else if (ComparatorUtils.equals(newMarker, AttrMarkerType.TRIANGLE_M)) {
			return "triangle_hollow";
		}
		return null;
	}
}
