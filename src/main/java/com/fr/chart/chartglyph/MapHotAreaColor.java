/*
 * Holds the value bands and colors of a geographic heat map legend, and maps data values to band
 * colors. In AUTO mode, refreshMinMax stores the data range and initColor then rebuilds
 * areaColorList through getColorArrayFromMinAndMax, so the two must run in that order. In CUSTOM
 * mode the list is filled by addAreaColor or readXML, and refreshMinMax only widens the range and
 * resets areaNumber to the list size. The lookup and label methods all read the same shared
 * areaColorList, normalizing each band by taking the smaller and larger of its two bounds. readXML
 * and writeXML round-trip the settings and the list.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseFormula;
import com.fr.base.CoreDecimalFormat;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述 地理热点图的颜色 
 *
 */

public class MapHotAreaColor implements XMLable{
	

	private static final long serialVersionUID = 1532455023184207954L;
	public static final String XML_TAG = "MapHotAreaColor";

	private  static final double TEN = 10d;
	private  static final double FOUR = 4d;
	private  static final double BASEVALUE = 0.4d; //基数
	/***地理热点图属性设置   Start******************************************************/
	public static final int AUTO = 0;        //自动
	public static final int CUSTOM = 1;      //自定义
	/***地理热点图属性设置   End******************************************************/
	
	//设置每个区间的取值
    private double maxValue = 100d;
    private double minValue = 0d;
    private Color mainColor = new Color(36, 167, 255); //24a7ff 色块主色 
    /**
     * Raw list whose elements every reader casts to AreaColor; in AUTO mode initColor owns it,
     * clearing and refilling it on each call.
     */
    private List areaColorList = new ArrayList();      //每个区间的颜色集合
    private int areaNumber = 5;                        //区间个数 
    /**
     * Either AUTO or CUSTOM; it decides whether initColor regenerates the bands and whether
     * initValues returns any bounds.
     */
    private int useType = AUTO;  //选择自动还是自定义
	
 	/*
	 * 构造函数
	 */
	public MapHotAreaColor() {

	}
	
	public MapHotAreaColor(int areaNumber){
			this.areaNumber = areaNumber;
	}
	
	public void refreshMinMax(double min, double max) {
		if(useType == AUTO) {
			minValue = min;
			maxValue = max;
		} 
		else {
			// In CUSTOM mode the band count follows the list, and the loop starts from the current
			// minValue and maxValue, so the range can only grow: with the defaults 0 and 100 and
			// bands 10..20 and 20..150, the result is 0..150.
			int len = areaColorList.size();
			areaNumber = len;
			for(int i = 0; i < len; i ++) {
				AreaColor temp = (AreaColor)areaColorList.get(i);
				minValue = Math.min(minValue, temp.getMinNum());
				maxValue = Math.max(maxValue, temp.getMaxNum());
			}
		}
	}
	

	/**
	 * 得到固定区间段个数
	 */
	public int getAreaNumber() {
		return areaNumber;
	}
	
	public void clearColor(){
		areaColorList.clear();
	}
	
	public void addAreaColor(AreaColor ac) {
		areaColorList.add(ac);
	}
	
	public Color[] initColor() {
		if(useType == AUTO) {
			// The list is emptied first because getColorArrayFromMinAndMax inserts at indexes 0 to
			// areaNumber-1; without this, the old bands would sit after the new ones.
			clearColor();
			return getColorArrayFromMinAndMax(getMainColor(), areaNumber, minValue, maxValue, areaColorList);
		} else {
			int len = areaColorList.size();
			Color[] colorArr = new Color[len];
			for(int i = 0; i < len; i ++) {
				colorArr[i] = ((AreaColor)areaColorList.get(i)).getAreaColor();
			}
			return colorArr;
		}
	}
	
	public BaseFormula[] initValues() {
		if(useType == CUSTOM) {
			// Each pass writes band i's min at slot i and its max at slot i+1, and the next band's
			// min then overwrites that slot, so the result is every band's min followed by the
			// last band's max. An empty list gives one null element.
			int len = areaColorList.size();
			BaseFormula[] values = new BaseFormula[len + 1];
			for(int i = 0; i < len; i ++) {
				AreaColor tmp = (AreaColor)areaColorList.get(i);
				values[i] = tmp.getMin();
				values[i + 1] = tmp.getMax();
			}
			return values;
		}
		return new BaseFormula[0];
	}
	
	public void setUseType(int type) {
		useType = type;
	}
	
	public int getUseType() {
		return useType;
	}
	
	
	public void setMainColor(Color color) {
		mainColor = color;
	}
	

