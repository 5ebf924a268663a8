/*
 * Stores a single integer line style as a data-series condition and saves it in a newAttr child
 * tag. It is exported as lineStyle in the plain JSON and as lineWidth by putVanJSONConfig.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class AttrLineStyle extends DataSeriesCondition {
	public static final String XML_TAG = "AttrLineStyle";
	private static final long serialVersionUID = 2078235724721605420L;
	// conditionAttr的线类型
	private int lineStyle = 1;

	public AttrLineStyle() {
	}

	public AttrLineStyle(int style) {
		lineStyle = style;
	}

	public void setLineStyle(int style) {
		this.lineStyle = style;
	}

	public int getLineStyle() {
		return this.lineStyle;
	}

	public void readXML(XMLableReader reader) {
		// Tags other than newAttr are ignored, and a newAttr tag without a lineStyle attribute
		// resets the style to 1.
		if (reader.isChildNode() && reader.getTagName().equals("newAttr")) {
			lineStyle = reader.getAttrAsInt("lineStyle", 1);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("newAttr").attr("lineStyle", this.lineStyle).end();
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof AttrLineStyle
				&& ((AttrLineStyle) obj).lineStyle == this.lineStyle;
	}

	/**
	 * 返回js
	 *
	 * @return 返回js对象
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = JSONObject.create();
		jo.put("lineStyle", lineStyle);
		return jo;
	}

	@Override
	public void putVanJSONConfig(JSONObject result, Repository repo) throws JSONException {
		// Writes into the caller's object, so any lineWidth key already there is replaced by this
		// style value.
		result.put("lineWidth", lineStyle);
	}

	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return XML_TAG;
	}
}
