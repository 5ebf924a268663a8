/*
 * Describes a category axis that can also act as a date axis, and turns it into a DateAxisGlyph or
 * CategoryAxisGlyph for given chart data. The glyph receives the category labels and a min/max
 * range. For NormalChartData it also receives second- and third-level labels. In date mode, when
 * every non-null label parses as a date, the range runs from the earliest to the latest date
 * value; otherwise it runs from 0 to the label count. XML reading accepts several date tags and
 * collects time-switch entries, and clone gives the copy its own time-switch list.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TimeSwitchAttr;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryAxisGlyph;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;

/**
 * CategoryAxis 分类轴
 */
public class CategoryAxis extends Axis{

	private static final long serialVersionUID = 1L;
	public static final String XML_TAG="CategoryAxis";

	/**
	 * Main and second date unit types, both defaulting to 1, handed to the glyph on every build.
	 */
	private int mainType = 1;
	private int secondType = 1;
	private boolean isDate;
	
	/**
	 * Time-switch entries filled from singleTimeSwitch XML children and written back under
	 * timeSwitchMap; the glyph receives them only in date mode.
	 */
	private ArrayList<TimeSwitchAttr> timeSwitchMap = new ArrayList<TimeSwitchAttr>();

	public CategoryAxis(){
		// Default position 3, not in date mode.
		this(3);
	}

	public CategoryAxis(int position){
		this(position, false);
	}
	
	public CategoryAxis(int position, boolean isDate) {
		super();
		this.position = position;
		this.isDate = isDate;
		//主网格线默认无样式
		setMainGridStyle(0);
		// Light grey main grid colour, kept even though the main grid style is off by default.
		setMainGridColor(new Color(192, 192, 192));
	}

	/**
	 * 创建轴线
	 * @param data			数据
	 * @return  返回轴线
	 */
	public AxisGlyph createAxisGlyph(ChartData data) {
		
		// Date mode picks the date glyph subtype; both get the same label and range setup below.
		CategoryAxisGlyph axisGlyph = (isDate == true) ? 
				new DateAxisGlyph() : new CategoryAxisGlyph();
		 
		this.initAxisGlyph(axisGlyph, data);
		
		double[] dateRange = getDateRange(data);
		axisGlyph.initMinMaxValue(dateRange[0], dateRange[1]);
		
		if (data instanceof NormalChartData) {
			NormalChartData chartData = (NormalChartData)data;
			Object[] secondCates = chartData.getSecondCates();
			Object[] thirdCates = chartData.getThirdCates();
			int secondCount = (secondCates == null ? 0 : secondCates.length);
			int thirdCount = (thirdCates == null ? 0 : thirdCates.length);
			
			// Any second- or third-level labels turn zoom off on the glyph.
			if (secondCount > 0 || thirdCount > 0) {
				axisGlyph.setZoom(false);
			}
			
			if(thirdCount > 0){
				// With a third level, the second-level labels repeat once per third-level label.
				// For example, 2 second and 3 third labels give 6 second labels cycling through
				// index i % 2.
				secondCount = thirdCount * secondCount;
			}
			
			for (int i = 0; i < secondCount; i++) {
				axisGlyph.addSecondLabel(secondCates[i % secondCates.length]);
			}
			
			for(int i = 0; i < thirdCount; i++){
				axisGlyph.addThirdLabel(thirdCates[i]);
			}
			
		}
		
		return axisGlyph;
	}
	
	/**
	 * 初始化轴线实体
	 *
	 */
	public void initAxisGlyph(CategoryAxisGlyph axisGlyph, ChartData data) {
		
		super.initAxisGlyph(axisGlyph);
	
		for (int i = 0, size = data.getCategoryLabelCount(); i < size; i++) {
			// A null label becomes an empty string, so the glyph always holds one label per
			// category.
			axisGlyph.addCategoryLabel((data.getCategoryPresentLabel(i)==null)?
					"": data.getCategoryPresentLabel(i));
		}
		axisGlyph.setMainType(getMainType());
		axisGlyph.setSecondType(getSecondType());
		if(isDate()) {
			axisGlyph.setTimeSwitchMap(timeSwitchMap);
		}
	}
	
	/**
	 * Returns true for empty data or all-null labels, since only non-null labels are tested.
	 */
	private boolean checkIsCouldChangeDate(ChartData data) {
		for (int i = 0, size = data.getCategoryLabelCount(); i < size; i++) {
			if(data.getCategoryPresentLabel(i) != null) {
				Date date = DateUtils.object2Date(data.getCategoryPresentLabel(i), true);
				if(date == null) {
					return false;//只要有一个不是日期, 直接返回false
				}
			}
		}
		return true;
	}

	private double[] getDateRange(ChartData data){
		if(isDate && checkIsCouldChangeDate(data)){
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;
			for (int i = 0, size = data.getCategoryLabelCount(); i < size; i++) {
				if(data.getCategoryPresentLabel(i) != null) {
					Date date = DateUtils.object2Date(data.getCategoryPresentLabel(i), true);
					if(date != null) {
						// Each parsed date becomes a numeric axis value, and the smallest and
						// largest are kept.
						double currentLong = ChartBaseUtils.date2Int(date, 6);
						if(currentLong < min){
							min = currentLong;
						}
						if(currentLong > max){
							max = currentLong;
						}
					}
				}
			}
			// Min stays above max when no label parsed, for example when every label is null, so
			// the range falls back to 0 to the label count.
			if(min > max){
				return new double[]{0, data.getCategoryLabelCount()};
			}
			return new double[]{min, max};
		} else{
			// Outside date mode the range is the category index span; 5 categories give 0 to 5.
			return new double[]{0, data.getCategoryLabelCount()}; 
		}
	}
	
