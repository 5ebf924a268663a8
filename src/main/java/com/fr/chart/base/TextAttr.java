/*
 * Holds chart text styling: an optional FRFont, a rotation and an alignment code. It writes and
 * reads XML, clones with its own copy of the font, and gives JSON either in full or as only the
 * fields that differ from ChartDefaultConfig defaults.
 */
package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;

/**
 * 字体属性
 */
public class TextAttr implements XMLable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -4216006140409740068L;

	public static final String XML_TAG = "TextAttr";

	/**
	 * May stay null; every method here checks it before use.
	 */
	private FRFont frFont = null;
	private int rotation = 0; //字符串的角度
	private int alignText = 0;

	public TextAttr() {

	}

	public TextAttr(FRFont frFont) {
		this.frFont = frFont;
	}

	public FRFont getFRFont(){
		return this.frFont;
	}

	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}

	public void setFRFontColor(Color color) {
		// Does nothing when no font is set, rather than creating one.
		if (frFont == null) {
			return;
		}
		frFont.setForeground(color);
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setAlignText(int alignText) {
		this.alignText = alignText;
	}

	public int getAlignText() {
		return alignText;
	}

	public boolean equals(Object textAttr){
		// Equal only when alignment, rotation and font all match; the font goes through
		// ComparatorUtils.equals.
		return textAttr instanceof TextAttr && ((TextAttr)textAttr).getAlignText() == this.getAlignText()
				&& ((TextAttr)textAttr).getRotation() == this.getRotation() && ComparatorUtils.equals(((TextAttr)textAttr).getFRFont(), this.getFRFont());
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Called for each child node: an FRFont tag replaces the font, and an Attr tag sets
		// rotation and alignText, both defaulting to 0 when absent.
		if (reader.isChildNode()) {
			if ("FRFont".equals(reader.getTagName())) {
				this.frFont = BaseXMLUtils.readFRFont(reader);
			} else if (reader.getTagName().equals("Attr")) {
				this.setRotation(reader.getAttrAsInt("rotation", 0));
				this.setAlignText(reader.getAttrAsInt("alignText", 0));
			}
		}

	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		writer.startTAG("Attr");
		// Rotation is left out when 0, since the reader's default restores it; alignText is always
		// written.
		if (this.getRotation() != 0){
			writer.attr("rotation", this.getRotation());
		}
		writer.attr("alignText", this.getAlignText());
		// The font is written inside the Attr element, so both end() calls are needed to close
		// Attr and then TextAttr.
		if (this.getFRFont() != null) {
			BaseXMLUtils.writeFRFont(writer, this.getFRFont());
		}
		writer.end();
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the fields shallowly; the font is cloned separately so changing the
		// copy's font leaves the original alone.
		TextAttr textAttr = (TextAttr)super.clone();
		if(frFont != null){
			textAttr.frFont = (FRFont)frFont.clone();
		}
		return textAttr;
	}

	@SuppressWarnings("unused")
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		if(frFont != null){
			jo.put("font", frFont.toJSONObject());
		}
		jo.put("alignText", alignText);
		jo.put("rotation", rotation);
		return jo;
	}

	public JSONObject changedAttrToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		// Only values that differ from the defaults map are emitted; if the map holds rotation 0
		// and this rotation is 90, only "rotation" is added. A null font is never emitted, and
		// when everything matches the object is empty.
		HashMap attrMap = ChartDefaultConfig.TEXT_ATTR_DEFAULT;
		if(!ComparatorUtils.equals(attrMap.get("alignText"), alignText)){
			jo.put("alignText", alignText);
		}

		if(!ComparatorUtils.equals(attrMap.get("rotation"), rotation)){
			jo.put("rotation", rotation);
		}

		if(frFont != null && !ComparatorUtils.equals(attrMap.get("font"), frFont)){
			jo.put("font", frFont.changedAttrToJSONObject());
		}
		return jo;
	}

}