	/**
	 * 得到主色
	 */
	public Color getMainColor() {
		return mainColor;
	}
	
	/**
	 * 自定义区间和对应的颜色,底层使用
	 */
	public List getAreaColorList() {
		return areaColorList;
	}
	
	/**
	 * 设置区间段个数
	 */
	public void setAreaNumber(int areaNum) {
		this.areaNumber = areaNum;
	}
	
	//判断是否要用通用数字格式
	private boolean isUseChartFormat() {
		// True only when every bound of every band is a whole number, such as 0..50 and 50..100; a
		// single bound of 12.5 makes it false. An empty list gives true.
		boolean isUseChartFormat = true;
		for(int i = 0; i < areaColorList.size(); i++){
			AreaColor areaColor = (AreaColor)areaColorList.get(i);
			if(areaColor.getMinNum() != (int)areaColor.getMinNum() 
					|| areaColor.getMaxNum() != (int)areaColor.getMaxNum()){
				isUseChartFormat = false;
				break;
			}
		}
		return isUseChartFormat;
	}

     
	public Color getColorByIndex(int index){
		// Indexes at or past the end of the list get white instead of an exception.
		if(index < areaColorList.size()){
			AreaColor areaColor = (AreaColor)areaColorList.get(index);
			return areaColor.getAreaColor();
	    }
		return Color.white;
	}
	
	/**
	 * 取得图例上的数字
	 * @return 图例数字
	 */
	public String[] getNumberLabels() {
		DecimalFormat df = new DecimalFormat("#.##");
		// There is one more label than there are bands. Slot i gets band i's larger bound and the
		// extra last slot gets the last band's smaller bound, so generated bands 50..100 and 0..50
		// yield 100, 50, 0. An empty list yields one null label.
		String[] labels = new String[areaColorList.size() + 1];
	
		for(int i = 0; i < areaColorList.size(); i++){
			AreaColor areaColor = (AreaColor)areaColorList.get(i);
			labels[i] = df.format(Math.max(areaColor.getMaxNum(), areaColor.getMinNum()));
			
			if(i == areaColorList.size() - 1){
				labels[i + 1] = df.format(Math.min(areaColor.getMaxNum(), areaColor.getMinNum()));
			}
		}
		
		return labels;
		
	}
	
