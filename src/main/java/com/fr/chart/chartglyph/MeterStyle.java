/*
 * Holds the settings of a gauge chart: its dial shape and angles, start/end/tick formulas, units,
 * text styles and coloured intervals. readXML fills these fields from an Attr tag and its sibling
 * child tags, and writeXML emits the same tags. convertAreaColor2List fills the shared intervals
 * list, either from a derived end value (AUTO) or from the areas of hotAreaColor (CUSTOM).
 * toJSONObject, getGaugeAxisConfig, getBands and getValueLabelConfig turn the same state into
 * front-end configuration. getGaugeAxisConfig dereferences hotAreaColor, so that must be set
 * first, by reading XML or by convertAreaColor2List.
 */
package com.fr.chart.chartglyph;

import com.fr.base.BaseFormula;
import com.fr.base.Utils;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.AreaColor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public class MeterStyle implements XMLable{
	private static final long serialVersionUID = -7636054199242127287L;
	
	/**
	 * Values of designType: AUTO makes convertAreaColor2List derive the intervals and makes
	 * getBands return nothing, and CUSTOM builds them from hotAreaColor. AUTO (0) is also the
	 * default for order.
	 */
	public static final int AUTO = 0;
	public static final int CUSTOM = 1; 
	
	public static final String XML_TAG = "MeterStyle";
	public static final float DEFAULT_BORDER_SIZE = 3f;
	public static final float DEFAULT_CIRCLE_SIZE = 10f;

	/**
	 * Values of dialShape. PIE270, CIRCLE and PIE equal their sweep in degrees and are also
	 * compared with meterAngle in readXML, while CUSTOMSHAPE is just the marker 1.
	 */
	public static final int PIE270 = 270;
	public static final int CUSTOMSHAPE = 1;
	public static final int CIRCLE = 360;
	public static final int PIE = 180;
	
	public static final int METER_NORMAL = 0;
	public static final int METER_BLUE = 1;
	public static final int METER_SIMPLE = 2;
	
	/**
	 * Fallbacks returned by getStartValueResult, getEndValueFormula and getTickSizeFormula when
	 * the matching formula yields no number.
	 */
	public static final double START = 0;
	public static final double END = 450;
	public static final double SIZE = 50;

	private static final int DECIMAL_BASE = 10;
	/**
	 * 仪表盘的类型
	 */
	private int dialShape = PIE;

	// 真正角度 保存数据的
	private int maxArrowAngle = PIE;
	/**
	 * meterAngle is the sweep actually stored, and dialShape names the shape; readXML may rewrite
	 * both so that they agree.
	 */
	private int meterAngle = PIE;
	
	private int designType = AUTO;
	/**
	 * The initial formulas match START, END and SIZE, but an Attr tag read without endValue yields
	 * 400, not 450.
	 */
	private BaseFormula startValue = BaseFormula.createFormulaBuilder().build("0.0");
	private BaseFormula endValue = BaseFormula.createFormulaBuilder().build("450.0");
	private BaseFormula tickSize = BaseFormula.createFormulaBuilder().build("50.0");
	private String units = Inter.getLocText("Fine-Engine_Chart_Meter_Yuan");
	private Format unitFormat;
	private boolean tickLabelsVisible = true;
	private TextAttr titleTextAttr = new TextAttr();
	
	private TextAttr valueTextAttr = new TextAttr();//仪表盘 值
	private TextAttr unitTextAttr = new TextAttr();// 单位
	private static final int DEFAULT_TITLE_FONT_SIZE = 10;//默认title大小
	private static final int DEFAULT_VALUE_FONT_SIZE = 18;//默认值大小
	private static final int DEFAULT_UNIT_FONT_SIZE = 12;//默认单位大小
	/**
	 * Indexed by order in getGaugeAxisConfig and getValueLabelConfig, so order must stay within
	 * 0..4 or those calls throw ArrayIndexOutOfBoundsException; index 0 adds no prefix to the
	 * units.
	 */
	private static String []ORDER ={"",
		Inter.getLocText("Fine-Engine_Unit_Ten"),
		Inter.getLocText("Fine-Engine_Unit_Hundred"),
		Inter.getLocText("Fine-Engine_Chart_Unit_Thousand"),
		Inter.getLocText("Fine-Engine_Unit_Ten_Thousand")};//设置过大 或者 过小的单位 增加数量级

	/**
	 * Raw list of MeterInterval; addInterval and readInterval dereference it, so it must not be
	 * set to null before they run.
	 */
	private List intervals;
	private int order = AUTO;
	/**
	 * Null until readXML reads a MapHotAreaColor tag or convertAreaColor2List runs; toJSONObject
	 * treats null as a cue to install placeholder intervals.
	 */
	private MapHotAreaColor hotAreaColor = null;
	private int meterType = METER_NORMAL;
	
	private boolean isShowTitle = true;//false标题不显示
	/**
	 * 构造函数
	 */
	public MeterStyle() {
		// Replaces the TextAttr objects from the field initializers with fonts at the default
		// sizes 10 (title), 18 (value) and 12 (unit).
		this.setIntervals(new ArrayList());
		this.titleTextAttr = new TextAttr(FRFont.getInstance("Microsoft Yahei", Font.PLAIN, DEFAULT_TITLE_FONT_SIZE));
		this.valueTextAttr = new TextAttr(FRFont.getInstance("Century Gothic", Font.BOLD, DEFAULT_VALUE_FONT_SIZE));
		this.unitTextAttr = new TextAttr(FRFont.getInstance("Microsoft Yahei", Font.PLAIN, DEFAULT_UNIT_FONT_SIZE));
		
	}

	/**
	 * 获取设计时的样式 自定义 or 默认
	 */
	public int getDesignType(){
		return designType;
	}
	
	public void setDesignTyle(int designType){
		this.designType = designType;
	}
	
	public int getOrder(){
		return this.order;
	}
	
	public void setOrder(int order){
		this.order = order;
	}
	
	/**
	 * 获取颜色
	 */
	public MapHotAreaColor getMapHotAreaColor() {
		return this.hotAreaColor;
	}

	/**
	 * 设置颜色
	 */
	public void setMapHotAreaColor(MapHotAreaColor hotAreaColor) {
		this.hotAreaColor = hotAreaColor;
	}

	public int getDialShape() {
		return this.dialShape;
	}

	public void setDialShape(int dialShape) {
		this.dialShape = dialShape;
	}

	public int getMeterAngle() {
		return this.meterAngle;
	}

	public void setMeterAngle(int meterAngle) {
		this.meterAngle = meterAngle;
	}

	public void setMeterType(int type) {
		this.meterType = type;
	}
	
	public int getMeterType(){
		return this.meterType;
	}
	
	public void setMaxArrowAngle(int meterAngle){
		this.maxArrowAngle = meterAngle;
	}

	public int getMaxArrowAngle() {
		return this.maxArrowAngle;
	}

	/**
	 * 起始刻度值(hot)
	 */
	public BaseFormula getStartValue() {
		return startValue;
	}

	/**
	 * 真正的起始值
	 * 
	 * @return
	 */
	public double getStartValueResult() {
		// Falls back to START (0) when formula2Number gives null, so callers always get a number.
		double start = START;
		Number startResult = ChartBaseUtils.formula2Number(startValue);
		if (startResult != null){
			start = startResult.doubleValue();
		}
		return start;
	}

	public void setStartValue(BaseFormula startValue) {
		this.startValue = startValue;
	}

	/**
	 * 结束刻度值
	 */
	public double getEndValueFormula() {
		// Same fallback scheme with END: an endValue that yields no number reads as 450.
		double end = END;
		Number endResult = ChartBaseUtils.formula2Number(this.getEndValue());
		if (endResult != null){
			end = endResult.doubleValue();
		}
		return end;
	}

	/**
	 * 结束刻度值
	 */
	public BaseFormula getEndValue() {
		return endValue;
	}

	/**
	 * 结束刻度值(hot)
	 */
	public void setEndValue(BaseFormula endValue) {
		this.endValue = endValue;
	}

	/**
	 * 主刻度步长
	 */
	public BaseFormula getTickSize() {
		return tickSize;
	}

	/**
	 * 主刻度步长
	 */
	public double getTickSizeFormula() {
		// A tickSize that yields no number reads as SIZE, i.e. 50.
		double size = SIZE;
		Number sizeResult = ChartBaseUtils.formula2Number(this.getTickSize());
		if (sizeResult != null){
			size = sizeResult.doubleValue();
		}
		return size;
	}

	/**
	 * 主刻度步长
	 */
	public void setTickSize(BaseFormula tickSize) {
		this.tickSize = tickSize;
	}

	public boolean isCustomMeter() {
		// This class always reports false.
		return false;
	}

	/**
	 * Returns chart units tip.
	 * 
	 * @return The chart units tip.
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * Sets chart units tip.
	 * 
	 * @param units
	 *            The chart units tip.
	 */
	public void setUnits(String units) {
		this.units = units;
	}

	public void setUnitFormat(Format format) {
		this.unitFormat = format;
	}

	public Format getUnitFormat() {
		return unitFormat;
	}

	/**
	 * 主刻度值 隐藏/显示
	 */
	public void setTickLabelsVisible(boolean tickLabelsVisible) {
		this.tickLabelsVisible = tickLabelsVisible;
	}

	public boolean isTickLabelsVisible() {
		return this.tickLabelsVisible;
	}

	public void setTitleTextAttr(TextAttr titleTextAttr) {
		this.titleTextAttr = titleTextAttr;
	}

	public TextAttr getTitleTextAttr() {
		return titleTextAttr;
	}

	public void addInterval(MeterInterval pm) {
		this.intervals.add(pm);
	}

	public int getIntervalCount() {
		// Null-safe, so getInterval and the loops in clone and dealFormula work on a null list.
		return this.intervals != null ? this.intervals.size() : 0;
	}

	public MeterInterval getInterval(int idx) {
		// Out-of-range indexes give null rather than an exception; callers that dereference the
		// result must stay below getIntervalCount().
		return ((idx >= 0) && (idx < this.getIntervalCount())) ? (MeterInterval) this.intervals.get(idx) : null;
	}

	public void clearAllInterval(){
		if(this.intervals == null){
			return;
		}
		this.intervals.clear();
	}
	
	/**
	 * Intervals are appended without clearing first, so calling this twice doubles the list. In
	 * AUTO the sign of endvalue picks the branch, and zero takes the non-negative one, giving
	 * three zero-width intervals.
	 */
	public void convertAreaColor2List(double endvalue) {
		if (getDesignType() == AUTO) {
			if (endvalue < 0) {
				// Negative case: for endvalue -10, start becomes -30 and end becomes 0, giving the
				// three intervals [-30,-20], [-20,-10] and [-10,0].
				endvalue = endvalue * 3;
				double start = endvalue;
				double end = 0;

				// Stores the computed results on the existing start/end formula objects, so both
				// must be non-null here.
				this.startValue.setResult(new Double(start));
				this.endValue.setResult(new Double(end));
				MeterInterval interval = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Field"),
						BaseFormula.createFormulaBuilder().build(Double.valueOf(start)), BaseFormula
								.createFormulaBuilder().build(Double.valueOf(start * 2.0D / 3.0D)));
				interval.setBackgroundColor(new Color(231, 71, 62));
				addInterval(interval);

				interval = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Field"), BaseFormula
						.createFormulaBuilder().build(Double.valueOf(start * 2.0D / 3.0D)), BaseFormula
						.createFormulaBuilder().build(Double.valueOf(start * 1.0D / 3.0D)));
				interval.setBackgroundColor(new Color(252, 210, 9));
				addInterval(interval);

				interval = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Field"), BaseFormula
						.createFormulaBuilder().build(Double.valueOf(start * 1.0D / 3.0D)), BaseFormula
						.createFormulaBuilder().build(Double.valueOf(end)));
				interval.setBackgroundColor(new Color(77, 184, 73));
				addInterval(interval);

				this.hotAreaColor = new MapHotAreaColor();
			} else {
				// Non-negative case: for endvalue 10, end becomes 15, giving the intervals [0,5],
				// [5,10] and [10,15].
				endvalue = endvalue * 3 / 2;
				double start = 0;
				double end = endvalue;
				this.startValue.setResult(new Double(start));
				this.endValue.setResult(new Double(end));
				MeterInterval interval = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Field"),
						BaseFormula.createFormulaBuilder().build(Double.valueOf(start)), BaseFormula
								.createFormulaBuilder().build(Double.valueOf(end * 1.0D / 3.0D)));
				interval.setBackgroundColor(new Color(231, 71, 62));
				addInterval(interval);

				interval = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Field"), BaseFormula
						.createFormulaBuilder().build(Double.valueOf(end * 1.0D / 3.0D)), BaseFormula
						.createFormulaBuilder().build(Double.valueOf(end * 2.0D / 3.0D)));
				interval.setBackgroundColor(new Color(252, 210, 9));
				addInterval(interval);

				interval = new MeterInterval(Inter.getLocText("Fine-Engine_Chart_Meter_Field"),
						BaseFormula.createFormulaBuilder().build(Double.valueOf(end * 2.0D / 3.0D)),
						BaseFormula.createFormulaBuilder().build(Double.valueOf(end)));
				interval.setBackgroundColor(new Color(77, 184, 73));
				addInterval(interval);
				this.hotAreaColor = new MapHotAreaColor();
			}
		} else {
			// CUSTOM needs a non-null hotAreaColor with at least one area, or this throws.
			int num = this.hotAreaColor.getAreaNumber();
			List areaList = this.hotAreaColor.getAreaColorList();

			AreaColor ac = (AreaColor) areaList.get(0);
			// The first area's min becomes the end value and the last area's max becomes the start
			// value, so the scale runs opposite to the area list order.
			this.endValue.setResult(ac.getMinNum());

			ac = (AreaColor) areaList.get(num - 1);
			this.startValue.setResult(ac.getMaxNum());

			MeterInterval interval = null;

			// Walks the areas backwards, each giving one interval from its max to its min with its
			// colour; the last area therefore becomes interval 0.
			for (int i = num - 1; i >= 0; i--) {
				ac = (AreaColor) areaList.get(i);
				interval = new MeterInterval();
				interval.setBeginValue(ac.getMax());
				interval.setEndValue(ac.getMin());
				interval.setBackgroundColor(ac.getAreaColor());
				this.addInterval(interval);
			}
		}
	}

	public void setIntervals(List intervals) {
		this.intervals = intervals;
	}

	// 指定元素的属性及其相应的属性值写入输出结果中
	public void writeXML(XMLPrintWriter writer) {
		// Attr, the text styles and the intervals come first and MapHotAreaColor last, matching
		// the tags readXML dispatches on.
		writer.startTAG(XML_TAG);
		writerAttr(writer);
		if (!(hotAreaColor == null)) {
			hotAreaColor.writeXML(writer);
		}
		writer.end();
	}

	protected void writerAttr(XMLPrintWriter writer) {
		// dialShape is written as its integer, which chartXMLType accepts alongside the shape
		// names.
		writer.startTAG("Attr").attr("meterAngle", meterAngle).attr("maxArrowAngle", maxArrowAngle)
			.attr("units", this.getUnits())
			.attr("order", order)
			.attr("designType", designType)
			.attr("tickLabelsVisible", tickLabelsVisible)
			.attr("dialShape", dialShape)
			.attr("isShowTitle", isShowTitle)
			.attr("meterType", meterType);
		// Formulas are written through toString and rebuilt from that string in readXML.
		if (startValue != null) {
			writer.attr("startValue", startValue.toString());
		}
		if (this.getEndValue() != null){
			writer.attr("endValue", this.getEndValue().toString());
		}
		if (this.getTickSize() != null){
			writer.attr("tickSize", this.getTickSize().toString());
		}
		writer.end();

		if (titleTextAttr != null) {
			// The title style is written under TextAttr's own tag, while the value and unit styles
			// are wrapped in named tags so that readXML can tell the three apart.
			titleTextAttr.writeXML(writer);
		}
		if (valueTextAttr != null){
			writer.startTAG("valueTextAttr");
			valueTextAttr.writeXML(writer);
			writer.end();
		}
		
		if (unitTextAttr != null){
			writer.startTAG("unitTextAttr");
			unitTextAttr.writeXML(writer);
			writer.end();
		}
		
		// An empty list writes no IntervalList tag, so reading it back leaves the intervals as
		// they were.
		if (intervals != null && intervals.size() > 0) {
			writer.startTAG("IntervalList");
			int size = intervals.size();
			for (int i = 0; i < size; i++) {
				MeterInterval interval = (MeterInterval) intervals.get(i);
				interval.writeXML(writer);
			}
			writer.end();
		}
	}

	/**
	 * 读取指定的 XML，内部会解析该XML
	 */
	public void readXML(XMLableReader reader) {
		// Called once per child node; each known tag name sets its own field, and unknown tags are
		// ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("Attr".equals(tagName)) {
				this.setOrder(reader.getAttrAsInt("order", AUTO));
				this.setDesignTyle(reader.getAttrAsInt("designType", AUTO));
				// meterAngle must be read before dialShape, because the compatibility checks below
				// compare the two.
				this.setMeterAngle(reader.getAttrAsInt("meterAngle", PIE));
				this.setMaxArrowAngle(reader.getAttrAsInt("maxArrowAngle", PIE));

				this.setStartValue(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("startValue", "0")));
				this.setEndValue(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("endValue", "400")));
				this.setTickSize(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("tickSize", "50")));
				this.isShowTitle = reader.getAttrAsBoolean("isShowTitle", true);
				this.meterType = reader.getAttrAsInt("meterType", METER_NORMAL);
				
				String units;
				// A missing units attribute keeps the current, localized default instead of
				// clearing it.
				if ((units = reader.getAttrAsString("units", null)) != null) {
					this.setUnits(units);
				}
				this.setTickLabelsVisible(reader.getAttrAsBoolean("tickLabelsVisible", true));

				String dialShp;
				if ((dialShp = reader.getAttrAsString("dialShape", null)) != null) {
					// For example, a dialShape of PIE with a meterAngle of 240 becomes
					// CUSTOMSHAPE, and CIRCLE with a meterAngle of 180 becomes CUSTOMSHAPE with
					// the angle forced to 360.
					this.dialShape = chartXMLType(dialShp);

					// 兼容定制仪表盘圆形版本为PIE string=PIE,int=180
					if ((this.dialShape == PIE) && (this.meterAngle != PIE)) {
						this.dialShape = CUSTOMSHAPE;
					}
					if ((this.dialShape == CIRCLE) && (this.meterAngle != CIRCLE)) {
						this.dialShape = CUSTOMSHAPE;
						this.meterAngle = CIRCLE;
					}
				}
			} else if ("TextAttr".equals(tagName)) {
				this.titleTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("valueTextAttr".equals(tagName)) {
				this.valueTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("unitTextAttr".equals(tagName)) {
				this.unitTextAttr = (TextAttr) reader.readXMLObject(new TextAttr());
			} else if ("IntervalList".equals(tagName)) {
				readInterval(reader);
			} else if (ComparatorUtils.equals(tagName, "MapHotAreaColor")) {
				// The MapHotAreaColor tag is read through a wrapper whose child node holds the
				// actual MapHotAreaColor object.
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						hotAreaColor = (MapHotAreaColor) reader.readXMLObject(new MapHotAreaColor());
					}
				});
			}

		}

	}

	private void readInterval(final XMLableReader reader) {
		// Clearing first makes a read replace the intervals rather than append to them; only
		// MeterInterval children are taken.
		intervals.clear();
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "MeterInterval".equals(reader.getTagName())) {
					intervals.add(reader.readXMLObject(new MeterInterval()));
				}
			}
		});
	}

	/**
	 * Takes a shape name or the number writeXML stores. Unrecognised or misspelled values fall back to PIE.
	 */
	private int chartXMLType(String type) {
		// 180, the integer writeXML stores for PIE, has no branch of its own and reaches PIE
		// through the initial value.
		int rtype = PIE;
		if ("PIE270".equals(type) || String.valueOf(PIE270).equals(type)) {
			rtype = PIE270;
		} else if ("CustomShape".equals(type) || String.valueOf(CUSTOMSHAPE).equals(type)) {
			rtype = CUSTOMSHAPE;
		} else if ("CIRCLE".equals(type) || String.valueOf(CIRCLE).equals(type)) {
			rtype = CIRCLE;
		} else if ("PIE".equals(type)) {
			rtype = PIE;
		}
		return rtype;
	}

	/**
	 * 拷贝
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the primitives and the units string, and the mutable members below
		// are then replaced by their own clones so that the copy shares none of them.
		MeterStyle clone = (MeterStyle) super.clone();
		if (startValue != null) {
			clone.startValue = startValue.clone();
		}
		if (endValue != null) {
			clone.endValue = endValue.clone();
		}
		if (tickSize != null) {
			clone.tickSize = tickSize.clone();
		}
		clone.meterType = meterType;
		clone.isShowTitle = isShowTitle;
		if(this.titleTextAttr != null){
			clone.titleTextAttr = (TextAttr)this.titleTextAttr.clone();
		}
		if(this.unitTextAttr != null){
			clone.unitTextAttr = (TextAttr)this.unitTextAttr.clone();
		}
		if(this.valueTextAttr != null){
			clone.valueTextAttr = (TextAttr)this.valueTextAttr.clone();
		}
		
		if (unitFormat != null) {
			clone.unitFormat = (Format) unitFormat.clone();
		}
		if (intervals != null) {
			// Builds a new list so that adding to or clearing the clone's intervals leaves this
			// object's list untouched.
			List cloneInterval = new ArrayList();
			for (int i = 0; i < this.getIntervalCount(); i++) {
				MeterInterval interval = this.getInterval(i);
				cloneInterval.add(interval.clone());
			}
			clone.setIntervals(cloneInterval);
		}
		if (hotAreaColor != null) {
			clone.hotAreaColor = (MapHotAreaColor) hotAreaColor.clone();
		}
		return clone;
	}

	/**
	 * equals 方法
	 * 
	 * @param o
	 *            比较对象
	 * @return boolean 相等返回true
	 */
	public boolean equals(Object o) {
		// The class-name check makes an instance unequal to an instance of any subclass even when
		// all fields match.
		return o instanceof MeterStyle
				&& ComparatorUtils.equals(o.getClass().getName(), this.getClass().getName())
				&& ComparatorUtils.equals(((MeterStyle) o).endValue, endValue)
				&& ComparatorUtils.equals(((MeterStyle) o).tickSize, tickSize)
				&& ((MeterStyle) o).dialShape == dialShape && ((MeterStyle) o).maxArrowAngle == maxArrowAngle
				&& ((MeterStyle) o).meterAngle == meterAngle
				&& ComparatorUtils.equals(((MeterStyle) o).units, units)
				&& ComparatorUtils.equals(((MeterStyle) o).unitFormat, unitFormat)
				&& ComparatorUtils.equals(((MeterStyle) o).intervals, intervals)
				&& ComparatorUtils.equals(((MeterStyle) o).titleTextAttr, titleTextAttr)
				&& ComparatorUtils.equals(((MeterStyle) o).unitTextAttr, unitTextAttr)
				&& ComparatorUtils.equals(((MeterStyle) o).valueTextAttr, valueTextAttr)
				&& ((MeterStyle) o).tickLabelsVisible == tickLabelsVisible
				&& ComparatorUtils.equals(((MeterStyle) o).startValue, startValue) 
				&& ((MeterStyle) o).order == order
				&& ((MeterStyle) o).designType == designType
				&& ComparatorUtils.equals(((MeterStyle) o).hotAreaColor, hotAreaColor)
				&& ((MeterStyle) o).meterType == meterType
				&& ((MeterStyle) o).isShowTitle == isShowTitle;

	}

	public JSONObject toJSONObject(Repository ep) throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("startValue", ChartBaseUtils.formula2Number(this.startValue));
		jo.put("endValue", ChartBaseUtils.formula2Number(this.endValue));
		jo.put("tickSize", ChartBaseUtils.formula2Number(this.tickSize));
		jo.put("meterAngle", this.meterAngle);
		jo.put("maxArrowAngle", this.maxArrowAngle);
		jo.put("dialShape", this.dialShape);
		jo.put("tickLabelsVisible", this.tickLabelsVisible);
		jo.put("units", this.units);
		jo.put("order", this.order);
		jo.put("designType", this.getDesignType());
		jo.put("meterType", this.meterType);
		jo.put("isShowTitle", this.isShowTitle);
		
		if (unitFormat != null) {
			jo.put("unitFormat", ChartBaseUtils.format2JS(unitFormat, ep));
		}
		jo.put("titleTextAttr", this.titleTextAttr.toJSONObject());
		jo.put("valueTextAttr", this.valueTextAttr.toJSONObject());
		jo.put("unitTextAttr", this.unitTextAttr.toJSONObject());
		// Mutates state: with no hotAreaColor, the intervals are replaced by three zero-width
		// placeholders before being exported.
		if (hotAreaColor == null) {
			doCompa();
		}
		
		if (intervals != null && intervals.size() > 0) {
			List<JSONObject> li = new ArrayList<JSONObject>();
			for (int i = 0; i < this.intervals.size(); i++) {
				MeterInterval interval = this.getInterval(i);
				li.add(interval.toJSONObject());
			}
			jo.put("intervals", li.toArray());
		}
		return jo;
	}
	
	public JSONObject getGaugeAxisConfig() throws JSONException{
		JSONObject jo = JSONObject.create();

		// Builds a JavaScript function that appends the order prefix and units to the label value;
		// toJSStringContent escapes them so that quotes or backslashes can't end the string
		// literal.
		String model = String.format("function(){return arguments[0] + \"%s\"}", toJSStringContent(ORDER[this.order] + this.units));
		jo.put("formatter", model);

		jo.put("labelStyle", JSONObject.create()
				.put("fontSize", "12px")
				.put("fontFamily", "verdana")
				.put("color", "#666666"));

		jo.put("enableTick", true).put("tickColor", "#bbbbbb")
				.put("tickWidth", 1);

		jo.put("enableMinorTick", true).put("minorTickColor", "#e2e2e2")
				.put("minorTickWidth", 1);
		
		// hotAreaColor must be non-null here; when its use type is 1, the axis range runs from the
		// first interval's begin to the last interval's end, which needs at least one interval.
		if(this.getMapHotAreaColor().getUseType() == 1){
			jo.put("min", Utils.objectToNumber(this.getInterval(0).getBeginValue().getResult(), false));
			jo.put("max", Utils.objectToNumber(this.getInterval(this.getIntervalCount()-1).getEndValue().getResult(), false));
		}


		jo.put("showLabel", true);
		return jo;
	}

	public JSONArray getBands() throws JSONException {
		JSONArray ja = JSONArray.create();
		// The bands are scaled by 10 to the power of order, e.g. order 2 gives 100; in AUTO design
		// an empty array is returned.
		double  scale = Math.pow(10, this.order);
		if (designType != AUTO) {
			if (intervals != null) {
				int count = this.intervals.size();
				for (int i = 0; i < count; i++) {
					MeterInterval interval = this.getInterval(i);
					ja.put(interval.toVanJSONObject(scale));
	
				}
			}
		}
		return ja;
	}

	public JSONObject getValueLabelConfig(Repository ep) throws JSONException {
		JSONObject jo = JSONObject.create();

		// The series name joins the value label only when isShowTitle is set.
		jo.put("identifier", "${VALUE}" + (isShowTitle ? "${SERIES}" : ""));

		String model = String.format("function(){return arguments[0] + \"%s\"}", toJSStringContent(ORDER[this.order] + this.units));
		jo.put("valueFormat", model);

		JSONObject fjo = JSONObject.create();
		fjo.put("formatter", jo);
		fjo.put("style",ChartBaseUtils.getCSSFontJSON(valueTextAttr.getFRFont(), ep));
		fjo.put("enabled", true);

		return fjo;
	}

	private static String toJSStringContent(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isLetterOrDigit(c) || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private void doCompa(){
		//默认的情况是3个
		clearAllInterval();
		MeterInterval interval = null;
		for(int i = 0; i < 3; i++){
			 interval = new MeterInterval(
			 Inter.getLocText("Fine-Engine_Chart_Meter_Field"),
			 BaseFormula.createFormulaBuilder().build(Integer.valueOf(0)),
			 BaseFormula.createFormulaBuilder().build(Integer.valueOf(0)));
			 addInterval(interval);
		}
	}
	
	public void dealFormula(FormulaProcessor p) {
		// Hands every formula to the processor: the three scale formulas, then those inside
		// hotAreaColor, then each interval's.
		if (startValue != null) p.dealWith(startValue);
		if (endValue != null) p.dealWith(endValue);
		if (tickSize != null) p.dealWith(tickSize);
		if (hotAreaColor != null) {
			hotAreaColor.dealFormula(p);
		}
		int len = getIntervalCount();
		for (int i = 0; i < len; i++) {
			MeterInterval interval = this.getInterval(i);
			interval.dealFormula(p);
		}
	}
	
	public String getMeterStyleType(){
		// Returns XML_TAG.
		return XML_TAG;
	}
	public TextAttr getValueTextAttr() {
		return valueTextAttr;
	}

	public void setValueTextAttr(TextAttr valueTextAttr) {
		this.valueTextAttr = valueTextAttr;
	}

	public TextAttr getUnitTextAttr() {
		return unitTextAttr;
	}

	public void setUnitTextAttr(TextAttr unitTextAttr) {
		this.unitTextAttr = unitTextAttr;
	}
	
	public void setShowCateName(boolean bln){
		// Sets isShowTitle, which is saved under that name and decides whether the value label
		// includes the series name.
		this.isShowTitle = bln;
	}
	
	public boolean isShowCateName(){
		return this.isShowTitle;
	}
}
