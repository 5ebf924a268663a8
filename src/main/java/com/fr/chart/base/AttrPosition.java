/*
 * Keeps an integer position, 1 by default, as a data-series condition. It has no setter, so only
 * readXML changes it, while writeXML, equals and toJSONObject expose it.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class AttrPosition extends DataSeriesCondition{

	private static final long serialVersionUID = -9143721712833342000L;

	public static final String XML_TAG = "AttrPosition";

	private int position = 1;

	public AttrPosition() {
	}

	public int getPosition() {
		return this.position;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()
				&& reader.getTagName().equals("Attr")) {
			// The attribute is read as a byte and widened to int, and a missing attribute gives 1.
			this.position = reader.getAttrAsByte("position",
					(byte) 1);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").
				attr("position", getPosition());
		// The first end closes the Attr tag and the second closes the AttrPosition tag.
		writer.end();
		writer.end();
	}

	public boolean equals(Object obj) {
		return obj instanceof AttrPosition
				&& ((AttrPosition) obj).position == this.position;
	}

	/**
	 * 返回js
	 *
	 * @return 返回js对象
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("position", this.position);
		return jo;
	}

	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return XML_TAG;
	}
}