	/**
	 * 
	 * @param index
	 * @return返回最大值的某个标签
	 */
	public String getMaxLabelWithIndex(int index) {
		DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(), "#.##");
		String str = "0";
		// An index at or past the list size returns the text 0 rather than throwing.
		if(areaColorList != null && index < areaColorList.size()) {
			AreaColor areaColor = (AreaColor)areaColorList.get(index);
			str = df.format(areaColor.getMaxNum());
		}
		return str;
	}

	/**
	 * 
	 * @param index
	 * @return返回最小值的某个标签
	 */
	public String getMinLabelWithIndex(int index) {
		DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(), "#.##");
		String str = "0";
		// As with the max label, an out-of-range index gives the text 0.
		if(areaColorList != null && index < areaColorList.size()) {
			AreaColor areaColor = (AreaColor)areaColorList.get(index);		
			str = df.format(areaColor.getMinNum());
		}
		return str;
	}
	

	public String getLabelWithInt(int index){
		AreaColor areaColor = (AreaColor)areaColorList.get(index);
		// Whole-number bands use the chart's general number format, otherwise both ends use #.##;
		// the check covers all bands, so one fractional bound anywhere switches the format of
		// every band's label.
		boolean isUseChartFormat = isUseChartFormat();
		String startStr = "";
		String endStr = "";
		// Start is the smaller bound and end the larger, so a band stored as 50..0 still prints
		// its smaller bound first.
		double startValue = Math.min(areaColor.getMaxNum(), areaColor.getMinNum());
		double endValue = Math.max(areaColor.getMaxNum(), areaColor.getMinNum());
	
		if(isUseChartFormat) {
			startStr = ChartBaseUtils.generalFormat(startValue);
			endStr = ChartBaseUtils.generalFormat(endValue);
		} else{
			DecimalFormat df = new CoreDecimalFormat(new DecimalFormat(), "#.##");
			
			startStr = df.format(startValue);
			endStr = df.format(endValue);
		}
		
        return startStr + "--" + endStr;
		
	}
	

	/**
	 * 计算取值的数字所落在哪个颜色区间中
	 * @param data
	 * @return
	 */
	public int getColorsIndex(double data) {
		// The result is 0 both for a match in the first band and for no match at all, including
		// NaN data, so callers cannot tell these cases apart.
		int index = 0;	
		for(int i = 0; i < areaColorList.size(); i++){
			AreaColor areaColor = (AreaColor)areaColorList.get(i);
			double startValue = Math.min(areaColor.getMinNum(), areaColor.getMaxNum());
			double endValue = Math.max(areaColor.getMinNum(), areaColor.getMaxNum());
			if(data >= startValue && data <= endValue){
				index = i;
				break;
			}
		}		
		return index;
	}
	
	/**
	 * 根据数值取得其所在区间的颜色
	 */
	public Color getColorWithValue(double data){
		 // White is returned when no band contains the value.
		 Color c = Color.white;
	
		 int areaColorCount = areaColorList.size();
		 //循环查找对应的颜色段，如果区间重叠，靠前的优先
		 for(int i = 0; i < areaColorCount; i++) {
			 AreaColor areaColor = (AreaColor)areaColorList.get(i);
			 double startValue = Math.min(areaColor.getMinNum(), areaColor.getMaxNum());
			 double endValue = Math.max(areaColor.getMinNum(), areaColor.getMaxNum());
			 // Both ends are inclusive, so a value on a shared boundary, such as 50 with bands
			 // 50..100 and 0..50, takes the color of the earlier band, 50..100.
			 if(data >= startValue && data <= endValue) { 
				 c = areaColor.getAreaColor(); 
				 break; 
			 }
		 } 
		 return c;
	}
	
	public JSONObject toJSONObject () throws JSONException{
		JSONObject colors = new JSONObject();
		Object[] list = new Object[areaColorList.size()];
		for(int i = 0; i < areaColorList.size(); i++){
			JSONObject color = ((AreaColor)areaColorList.get(i)).toJSONObject();
			list[i] = color;
		}
		// Bands are serialized in list order under the key areaColors.
		colors.put("areaColors", list);
		return colors;
	}
	
	/**
	 * 处理公式
	 * @param fp FormulaProcessor
	 */
	public void dealFormula(FormulaProcessor fp){
		// Each band resolves its own formulas with the same processor.
		for(int i = 0; i < areaColorList.size(); i++){
			AreaColor ac = (AreaColor)areaColorList.get(i);
			ac.dealFormula(fp);
		}		
	}
	
	/**
	 * 读取XML
	 * @param reader 读取xml的reader
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (ComparatorUtils.equals("MC_Attr", tagName)) {			
				minValue= reader.getAttrAsDouble("minValue",0);
				maxValue = reader.getAttrAsDouble("maxValue",100);	
				useType = reader.getAttrAsInt("useType", AUTO);
				areaNumber = reader.getAttrAsInt("areaNumber", 5);
			    // mainColor becomes null when the attribute is absent; writeXML omits it in that
			    // case, so a null color round-trips.
			    mainColor = reader.getAttrAsColor("mainColor",null);
			} else if (ComparatorUtils.equals("ColorList", tagName)) {
				reader.readXMLObject(new XMLReadable() {
				    public void readXML(XMLableReader reader) {
				    	if(reader.isChildNode()&&ComparatorUtils.equals(reader.getTagName(), "AreaColor")){
				    		// Bands are appended, not replaced, so reading into an object that
				    		// already holds bands adds to them.
				    		addAreaColor((AreaColor)reader.readXMLObject(new AreaColor()));
				    	}
				    }
			    });
			}
	    }
		    
	}

	
	/**
	 * 写入XML
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("MapHotAreaColor");	
	
		writer.startTAG("MC_Attr");
	    writer.attr("minValue", minValue).attr("maxValue", maxValue).attr("useType", useType).attr("areaNumber", areaNumber);
	    if(mainColor != null){
	    	writer.attr("mainColor", mainColor.getRGB());
	    }
	    writer.end();

	    // ColorList is written only when bands exist, matching readXML, which leaves the list
	    // untouched when that tag is absent.
	    if(areaColorList.size() > 0){
	    	writer.startTAG("ColorList");
	    	for(int i = 0; i < areaColorList.size(); i++){
	    		AreaColor areaColor = (AreaColor)areaColorList.get(i);
	    		areaColor.writeXML(writer);
	    	}
	    	writer.end();
	    }

	    writer.end();
	}
	
	  /**
     * 克隆
     * @return 克隆的对象
     */
    public Object clone() throws CloneNotSupportedException{
    	MapHotAreaColor mhac = (MapHotAreaColor) super.clone();
    	// The copy from super.clone would share the list, so it gets a fresh list filled with
    	// clones of each band.
    	mhac.areaColorList = new ArrayList();
    	mhac.clearColor();
    	if(!areaColorList.isEmpty()){
    		for(int i = 0; i < areaColorList.size(); i++){
    			mhac.addAreaColor((AreaColor)((AreaColor)areaColorList.get(i)).clone());
    		}    
    	}
        return mhac;      
    }
	
    /**
     * 判断属性是否相等
     * @return 是否相等
     */
    public boolean equals(Object o) {
        if (!(o instanceof MapHotAreaColor)) {
            return false;
        }
        
        MapHotAreaColor mhac = (MapHotAreaColor)o;
        if(this.areaColorList.size() != mhac.areaColorList.size()){
        	return false;
        }
        int count = this.areaColorList.size();
        for(int i = 0; i < count; i++){
        	if(!ComparatorUtils.equals(this.areaColorList.get(i), mhac.getAreaColorList().get(i))){
        		return false;
        	}
        }
        // minValue and maxValue take no part in equality, and bands are compared pairwise in
        // order.
        return this.useType == mhac.useType &&
                    this.areaNumber == mhac.areaNumber &&
                        ComparatorUtils.equals(this.mainColor, mhac.mainColor);
    }

	/**
	 * 生成区域颜色
	 * @param c 初始颜色
	 * @param size 颜色个数
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param areaColorList 生成的区域颜色放入的集合
	 * @return  颜色组
	 */
	public static Color[] getColorArrayFromMinAndMax(Color c, int size, double minValue, double maxValue, List<AreaColor> areaColorList ) {
			Color[] colorArray = ChartBaseUtils.createColorsWithHSB(c, size);
	    	
		    //最大值与最小值的差额
		    BigDecimal disBD = new BigDecimal(Double.toString(maxValue - minValue));
		   
		    double value = minValue;
		    // moveInt is used as a power of ten: the code below floors the minimum to that scale
		    // and sizes each step as size/10 times 10^moveInt.
		    double moveInt = AxisHelper.getMoveInt(disBD);
		   
		    BigDecimal dis;
		    double sumDis = 0d;//所有区间段的总距离
		    
			// 按差额的数量级对最小值向下取整
			if(moveInt < 0) {			
				// For negative moveInt the minimum is floored to 1-moveInt decimal places; for
				// example, moveInt -1 turns 0.347 into 34.7, then 34, then 0.34.
				value = new BigDecimal(Double.toString(value)).multiply(new BigDecimal(Math.pow(TEN,1 - moveInt))).doubleValue();
				value = new BigDecimal(Math.floor(value)).divide(new BigDecimal(Math.pow(TEN,1 - moveInt))).doubleValue();	
			} else {
				// Otherwise the minimum is floored to a multiple of 10^moveInt; for example, 3
				// with moveInt 1 gives 0.
				value = Math.floor(value / ((int)Math.pow(TEN, moveInt))) * ((int)Math.pow(TEN, moveInt));
			}
			
			//求出每一段的距离
			dis = new BigDecimal(Double.toString((double)size / TEN*Math.pow(TEN,moveInt)));
			// Steps of dis accumulate until they reach the span max-min, so size must be positive
			// or dis is zero and the loop never advances. Example: min 3, max 47, size 5 and
			// moveInt 1 give dis 5 and sumDis 45.
			sumDis = new BigDecimal(Double.toString((double)0)).doubleValue();
			while(sumDis < disBD.doubleValue()) {
				sumDis = new BigDecimal(Double.toString(sumDis)).add(dis).doubleValue();
			}
		    

	  		//保证所有区域段能覆盖到最大值
			while(value + sumDis / size * size < maxValue) {
				// Because value was floored down, value+sumDis can still fall short of maxValue;
				// with value 0 and sumDis 45 against 47, one more step makes sumDis 50.
				sumDis = new BigDecimal(Double.toString(sumDis)).add(dis).doubleValue();
		    }
			
			//平均一个区域距离		
			
			dis = new BigDecimal(Double.toString(sumDis)).divide(new BigDecimal(size), MathContext.DECIMAL64);
			// sumDis is split evenly, so 50 over 5 bands gives dis 10. Band i spans
			// value+dis*(size-i-1) to value+dis*(size-i), so band 0 is 40..50 and band 4 is 0..10,
			// with the highest band first.
			double data = 0; //每个区域的起始值
			for(int i = 0; i < size; i++) {
				data = value + (dis.multiply(new BigDecimal(size - i - 1))).doubleValue();
				// add(i, ...) inserts at index i, so any entries already in the list end up after
				// the new bands; colorArray[i] colors band i.
				areaColorList.add(i, new AreaColor(data, value + (dis.multiply(new BigDecimal(size - i))).doubleValue(), colorArray[i]));
			}

		  
		    return colorArray;    
	}
		
	
}
