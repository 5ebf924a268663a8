/*
 * Keeps an ordered list of ConditionTrendLine entries as one data-series condition, with
 * list-style methods to add, read, count and clear them. XML nests the entries inside a
 * TrendLineList tag. toJSONObject exports every entry, toVanJSONObject exports only the first, and
 * clone copies each entry.
 */
package com.fr.chart.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

public class AttrTrendLine extends DataSeriesCondition {
	public static final String XML_TAG = "AttrTrendLine";
	private static final long serialVersionUID = -1951481120278096312L;
	/**
	 * Only ConditionTrendLine objects enter through add and readXML, which get relies on when it
	 * casts.
	 */
	private List trendLineList = new ArrayList();

	/**
	 * 默认构造函数
	 */
	public AttrTrendLine() {

	}

	/**
	 * 清空内容
	 */
	public void clear() {
		trendLineList.clear();
	}

	/**
	 * 加入回归分析线
	 */
	public void add(ConditionTrendLine m) {
		trendLineList.add(m);
	}

	/**
	 * 趋势线个数
	 * @return 返回趋势线个数
	 */
	public int size() {
		return trendLineList.size();
	}

	/**
	 * 是否为空
	 * @return 是否为空
	 */
	public boolean isEmpty() {
		return trendLineList == null ? true : trendLineList.isEmpty();
	}

	/**
	 * 获得第几个
	 * @param index 第几个
	 * @return 第几个的判断对象
	 */
	public ConditionTrendLine get(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size()-1, as ArrayList.get
		// does.
		return (ConditionTrendLine) trendLineList.get(index);
	}

	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return XML_TAG;
	}

	/**
	 * 返回js
	 *
	 * @return 返回js对象
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
	    JSONObject jo = new JSONObject();
		if (trendLineList != null && trendLineList.size() > 0) {
			List jsArray = new ArrayList();
			for (int i = 0; i < trendLineList.size(); i++) {
				jsArray.add(((ConditionTrendLine) trendLineList.get(i)).toJSONObject(repo));
			}

			// Entries are converted in list order and stored as an array, and an empty list leaves
			// the trendLineList key out entirely.
			jo.put("trendLineList", jsArray.toArray());
		}
		return jo;
	}

	@Override
	public JSONObject toVanJSONObject(Repository repo) throws JSONException {
		// With two entries, only the one at index 0 is exported; with none, the shared
		// JSONObject.EMPTY is returned.
		if (trendLineList != null && trendLineList.size() > 0){
			return ((ConditionTrendLine) trendLineList.get(0)).toVanJSONObject(repo);
		}
		return JSONObject.EMPTY;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Both tag names are accepted and read the same way.
			if (tagName.equals("AttrTrendLine") || tagName.equals("AttrTrendLineNew")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("TrendLineList")) {
							// Clearing first makes a read replace the current entries instead of
							// appending to them.
							AttrTrendLine.this.clear();
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.getTagName().equals("ConditionTrendLine")) {
										AttrTrendLine.this.add((ConditionTrendLine) reader
												.readXMLObject(new ConditionTrendLine()));
									}
								}
							});
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (trendLineList != null && this.size() > 0) {
			writer.startTAG("TrendLineList");
			for (int i = 0; i < this.size(); i++) {
				this.get(i).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	/**
	 * 克隆时需要做深克隆
	 */
	public Object clone() throws CloneNotSupportedException {
		// A new list of cloned entries replaces the one taken from super.clone, so adding to or
		// clearing the copy does not touch this object's list.
		AttrTrendLine cts = (AttrTrendLine) super.clone();
		if (trendLineList != null) {
			List tempList = new ArrayList();
			for (int i = 0; i < size(); i++) {
				tempList.add(get(i).clone());
			}
			cts.trendLineList = tempList;
		}
		return cts;
	}
}
