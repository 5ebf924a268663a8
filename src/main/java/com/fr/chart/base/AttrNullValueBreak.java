/*
 * Holds whether a series line breaks at null values, true by default, as a data-series condition.
 * The flag is written to and read from an Attr tag and exported as isNullValueBreak JSON.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class AttrNullValueBreak extends DataSeriesCondition {

	public static final String XML_TAG = "AttrNullValueBreak";

	private boolean isNullValueBreak = true;

	/**
	 * 默认构造函数
	 */
	public AttrNullValueBreak() {

	}

	/**
	 * 构造函数
	 */
	public AttrNullValueBreak(boolean nullValueBreak) {
		// Lets a caller copy an existing flag, as AttrLineSeries.addNormalAttrConditions does.
		isNullValueBreak = nullValueBreak;
	}

	/**
	 * 设定是否空值断点
	 * @param nullValueBreak 空值断点
	 */
	public void setNullValueBreak(boolean nullValueBreak) {
		isNullValueBreak = nullValueBreak;
	}

	/**
	 * 线断的时候是否出现空值断点
	 * @return 返回是否空值断点
	 */
	public boolean isNullValueBreak() {
		return isNullValueBreak;
	}

	/**
	 * 读取xml
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && reader.getTagName().equals("Attr")) {
			// A missing attribute restores true rather than keeping the current value, so an Attr
			// tag without it turns a false flag back on.
			setNullValueBreak(reader.getAttrAsBoolean("isNullValueBreak", true));
		}
	}

	/**
	 * 输出xml
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr").attr("isNullValueBreak", isNullValueBreak).end();
		writer.end();
	}


	/**
	 * 判等
	 */
	public boolean equals(Object obj) {
		return obj instanceof AttrNullValueBreak
			&& ((AttrNullValueBreak) obj).isNullValueBreak == this.isNullValueBreak;
	}

	/**
	* 返回js
	* @return 返回js对象
	*/
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = new JSONObject();
		 jo.put("isNullValueBreak", this.isNullValueBreak);
		 return jo;
	}

	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return XML_TAG;
	}
}
