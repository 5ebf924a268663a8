/*
 * Collects optional text attributes, a value format and a percent format for a series as a
 * data-series condition. readXML fills the three fields from one nested block, writeXML writes
 * back only the fields that are set, and toJSONObject converts the formats through
 * ChartBaseUtils.format2JS. clone replaces each set field on the copy with a clone of it.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

public class AttrStyle extends DataSeriesCondition{

	private static final long serialVersionUID = 5328560572564949184L;

	public static final String XML_TAG = "AttrStyle";

	/**
	 * Any of the three fields may stay null, and every output method skips a null field.
	 */
	private TextAttr textAttr = null;
	private Format format = null;
	private Format percentFormat = null;

	public TextAttr getTextAttr(){
		return textAttr;
	}

	public Format getFormat(){
		return format;
	}

	public Format getPercentFormat(){
		return percentFormat;
	}

	public void readXML(XMLableReader reader) {
		// Expects a child tag named AttrStyle, nested inside the element being read, and scans
		// that tag's children.
		if (reader.isChildNode()
				&& reader.getTagName().equals(XML_TAG)) {

			reader.readXMLObject(new XMLReadable() {
				public void readXML(XMLableReader reader) {
					String tagName = reader.getTagName();
					if ("TextAttr".equals(tagName)) {
						textAttr = (TextAttr)reader.readXMLObject(new TextAttr());
					} else if ("Format".equals(tagName)) {
						format = BaseXMLUtils.readFormat(reader);
					} else if ("PercentFormat".equals(tagName)) {
						// The percent format sits inside its own PercentFormat tag, matching
						// writeXML. It is read from the Format child within that tag, so the outer
						// Format branch cannot overwrite the main format with it.
						reader.readXMLObject(new XMLReadable() {
							public void readXML(XMLableReader reader) {
								if (reader.isChildNode() && "Format".equals(reader.getTagName())) {
									percentFormat = BaseXMLUtils.readFormat(reader);
								}
							}
						});
					}
				}
			});
		}
	}


	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if(textAttr != null){
			textAttr.writeXML(writer);
		}
		if(format != null){
			BaseXMLUtils.writeFormat(writer, format);
		}
		if (percentFormat != null){
			writer.startTAG("PercentFormat");
			BaseXMLUtils.writeFormat(writer, percentFormat);
			writer.end();
		}
		writer.end();
	}

	/**
	 * Each non-null field on the copy is replaced by a clone of itself, and null fields stay null.
	 */
	public Object clone() throws CloneNotSupportedException {
		AttrStyle cs = (AttrStyle) super.clone();

		if(this.format != null){
			cs.format = (Format)this.format.clone();
		}

		if(this.textAttr != null){
			cs.textAttr = (TextAttr)this.textAttr.clone();
		}

		if(this.percentFormat != null){
			cs.percentFormat = (Format)this.percentFormat.clone();
		}

		return cs;
	}

	public boolean equals(Object obj) {
		return obj instanceof AttrStyle
				&& ComparatorUtils.equals(((AttrStyle) obj).format, this.format)
				&& ComparatorUtils.equals(((AttrStyle) obj).textAttr, this.textAttr)
				&& ComparatorUtils.equals(((AttrStyle) obj).percentFormat, this.percentFormat);
	}

	/**
	 * 返回js
	 *
	 * @return 返回js对象
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = new JSONObject();
		if(format != null){
			jo.put("format", ChartBaseUtils.format2JS(format, repo));
		}

		if (textAttr != null){
			jo.put("textAttr", textAttr.toJSONObject());
		}

		if (percentFormat != null){
			jo.put("percentFormat", ChartBaseUtils.format2JS(percentFormat, repo));
		}
		return jo;
	}
	/**
	 * 获得attr type，处理chart的时候可能需要
	 */
	public String getConditionType() {
		return "AttrStyle";
	}
}
