/*
 * Configures a chart trend line: the equation type, the polynomial exponent, the number of
 * moving-average points, a display name and a line style. The XML form is a TrendLine element
 * holding an Attr element and a LineStyleInfo element; readXML handles each child as it arrives.
 * clone and equals cover the same five fields.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 趋势线类
 */
public class TrendLine implements XMLable {

    /**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -993509754275088848L;

	/**
	 * Default of 2 matches the fallback readXML uses when the attribute is missing.
	 */
	private int moveAverage = 2;
	private ChartEquationType equation = ChartEquationType.POLYNOMIAL; // 趋势线类型
	/**
	 * Default of 6 matches readXML's fallback; in the shown code it changes only through readXML
	 * and clone.
	 */
	private int square = 6;         // 多项式的指数
	private LineStyleInfo lineStyleInfo = new LineStyleInfo();
	/**
	 * Default name is looked up once per instance at construction.
	 */
	private String trendLineName = Inter.getLocText("Fine-Engine_Chart_TrendLine");

	/**
	 * 构造函数
	 */
	public TrendLine() {

	}

	/**
	 * 构造函数
	 */
	public TrendLine(ChartEquationType equation) {
		setEquation(equation);
	}

	/**
	 * 设置公式
	 */
	public void setEquation(ChartEquationType eq){
		this.equation = eq;

	}

	/**
	 * 得到公式
	 */
	public ChartEquationType getEquation(){
		return this.equation;
	}

	public int getSquare() {
		return square;
	}

	/**
	 * 设置移动平均的点数
	 */
	public void setMoveAverage(int moveAverage) {
		this.moveAverage = moveAverage;
	}

	/**
	 * 得到移动平均的点数
	 */
	public int getMoveAverage(){
		return this.moveAverage;
	}

	/**
	 * 设置趋势线名称
	 */
	public void setTrendLineName(String trendLineName){
		this.trendLineName = trendLineName;
	}

	public String getTrendLineName(){
		return this.trendLineName;
	}

	/**
	 * 设置线的样式
	 */
	public void setLineStyleInfo(LineStyleInfo info){
		this.lineStyleInfo = info;
	}

	public LineStyleInfo getLineStyleInfo(){
		return this.lineStyleInfo;
	}

	public Object clone() throws CloneNotSupportedException {
		// Builds a new object instead of calling super.clone, so every field has to be copied by
		// hand here; the line style is cloned, and a null style stays null.
		TrendLine trendLine = new TrendLine(this.equation);
		trendLine.square = this.square;
		trendLine.moveAverage = this.moveAverage;
		trendLine.trendLineName = this.trendLineName;
		trendLine.setLineStyleInfo(this.lineStyleInfo == null ? null : (LineStyleInfo) this.lineStyleInfo.clone());
		return trendLine;
	}

	@Override
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("LineStyleInfo")) {
				// The nested reader fires its callback for the LineStyleInfo tag and replaces the
				// current style with a freshly read one.
				reader.readXMLObject(new XMLReadable() {
					@Override
					public void readXML(XMLableReader reader) {
						if (reader.getTagName().equals("LineStyleInfo"))
							setLineStyleInfo((LineStyleInfo) reader
									.readXMLObject(new LineStyleInfo()));
					}
				});
			} else if (tagName.equals("Attr")) {
				square = reader.getAttrAsInt("square", 6);
				// The equation is stored by enum ordinal, so reordering ChartEquationType
				// constants would change what saved files mean; a missing value means POLYNOMIAL.
				equation = ChartEquationType.getEquationByOrdinal(reader
						.getAttrAsInt("equation", ChartEquationType.POLYNOMIAL.ordinal()));
				this.setMoveAverage(reader.getAttrAsInt("moveAverage", 2));
				// The name is replaced only when the attribute exists, so otherwise the name set
				// at construction stays.
				if(reader.getAttrAsString("trendLineName", null) != null){
					this.setTrendLineName(reader.getAttrAsString("trendLineName", Inter.getLocText("Fine-Engine_Chart_TrendLine")));
				}
			}
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("TrendLine");
		writer.startTAG("Attr").attr("equation", equation.ordinal())
				.attr("square", square)
				.attr("trendLineName", trendLineName)
				.attr("moveAverage", this.getMoveAverage())
				.end();
		// Needs a non-null lineStyleInfo, while toJSONObject checks for null before using it.
		this.getLineStyleInfo().writeXML(writer);
		writer.end();
	}

	public JSONObject toJSONObject(Repository repository) throws JSONException{
		JSONObject jo = new JSONObject();
		jo.put("equation", equation.ordinal());        //趋势类型
		jo.put("square", square);                        //指数
		jo.put("moveAverage", this.getMoveAverage());                 //移动平均
		jo.put("trendLineName", trendLineName);
		if (lineStyleInfo !=  null) {
			jo.put("lineStyleInfo", lineStyleInfo.toJSONObject(repository));
		}
		return jo;
	}

	public boolean equals(Object obj) {
		// Compares name and style through ComparatorUtils.equals, and square, moveAverage and
		// equation directly.
		return obj instanceof TrendLine &&
				ComparatorUtils.equals(((TrendLine) obj).trendLineName, this.trendLineName) &&
				ComparatorUtils.equals(((TrendLine) obj).lineStyleInfo, this.lineStyleInfo) &&
				((TrendLine) obj).square == this.square &&
				((TrendLine) obj).moveAverage  == this.moveAverage &&
				((TrendLine) obj).equation  == this.equation;
	}

}
