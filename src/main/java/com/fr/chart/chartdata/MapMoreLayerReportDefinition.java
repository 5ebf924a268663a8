/*
 * Report-side data definition for multi-layer maps, holding an ordered list of
 * MapSingleLayerReportDefinition layers. createChartData and executeData both build a MapChartData
 * flagged as layered and fill it through the inherited dealDefinition4Map from the first layer
 * only. If the list is empty, that first layer is created on the way. XML writing wraps the layers
 * in a MoreReportDef element. Reading accepts that form or a MoreTableNameValue form, in which
 * each SeriesDefinition becomes its own layer.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.calculate.SuperExecutor;
import com.fr.calculate.cell.BoxCEProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapMoreLayerReportDefinition extends ReportDataDefinition {
	private static final long serialVersionUID = 5391477577745806036L;
	public static final String XML_TAG = "MapMoreLayerReportDefinition";
	private List nameValueList = new ArrayList();	

	public MapMoreLayerReportDefinition() {
	}

	/**
	 * An index at or past the end inserts a new empty layer at that index; List.add(index, value)
	 * accepts only index equal to the size, so only the next free slot can be created this way.
	 */
	public MapSingleLayerReportDefinition getValueWithLayerIndex(int index) {
		if (index < nameValueList.size()) {
			return (MapSingleLayerReportDefinition) nameValueList.get(index);
		} else {
			MapSingleLayerReportDefinition value = new MapSingleLayerReportDefinition();
			nameValueList.add(index, value);
			return value;
		}
	}

	public MapSingleLayerReportDefinition getValueWithLayerIndex4Eng(int index) {
		return getValueWithLayerIndex(index);
	}

	public MapSingleLayerReportDefinition[] getNameValues() {
		return (MapSingleLayerReportDefinition[]) nameValueList.toArray(new MapSingleLayerReportDefinition[nameValueList.size()]);
	}

	public void addNameValue(MapSingleLayerReportDefinition value) {
		nameValueList.add(value);
	}

	public void clearNameValues() {
		nameValueList.clear();
	}

	/**
	 * 返回ArrayList对象的序列.
	 * @return 返回系列数据定义的列表序列的引用
	 */
	public ArrayList getSeriesDefinitionList() {
		// Only the first layer's series are reported, and as that layer's own list, so edits
		// through the result change the layer.
		if (nameValueList.isEmpty()) {
			return new ArrayList();
		} else {
			MapSingleLayerReportDefinition msd =(MapSingleLayerReportDefinition)nameValueList.get(0);
			return msd.getSeriesDefinitionList();
		}
	}

	public ChartData createChartData(Calculator calc) {		
		MapChartData data = getMapDataObject();
		data.setHasLayerTo(true);
		// With no layers, this call first inserts an empty layer, so building chart data can
		// change nameValueList.
		MapSingleLayerReportDefinition msrd = getValueWithLayerIndex4Eng(0);
		dealDefinition4Map(msrd, data, calc);
		return data;
	}

	private MapChartData getMapDataObject() {
		return new MapChartData();
	}

	public boolean equals(Object obj) {
		if (obj instanceof MapMoreLayerReportDefinition) {
			MapMoreLayerReportDefinition rd = (MapMoreLayerReportDefinition) obj;
			// Layers are compared in order, then the inherited state.
			return ComparatorUtils.equals(rd.nameValueList, this.nameValueList)
					&& super.equals(obj);
		}

		return false;
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The MoreReportDef wrapper appears only when there are layers, so an empty definition
		// writes just its inherited content.
		if (nameValueList != null && !nameValueList.isEmpty()) {
			writer.startTAG("MoreReportDef");
			for (int i = 0; i < nameValueList.size(); i++) {
				((MapSingleLayerReportDefinition)nameValueList.get(i)).writeXML(writer);
			}
			writer.end();
		}
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("MoreReportDef", tagName)){
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("MapSingleLayerReportDefinition", reader.getTagName())) {
							Object rd = reader.readXMLObject(new MapSingleLayerReportDefinition());
							addNameValue((MapSingleLayerReportDefinition) rd);
						}
					}
				});
			} else if (ComparatorUtils.equals("MoreTableNameValue", tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (ComparatorUtils.equals("SeriesDefinition", reader.getTagName())) {						
							SeriesDefinition sd = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
							MapSingleLayerReportDefinition msrd = new MapSingleLayerReportDefinition();
							msrd.setCategoryName(sd.getSeriesName());
							sd.setSeriesName(Inter.getLocText("Fine-Engine_Chart_Use_Value"));
							msrd.addTitleValue(sd);
							addNameValue(msrd);						
						}
					}
				});					
			}
			com4MoreReport();
		}
	}
	
	/**
	 * Builds one merged layer. The category name comes from the last layer, and series are
	 * gathered from all layers in order. A series whose name was already seen is kept only if its
	 * value differs from the first value recorded for that name. For example, (sales, A) followed
	 * by (sales, A) and (sales, B) yields (sales, A) and (sales, B). Returns null when there are
	 * no layers.
	 */
	private MapSingleLayerReportDefinition com4MoreReport() {
		MapSingleLayerReportDefinition[] msrds = getNameValues();
		if (msrds.length == 0) {
			return null;
		}
		MapSingleLayerReportDefinition msrd = new MapSingleLayerReportDefinition();
		//地区名取最后一层的
		msrd.setCategoryName(msrds[msrds.length - 1].getCategoryName());

		Map checkedDate = new HashMap();
		for (int i = 0; i < msrds.length; i++) {
			MapSingleLayerReportDefinition r = msrds[i];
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
		return msrd;
	}
	
	/**
	 * Same path as createChartData: only layer 0 feeds the data, and it is created if missing.
	 */
	public ChartData executeData(SuperExecutor superExt,BoxCEProvider provider,Calculator calc, CalculatorKey calkey) {
		MapChartData data = getMapDataObject();
		data.setHasLayerTo(true);
		MapSingleLayerReportDefinition msrd = getValueWithLayerIndex4Eng(0);
		dealDefinition4Map(msrd, data, calc);		
		return data;
	}	
}
