/*
 * Table-data definition for multi-layer maps, holding an ordered list of
 * MapSingleLayerTableDefinition layers. createChartData lets each non-null layer write into one
 * shared MapChartData through createMapDataWithLayerIndex, then flags that data as layered.
 * createDataConfig nests each layer's config under "layers". XML uses a MoreMapSingle wrapper or a
 * MoreTableNameValue form. After a child node is read, com4MoreIndex collapses two or more layers
 * into a single merged layer.
 */
package com.fr.chart.chartdata;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMoreLayerTableDefinition extends TableDataDefinition {
	private static final long serialVersionUID = 3389355131090619354L;
	public static final String XML_TAG = "MapMoreLayerTableDefinition";
	private List nameValueList = new ArrayList();
	
	public MapMoreLayerTableDefinition() {
		super();
	}

	public ChartData createChartData(DataModel dataModel, DataProcessor dataProcessor) {		
		MapChartData data = new MapChartData();
		data.clearAllMap();
		// Layers are visited in list order and null entries are skipped; no layers gives an empty
		// data object that is still flagged as layered.
		for (int i = 0; i < this.nameValueList.size(); i++) {
			MapSingleLayerTableDefinition msrd = (MapSingleLayerTableDefinition) nameValueList.get(i);
			if (msrd == null) {
				continue;
			}
			msrd.createMapDataWithLayerIndex(data, dataModel);
		}
		data.setHasLayerTo(true);
		return data;
	}

	public JSONObject createDataConfig() throws JSONException {
		JSONObject jo = super.createDataConfig();
		// nameValueList is set at construction and only cleared, never replaced, so "layers" is
		// always written, as an empty array when there are no layers.
		if (nameValueList != null) {
			JSONArray valueArray = new JSONArray();
			for (int i = 0, len = nameValueList.size(); i < len; i++) {
				valueArray.put(((MapSingleLayerTableDefinition) nameValueList.get(i)).createDataConfig());
			}
			jo.put("layers", valueArray);
		}
		return jo;
	}
	
	public String getDataDefinitionType() {
		return "MapMoreLayerDefinition";
	}

	public void clearNameValues(){
		this.nameValueList.clear();
	}	
	
	public MapSingleLayerTableDefinition[] getNameValues() {
		return (MapSingleLayerTableDefinition[]) nameValueList.toArray(new MapSingleLayerTableDefinition[nameValueList.size()]);
	}
	
	public void addNameValue(MapSingleLayerTableDefinition value) {
		nameValueList.add(value);
	}
	
	public int size(){
		return nameValueList.size();
	}

	/**
	 * 返回ArrayList对象的序列.
	 * @return 返回系列数据定义的列表序列的引用
	 */
	public ArrayList getSeriesDefinitionList() {
		// Only the first layer's series list is consulted; with no layers a new empty list is
		// returned.
		if (nameValueList.isEmpty()) {
			return new ArrayList();
		} else {
			MapSingleLayerTableDefinition msd = (MapSingleLayerTableDefinition) this.nameValueList.get(0);
			return msd.getSeriesDefinitionList();
		}
	}	
	
	public boolean equals(Object obj) {
		if (obj instanceof MapMoreLayerTableDefinition) {
			// Layers are compared in order, then the inherited state.
			return ComparatorUtils.equals(this.nameValueList, ((MapMoreLayerTableDefinition) obj).nameValueList)
						&& super.equals(obj);
		}

		return false;
    	}
    	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The MoreMapSingle wrapper is written only when layers exist.
		if (nameValueList != null && !nameValueList.isEmpty()) {
			writer.startTAG("MoreMapSingle");
			for (int i = 0; i < nameValueList.size(); i++) {
				((MapSingleLayerTableDefinition) nameValueList.get(i)).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("MoreMapSingle", tagName)) {	
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("MapSingleLayerTableDefinition", reader.getTagName())) {
							Object dd = reader.readXMLObject(new MapSingleLayerTableDefinition());
							addNameValue((MapSingleLayerTableDefinition) dd);
						}
					}
				});
			} else if (ComparatorUtils.equals("MoreTableNameValue", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("SeriesDefinition", reader.getTagName())) {						
							SeriesDefinition sd = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
							MapSingleLayerTableDefinition msrd = new MapSingleLayerTableDefinition();
							// Legacy entries with a null series name are skipped. Otherwise the
							// name becomes the layer's area name as a string, and the series is
							// renamed to the localized text for Fine-Engine_Chart_Use_Value.
							if (sd.getSeriesName() != null) {
								msrd.setAreaName(Utils.objectToString(sd.getSeriesName()));
								sd.setSeriesName(Inter.getLocText("Fine-Engine_Chart_Use_Value"));
								msrd.addTitleValue(sd);
								addNameValue(msrd);
							}
						}
					}
				});					
			}
			// Runs after each child node is read. Because the merge leaves only one layer, a later
			// call finds at most one layer and returns without change.
			this.com4MoreIndex();
		}
	}
	
	/**
	 * Does nothing with zero or one layer. Otherwise it replaces the whole list with one merged
	 * layer, whose area name comes from the last layer. Series are taken from all layers in order,
	 * and a repeated series name is kept only when its value differs from the first value seen for
	 * that name. Three layers holding (sales, A), (sales, A) and (sales, B) leave one layer with
	 * (sales, A) and (sales, B).
	 */
	private void com4MoreIndex(){
		MapSingleLayerTableDefinition[] msrds = getNameValues();
		if (msrds.length <= 1) {
			return;
		}
		MapSingleLayerTableDefinition msrd = new MapSingleLayerTableDefinition();
		//地区名取最后一层的
		msrd.setAreaName(msrds[msrds.length - 1].getAreaName());

		Map checkedDate = new HashMap();
		for (int i = 0; i < msrds.length; i++) {
			MapSingleLayerTableDefinition r = msrds[i];
			int len = r.getTitleValueSize();
			for (int j = 0; j < len; j++) {
				SeriesDefinition def = r.getTitleValueWithIndex(j);
				if (checkedDate.containsKey(def.getSeriesName())) {
					Object value = checkedDate.get(def.getSeriesName());
					if (!ComparatorUtils.equals(value, def.getValue())) {
						msrd.addTitleValue(def);
					}
				} else {
					checkedDate.put(def.getSeriesName(), def.getValue());
					msrd.addTitleValue(def);
				}				
			}
		}
		this.clearNameValues();
		this.addNameValue(msrd);
	}
}
