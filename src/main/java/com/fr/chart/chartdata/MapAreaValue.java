/*
 * Holds the ordered title values of one map area and answers reads with defaults rather than
 * errors: an empty list gives 0 or an empty string, and out-of-range indices are clamped, answered
 * with 0 or filled in. Values arrive through the one-argument constructor, addTitleValue, or
 * getTitleValue, which appends a fresh MapTitleValue when asked for a missing index. Both JSON
 * methods write every entry under "titleValues", casting each entry to MapTitleValue.
 */
package com.fr.chart.chartdata;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MapAreaValue implements BaseMapAreaValue {
	private List titleValues = new ArrayList();	
	
	public MapAreaValue() {
	}

	public MapAreaValue(BaseMapTitleValue val) {
		titleValues.add(val);
	}

	/**
	 * True when the list is empty or every entry has an empty title; the first non-empty title
	 * ends the scan early.
	 */
	public boolean isTitleValueNull(){
		if (titleValues.size() <= 0){
			return true;
		}
		int len = titleValues.size();
		boolean isDataNull = true;
		for (int i=0; i<len; i++){
			if(StringUtils.isNotEmpty(((BaseMapTitleValue)titleValues.get(i)).getTitle())){
				isDataNull = false;
				break;
			}
		}
		return isDataNull;				
	}
	
	//first title value
	public double getFirstTitleValue(){
		if (titleValues.size() <= 0) {
			return 0;
		} else {
			return ((BaseMapTitleValue) titleValues.get(0)).getValue();
		}
	}
	
	//first string value
	public String getFirstStringValue(){
		if (titleValues.size() <= 0) {
			return "";
		} else {
			return ((BaseMapTitleValue) titleValues.get(0)).getStringValue();
		}		
	}
	
	/**
	 * A negative index is treated as 0. An index past the end returns 0, so index 5 on a
	 * three-entry list gives 0 rather than throwing.
	 */
	public double getTitleValueByIndex(int index) {
		if (index < 0) {
			index = 0;
		}	
		if (titleValues.size() > 0 && index < titleValues.size()){
			return ((BaseMapTitleValue) titleValues.get(index)).getValue();
		} else {
			return 0;
		}		
	}
	
	/**
	 * The running maximum starts at 0, so it never goes below 0 even when every remaining value is
	 * negative; values 3, 9, 4 with index 1 skipped give 4.
	 */
	public double getMaxValueExcept(int index){
		double max = 0;
		for (int j = 0, datalen = titleValueSize(); j < datalen; j++) {
			if (j == index) {
				continue;
			}	
			max = Math.max(max, getTitleValue(j).getValue());
		}	
		return max;
	}

	public void clearTitleValues(){
		titleValues.clear();
	}

	public void addTitleValue(BaseMapTitleValue val){
		titleValues.add(val);
	}
	
	/**
	 * An out-of-range index does not fail: a new MapTitleValue is appended and returned, so the
	 * list grows by one and later size checks count it.
	 */
	public MapTitleValue getTitleValue(int index){
		if (index < 0 || index >= titleValues.size()) {
			MapTitleValue val = new MapTitleValue();			
			addTitleValue(val);
			return val;
		}
		return (MapTitleValue) titleValues.get(index);
	}
	
	public int titleValueSize() {
		return titleValues.size();
	}
	
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray valueArray = new JSONArray();
		for (int j = 0, len = titleValues.size(); j < len; j++) {
			valueArray.put(((MapTitleValue) titleValues.get(j)).toJSONObject());
		}	
		jo.put("titleValues", valueArray);
		
		return jo;
	}

	public JSONObject toStringValueJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		JSONArray valueArray = new JSONArray();
		for (int j = 0, len = titleValues.size(); j < len; j++) {
			valueArray.put(((MapTitleValue) titleValues.get(j)).toStringValueJSONObject());
		}	
		jo.put("titleValues", valueArray);
		
		return jo;
	}
	
}
