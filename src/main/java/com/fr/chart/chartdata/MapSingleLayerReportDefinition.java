/*
 * Report-side definition of a single map layer: an ordered list of SeriesDefinition title values
 * plus the inherited category name. createChartData and executeData both hand this definition to
 * the inherited dealDefinition4Map to fill a new MapChartData, and neither sets the layered flag.
 * XML stores each series in its own DefinitionList element. Reading also accepts a lone
 * SeriesDefinition, whose name becomes the category name.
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

public class MapSingleLayerReportDefinition extends ReportDataDefinition {
	private static final long serialVersionUID = 3472666877272036900L;
	public static final String XML_TAG = "MapSingleLayerReportDefinition";
	private ArrayList list = new ArrayList();

	public MapSingleLayerReportDefinition() {
	}

	public void addTitleValue(SeriesDefinition titleValue) {
		list.add(titleValue);
	}

	public void clearTitleValue() {
		this.list.clear();
	}

	public int getTitleValueSize() {
		return this.list.size();
	}

	public ChartData createChartData(Calculator calc) {
		MapChartData data = getMapDataObject();
		dealDefinition4Map(this, data, calc);		
		return data;
	}
	
	private MapChartData getMapDataObject() {
		return new MapChartData();
	}	

	/**
	 * Out-of-range indices give null rather than throwing; the merge loops in the multi-layer
	 * definitions stay within getTitleValueSize and so never receive null.
	 */
	public SeriesDefinition getTitleValueWithIndex(int index) {
		if (index < 0 || index >= list.size()) {
			return null;
		}
		return (SeriesDefinition) list.get(index);
	}

	/**
	 * 返回ArrayList对象的序列.
	 * @return 返回系列数据定义的列表序列的引用
	 */
	public ArrayList getSeriesDefinitionList() {
		// Returns the live list, so callers that modify it change this definition.
		return this.list;
	}

	public boolean equals(Object obj) {
		if (obj instanceof MapSingleLayerReportDefinition) {
			MapSingleLayerReportDefinition rd = (MapSingleLayerReportDefinition) obj;

			// Series are compared in order, then the inherited state.
			return ComparatorUtils.equals(rd.list, this.list)
						&& super.equals(obj);
		}

		return false;
	}

	public void writeXML(XMLPrintWriter xmlw) {
		xmlw.startTAG(XML_TAG);
		super.writeXML(xmlw);
		int count = list.size();
		if (count > 0) {
			// Each series gets its own DefinitionList element, so N series write N sibling
			// elements, and readXML adds one series per element.
			for (int i = 0; i < count; i++) {
				xmlw.startTAG("DefinitionList");
				SeriesDefinition definition = (SeriesDefinition) list.get(i);
				definition.writeXML(xmlw);
				xmlw.end();
			}
		}
		xmlw.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("DefinitionList", tagName))	{
				reader.readXMLObject(new XMLReadable() {					
					// Every child inside DefinitionList is read as a SeriesDefinition; its tag is
					// not checked.
					public void readXML(XMLableReader reader) {
						SeriesDefinition definition = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
						MapSingleLayerReportDefinition.this.addTitleValue(definition);
					}
				});
			} else if ("SeriesDefinition".equals(tagName)) {
				//读取单个系列定义的格式
				reader.readXMLObject(new XMLReadable() {					
					// In the single-series form, the series name moves to the category name and
					// the series is renamed to the localized text for Fine-Engine_Chart_Use_Value.
					public void readXML(XMLableReader reader) {
						SeriesDefinition sd = (SeriesDefinition) reader.readXMLObject(new SeriesDefinition());
						MapSingleLayerReportDefinition.this.setCategoryName(sd.getSeriesName());
						sd.setSeriesName(Inter.getLocText("Fine-Engine_Chart_Use_Value"));
						MapSingleLayerReportDefinition.this.addTitleValue(sd);
					}
				});
			}
		}
	}
	
	public ChartData executeData(SuperExecutor superExt,BoxCEProvider provider,Calculator calc, CalculatorKey calckey) {
		MapChartData data = getMapDataObject();
		dealDefinition4Map(this, data, calc);		
		return data;
	}	
}
