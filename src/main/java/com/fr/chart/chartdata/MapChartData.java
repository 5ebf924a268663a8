/*
 * Map chart data kept as a key-to-value table of area entries, filled with addMapData and read
 * back through getMapData or by iterating the keys. The discard, present and huge-data hooks do
 * nothing for maps. The category label count is the number of stored keys.
 */
package com.fr.chart.chartdata;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.HashMap;
import java.util.Iterator;

public class MapChartData extends TopChartData implements ChartData {
	private HashMap dataLayers = new HashMap();
	private boolean hasLayerTo = false;

	public MapChartData() {
	}
	
	public void addMapData(Object key, Object val) {
		dataLayers.put(key, val);
	}
	
	/**
	 * A missing key yields a new empty MapAreaValue that is not stored, so writes to it are lost.
	 */
	public Object getMapData(Object key){
		if (dataLayers.containsKey(key)) {
			return dataLayers.get(key);
		}
		return new MapAreaValue();
	}
	
	/**
	 * Appends only when the key already exists, and otherwise drops the value silently; the stored
	 * value must be a MapAreaValue for the cast to succeed.
	 */
	public void addTitleValue(Object key, MapTitleValue val){
		if (dataLayers.containsKey(key)) {
			((MapAreaValue)getMapData(key)).addTitleValue(val);
		}
	}
	
	public Iterator iterator(){
		return dataLayers.keySet().iterator();
	}
	
	public void clearAllMap(){
		dataLayers.clear();
	}
	
	public void dealDiscard(int categoryNumIndex, int seriesNumIndex, boolean aggregateOtherCategory, 
								boolean aggregateOtherSeries, boolean discardNullCategory, boolean discardNullSeries) {
		//地图不丢弃
	}
	
	public void dealPresent(Present present, Present mainDimPresent, Calculator calc) {
		//地图不压缩
	}	

	public void dealHugeData() {
		//地图没有海量数据
	}	
	
	public int getCategoryLabelCount() {
		return this.dataLayers.size();
	}

	public Object getCategoryOriginalLabel(int i) {
		return "";
	}

	public boolean isHasLayerTo() {
		return hasLayerTo;
	}

	public void setHasLayerTo(boolean hasLayerTo) {
		this.hasLayerTo = hasLayerTo;
	}
}