	public void setMainType(int mainType) {
		this.mainType = mainType;
	}
	
	public int getMainType(){
		return mainType;
	}

	public void setSecondType(int secondType) {
		this.secondType = secondType;
	}
	
	public int getSecondType(){
		return this.secondType;
	}
	
	public boolean isDate() {
		return isDate;
	}

	public void setDate(boolean isDate) {
		this.isDate = isDate;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if("DateAxis201106".equals(tagName)){
				this.mainType = reader.getAttrAsInt("mainType", 1);
				this.secondType = reader.getAttrAsInt("secondType", 1);
				setDate(true);
			}
			
			// The newer and older date tags share the custom-unit reading; a missing mainDate or
			// secondDate falls back to the formula "0".
			if ("newDateAxisAttr".equals(tagName) || "DateAxisAttr".equals(tagName)) {
				boolean isSetableMainUnit = reader.getAttrAsBoolean("isCustomMainDate", false);
				setCustomMainUnit(isSetableMainUnit);
				mainType = reader.getAttrAsInt("mainType" , 1);
				
				boolean isSetableSecondUnit = reader.getAttrAsBoolean("isCustomSecondDate", false);
				setCustomSecUnit(isSetableSecondUnit);
				secondType = reader.getAttrAsInt("secondType" , 1);
				
				String mainDate = reader.getAttrAsString("mainDate" , "0");
				if (null != mainDate) {
					setMainUnit(BaseFormula.createFormulaBuilder().build(mainDate));
				} 
				
				String secondDate = reader.getAttrAsString("secondDate" , "0");
				if (null != secondDate) {
					setSecUnit(BaseFormula.createFormulaBuilder().build(secondDate));
				} 
				setDate(true);
			}
			
			//兼容之前存储的带上 自定义最大 最小值的情况
			if ("DateAxisAttr".equals(tagName)) {
				// DateAxisAttr is also handled by the block above, so it restores both the date
				// units and the stored custom min and max values.
				boolean isSetableMinValue = reader.getAttrAsBoolean("isCustomMinValue", false);
				setCustomMinValue(isSetableMinValue);
				String minValue = reader.getAttrAsString("minValue", "0");
				setMinValue(BaseFormula.createFormulaBuilder().build(minValue));
				
				boolean isSetableMaxValue = reader.getAttrAsBoolean("isCustomMaxValue", false);
				setCustomMaxValue(isSetableMaxValue);
				String maxValue = reader.getAttrAsString("maxValue", "0");
				setMaxValue(BaseFormula.createFormulaBuilder().build(maxValue));
				setDate(true);
			}
			// Each singleTimeSwitch child is appended in document order; duplicates are kept.
			if("singleTimeSwitch".equals(tagName)){
				TimeSwitchAttr timeSwitchAttr = new TimeSwitchAttr();
				timeSwitchAttr.readXML(reader);
				timeSwitchMap.add(timeSwitchAttr);
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		// Records the runtime class name so a subclass can be identified when the XML is read
		// back.
		writer.startTAG(XML_TAG).attr("class", this.getClass().getName());
		super.writeXML(writer);
		
		// Date mode is written only as DateAxis201106 with the two unit types; readXML also
		// accepts the other two date tags.
		if(isDate){
			writer.startTAG("DateAxis201106")
			.attr("mainType", mainType)
			.attr("secondType", secondType)
			.end();
		}
		//时间段转换
		if(!timeSwitchMap.isEmpty()) {
			writer.startTAG("timeSwitchMap");
			for (TimeSwitchAttr timeSwitchAttr : timeSwitchMap) {
				timeSwitchAttr.writeXML(writer);
			}
			writer.end();
		}

		writer.end();
	}

	/**
	 * 是否相等
	 */
	public boolean equals(Object o){
		// Time-switch lists are compared through ComparatorUtils, together with date mode, both
		// unit types and the inherited state.
		return (o instanceof CategoryAxis)
		&& ((CategoryAxis) o).isDate() == this.isDate()
		&& ((CategoryAxis) o).mainType == mainType
	    && ((CategoryAxis) o).secondType == secondType
		&& ComparatorUtils.equals(((CategoryAxis) o).timeSwitchMap, timeSwitchMap)
		&& super.equals(o);
	}
	
	public Object clone() throws CloneNotSupportedException{
		CategoryAxis axis = (CategoryAxis)super.clone();
		axis.setDate(isDate);
		axis.mainType = mainType;
		axis.secondType = secondType;
		// Gives the copy a new list before adding clones of each entry, so the copy's list is
		// never the same object as this axis's list.
		axis.resetTimeSwitchMap();
		for (TimeSwitchAttr timeSwitchAttr : getTimeSwitchMap()) {
			axis.getTimeSwitchMap().add((TimeSwitchAttr)timeSwitchAttr.clone());
		}
		return axis;
	}

	@Override
	public boolean isSupportAxisLabelWrap() {
		return this.axisData.isLabelWrapShow;
	}
	
	/**
	 * Returns the live list, so adding to it changes this axis; clone relies on this to fill the
	 * copy.
	 */
	public ArrayList<TimeSwitchAttr> getTimeSwitchMap() {
		return timeSwitchMap;
	}
	
	private void resetTimeSwitchMap() {
		this.timeSwitchMap = new ArrayList<TimeSwitchAttr>();
	}

	@Override
	public boolean isCategoryAxis() {
		return true;
	}

}
