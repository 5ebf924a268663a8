/*
 * One map area: an area name plus a title-to-value table, written as XML under
 * "MapSeriesDefinition" and cloneable. readXML handles an AreaName child that wraps an "O" object,
 * and a TitleAndValueMap child whose SingleMap entries carry the key in a "name" attribute and the
 * value in an "O" object. Keys are written through Utils.objectToString and read back from the
 * attribute, so after a round trip they are strings.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Iterator;

public class MapSingleDefinition implements XMLable{
	private final static String XML_TAG = "MapSeriesDefinition";
	private Object areaName;
	/**
	 * A HashMap, so entries are written in hash order rather than insertion order.
	 */
	private HashMap titleAndValues = new HashMap();
	
	public MapSingleDefinition() {
	}
	
	public void setAreaName(Object areaName) {
		this.areaName = areaName;
	}

	public Object getAreaName() {
		return this.areaName;
	}
	
	public void put(Object key, Object value){
		this.titleAndValues.put(key, value);
	}
	
	public void clearTitleValue(){
		titleAndValues.clear();
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals(tagName, "AreaName")) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && "O".equals(reader.getTagName())) {
							MapSingleDefinition.this.areaName = GeneralXMLTools.readObject(reader);
						}
					}
				});				
			} else if (ComparatorUtils.equals("TitleAndValueMap", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && ComparatorUtils.equals("SingleMap", reader.getTagName())) {
							// A missing name attribute falls back to the literal "name", so such
							// entries all land on one key and each overwrites the last.
							final String name = reader.getAttrAsString("name", "name");
							reader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode() && "O".equals(reader.getTagName())) {
										Object value = GeneralXMLTools.readObject(reader);
										titleAndValues.put(name, value);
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
		if (this.areaName != null) {
			writer.startTAG("AreaName");
			GeneralXMLTools.writeObject(writer, this.areaName);
			writer.end();
		}
		// The field is set at construction and replaced only by a clone, so TitleAndValueMap is
		// always written, even when empty.
		if (this.titleAndValues != null) {
			writer.startTAG("TitleAndValueMap");
			for (Iterator it = this.titleAndValues.keySet().iterator(); it.hasNext();) {
				writer.startTAG("SingleMap");
				Object name = it.next();
				writer.attr("name", Utils.objectToString(name));
				GeneralXMLTools.writeObject(writer, this.titleAndValues.get(name));
				writer.end();
			}
			writer.end();
		}
		writer.end();
	}	
	
	/**
	 * The map copy is shallow, so keys and values are shared with the original; only areaName is
	 * deep-copied, through BaseUtils.cloneObject.
	 */
	public Object clone() throws CloneNotSupportedException {
		MapSingleDefinition msdd = (MapSingleDefinition) super.clone();
		msdd.titleAndValues = (HashMap) this.titleAndValues.clone();
		if (this.areaName != null) {
			msdd.areaName = BaseUtils.cloneObject(this.areaName);
		}
		return msdd;
	}
}
