/*
 * Abstract chart axis model that keeps the axis settings a user chooses and copies them onto an
 * AxisGlyph for drawing. These settings cover line look, grid, tick marks, labels, custom range
 * and units, zoom and reversal. Line color, line style, arrow, zoom, position and reversal live in
 * fields here; the rest sits in one AxisData object reached through the getters and setters.
 * initAxisGlyph turns range and unit formulas into numbers, and subclasses steer it through
 * overridable hooks such as diffWithTimeZone and isSupportAxisLabelWrap. readXML and writeXML
 * persist the state, with unmatched tag names passed to combine, which maps older tags onto the
 * same fields.
 */
package com.fr.chart.chartattr;

import com.fr.base.BaseFormula;
import com.fr.base.BaseXMLUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.TextAttr;
import com.fr.chart.base.TimeSwitchAttr;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents an axis of chart,its subclasses can be Category Axis or
 * Value Axis.
 */
public abstract class Axis implements XMLable {
	private static final long serialVersionUID = 3591400366172688862L;

	/**
	 * XML_TAG
	 */
	public static final String XML_TAG = "Axis";


	/**
	 * Used only when reading the old AxisLabelPosition tag: a stored value of 0 hides labels, and
	 * a missing value falls back to 3, which shows them.
	 */
	private static final int LABEL_NONE = 0;
	private static final int LABEL_AROUND = 3;

	/**
	 * Copied to the glyph in initAxisGlyph, written as the axisReversed tag and compared in
	 * equals.
	 */
	protected boolean axisReversed = false;

	/**
	 * The same BOTTOM constant is the fallback when an AxisPosition tag has no value attribute.
	 */
	protected int position = AxisGlyph.BOTTOM;

	/**
	 * The old AxisLine tag falls back to this same gray, but the newLineColor tag falls back to
	 * null, so a read can leave this field null.
	 */
	private Color lineColor = new Color(176, 176, 176);

	/**
	 * Styles 21, 22 and 23 make the glyph draw arrows; the old AxisShow tag with axisShow false
	 * sets this to 0.
	 */
	private int lineStyle = 1;

	private boolean isArrowShow = false;

	private boolean isZoom = false;

	/**
	 * Holds every setting not kept in a field above; clone gives each copy its own AxisData so the
	 * two axes do not share this object.
	 */
	protected AxisData axisData = new AxisData();

	public Axis() {
	}
	/**
	 * Create axis glyph.
	 * @param data 图表数据
	 * @return return axisglyph
	 */
	public abstract AxisGlyph createAxisGlyph(ChartData data);
	
	/**
	 * Empty hook in the base class; subclasses may override it.
	 */
	public void checkSimpleAxis4PlotDemo() {
		// do nothing
	}

	/**
	 * 生成坐标轴glyph
	 * 
	 * @param axisGlyph 坐标轴
	 */
	public void initAxisGlyph(AxisGlyph axisGlyph) {
		// Runs in a fixed order: line, grid and tick attributes first, then labels, then custom
		// range and units, and the zoom flag last.
		initAxisGlyphLinesGridTickAttr(axisGlyph);

		initAxisGlyphLabelsAttr(axisGlyph);

		initAxisGlyphMinMaxValues(axisGlyph);
		
		//设置坐标轴是否具有缩放功能
		axisGlyph.setZoom(isZoom);
	}

	/**
	 * 初始化坐标轴线、网格、刻度属性
	 * 
	 * @param axisGlyph 坐标轴
	 */
	private void initAxisGlyphLinesGridTickAttr(AxisGlyph axisGlyph) {
		axisGlyph.setPosition(this.getPosition());
		axisGlyph.setAxisReversed(axisReversed);
		
		axisGlyph.setTickMarkType(this.getTickMarkType());
		axisGlyph.setSecTickMarkType(this.getSecTickMarkType());

		axisGlyph.setMainGridStyle(this.getMainGridStyle());
		axisGlyph.setMainGridColor(this.getMainGridColor());

		axisGlyph.setLineColor(this.getAxisColor());
		axisGlyph.setLineStyle(this.getAxisStyle());
	}

	/**
	 * 初始化坐标轴标签属性
	 * 
	 * @param axisGlyph 坐标轴
	 */
	private void initAxisGlyphLabelsAttr(AxisGlyph axisGlyph) {

		try {
			// The glyph gets a clone, so later edits to the glyph's text attributes do not reach
			// this axis; if cloning fails the error is logged and the glyph's text attributes are
			// left unchanged.
			axisGlyph.setTextAttr((TextAttr) this.getTextAttr().clone());
		} catch (CloneNotSupportedException e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}

		if (this.getFormat() != null) {
			// Cloned for the same reason as the text attributes, and skipped when no format is
			// set.
			axisGlyph.setFormat((Format) this.getFormat().clone());
		}

		// 属性取自[是否显示标签][标签换行]
		Number formula2Number = ChartBaseUtils.formula2Number(getLabelNumber());
		// A numeric interval turns wrapping off and is used as given, so a formula giving 2 sets a
		// label number of 2; with no numeric value, the subclass hook decides between wrapping
		// with 1 and no wrapping with 0.
		if (formula2Number != null) {
			// 如果设置了标签间隔
			axisGlyph.setLabelWrap(false);
			axisGlyph.setLabelNumber(formula2Number.intValue());
		} else {
			if (isSupportAxisLabelWrap()) {
				// 分类自动换行
				axisGlyph.setLabelWrap(true);
				axisGlyph.setLabelNumber(1);
			} else {
				// 数值表示全部隐藏，任何情况下都不会发生换行
				axisGlyph.setLabelWrap(false);
				axisGlyph.setLabelNumber(0);
			}
		}

		axisGlyph.setShowAxisLabel(this.isShowAxisLabel());

		// The arrow flag comes from the line style. Style 22 turns arrows on; the default style 1
		// leaves them off.
		axisGlyph.setArrowShow(isShowAxisWithLineStyle(getAxisStyle()));

		// A title glyph is built only for a title that exists and is marked visible.
		if (this.getTitle() != null && this.getTitle().isTitleVisible()) {
			axisGlyph.setTitleGlyph(this.getTitle().createGlyph4AxisTitle());
		}
	}

	// 带箭头的线型
	private boolean isShowAxisWithLineStyle(int lineStyle){
		return  lineStyle == 22 ||
				lineStyle ==  23 ||
				lineStyle == 21;
	}

	/**
	 * 初始化坐标轴最大值、最小值、主单位、辅助单位
	 * 
	 * @param axisGlyph 坐标轴
	 */
	private void initAxisGlyphMinMaxValues(AxisGlyph axisGlyph) {
		Number formulaValue;//公式的值
		// A custom maximum reaches the glyph only if its flag is set and the formula resolves to a
		// number; otherwise the glyph keeps its own maximum and custom flag. getMaxValue may first
		// turn a Date result into a number.
		if (isCustomMaxValue()) {
			formulaValue = dealFormula2Value(getMaxValue());
			if (formulaValue != null) {
				axisGlyph.setMaxValue(formulaValue.doubleValue());
				axisGlyph.setCustomMaxValue(isCustomMaxValue());
			}
		}

		if (isCustomMinValue()) {
			formulaValue = dealFormula2Value(getMinValue());
			if (formulaValue != null) {
				axisGlyph.setMinValue(formulaValue.doubleValue());
				axisGlyph.setCustomMinValue(isCustomMinValue());
			}
		}

		// main unit
		axisGlyph.setCustomMainUnit(isCustomMainUnit());
		// The custom flag is always passed on, but the unit value only when it is custom;
		// dealMainUnitBigDecimal falls back to 1 when the formula is not numeric.
		if (isCustomMainUnit()) {
			axisGlyph.setMainUnit(dealMainUnitBigDecimal());
		}

		axisGlyph.setCustomSecUnit(isCustomSecUnit());
		if (isCustomSecUnit()) {
			axisGlyph.setSecUnit(dealSecondUnitFormula());
		}
	}

	/**
	 * 计算公式的值：如果公式有值则以公式的值为准；否则以公式数据值拟合
	 * @param formula 公式
	 */
	private Number dealFormula2Value(BaseFormula formula) {
		// Tries three ways in turn. An FArray result uses its first element, parsed as a number or
		// date string. Otherwise the formula is converted with the time-zone offset. Failing that,
		// the formula text itself is parsed as a number or a date. Returns null only when all
		// three fail.
		Object value = formula.getResult();
		if (value instanceof FArray) {
			//确保二维聚类的值
			return dealStringOrDate2Value(((FArray) value).elementAt(0));
		}
		Number trialFormual = ChartBaseUtils.formula2Number(formula, diffWithTimeZone());
		if (trialFormual != null) {
			return trialFormual.doubleValue();
		}
		Number results = dealStringOrDate2Value(formula);
		if (results != null) {
			return results;
		}
		return null;
	}

	/**
	 * 如果公式值是字符串:如果是数字字符串：获取数字；如果是日期字符串：获取时间戳；否则为空。
	 * 
	 * @param formula
	 *            公式
	 * @return 最值（自定义）
	 */
	private Number dealStringOrDate2Value(Object formula) {
		// A null input, such as an empty FArray element, gives null rather than an exception.
		if (formula == null) {
			return null;
		}
		//是无法通过公式计算出来的值，比如一个带"=“和”"的值
		Number results = Utils.string2Number((Utils.objectToString(formula)));
		if (results != null) {
			return results.doubleValue();
		}
		// A Date gives its milliseconds plus diffWithTimeZone, which is 0 in the base class.
		if (formula instanceof Date) {
			return getTimeStamp(((Date) formula).getTime());
		}
		//去掉“=”
		Pattern patternEqual = Pattern.compile("=");
		Matcher matcherEqual = patternEqual.matcher(Utils
				.objectToString(formula));
		String afterTreat = matcherEqual.replaceAll("");
		// 去掉双引号
		Pattern p_formula = Pattern.compile("\"");
		Matcher m_formula = p_formula.matcher(afterTreat);
		String strD = m_formula.replaceAll("");
		// DateUtils.string2Date(param, isSmart)param-待转换的时间字符串;isSmart: 是否智能判断时间字符串
		Date d = DateUtils.string2Date(strD, true);
		if (d != null) {
			// A parsed date goes through date2Int with mode 6 before the offset is added, which
			// differs from the raw-milliseconds path used for a Date object.
			int date2Int = ChartBaseUtils.date2Int(d, 6);
			return getTimeStamp(date2Int);
		}
		return null;
	}

	private double getTimeStamp(double timeStamp) {
		// Each date-derived value goes through here, so an override of diffWithTimeZone shifts
		// them all.
		return timeStamp + diffWithTimeZone();
	}

	/**
	 * 给创建时间轴获取最值加上时间差
	 * 
	 * @return 0.0
	 */
	protected double diffWithTimeZone() {
		// The base class never shifts values; date axes may override this to add a time-zone
		// difference.
		return 0.0;
	}

	/**
	 * 主单位转成bigdecimal
	 * @return 主单位转成的bigdecimam
	 */
	private BigDecimal dealMainUnitBigDecimal() {
		// Checks the flag again, so the method is safe to call on its own; returns 1 when the unit
		// is not custom or not numeric.
		if (isCustomMainUnit()) {
			Number mainUnitNumber = ChartBaseUtils.formula2Number(getMainUnit());
            if (mainUnitNumber != null) {
				// Building from Double.toString keeps the decimal digits as written, so 0.1
				// becomes exactly 0.1 and not the long binary expansion that new
				// BigDecimal(double) would give.
				return new BigDecimal(Double.toString(mainUnitNumber.doubleValue()));
            }
		}

		return new BigDecimal("1");
	}

	/**
	 * 辅助单位转成double
	 * @return 公式转为double
	 */
	private double dealSecondUnitFormula() {
		// Falls back to 1.0 on the same conditions as the main unit.
		if (isCustomSecUnit()) {
			Number number = ChartBaseUtils.formula2Number(getSecUnit());
			if (number != null) {
				return number.doubleValue();
			}
		}

		return 1.0;
	}

	/**
	 * 设置是否倒转
	 * 
	 * @param reverse
	 *            倒转
	 */
	public void setAxisReversed(boolean reverse) {
		this.axisReversed = reverse;
	}

	/**
	 * 是否坐标轴倒转
	 * 
	 * 
	 * @return 是否倒转
	 */
	public boolean hasAxisReversed() {
		return this.axisReversed;
	}

	/**
	 * 设置是否自定义了最小值
	 * 
	 * 
	 * @param b 是否自定义了最小值
	 */
	public void setCustomMinValue(boolean b) {
		axisData.isCustomMinValue = b;
	}

	/**
	 * 判断是否自定义了最小值
	 * 
	 * @return 是否自定义了最小值
	 */
	public boolean isCustomMinValue() {
		return axisData.isCustomMinValue;
	}

	/**
	 * 设置自定义最小值
	 * 
	 * @param formula 自定义最小值
	 */
	public void setMinValue(BaseFormula formula) {
		axisData.minValue = formula;
	}

	/**
	 * 获取自定义最小值
	 */
	public BaseFormula getMinValue() {

		//图表自定义坐标轴最小值所填的值为日期时，date转double
		Object result = axisData.minValue == null ? null : axisData.minValue.getResult();
		// This getter has a side effect. When the stored formula's result is a Date, it replaces
		// that result with a Double from date2Int mode 6. Every later read, including writeXML and
		// equals, therefore sees the number.
		if (result instanceof Date){
			axisData.minValue.setResult(new Double(ChartBaseUtils.date2Int((Date)result, 6)));
		}

		return axisData.minValue;
	}

	/**
	 * 设置是否自定义了最大值
	 * 
	 * @param b 是否自定义最大值
	 */
	public void setCustomMaxValue(boolean b) {
		axisData.isCustomMaxValue = b;
	}

	/**
	 * 判断是否自定义了最大值
	 * 
	 * @return 是否自定义了最大值
	 */
	public boolean isCustomMaxValue() {
		return axisData.isCustomMaxValue;
	}

	/**
	 * 设置自定义最大值
	 * 
	 * @param formula 自定义最大值
	 */
	public void setMaxValue(BaseFormula formula) {
		axisData.maxValue = formula;
	}

	/**
	 * 获取自定义最大值
	 */
	public BaseFormula getMaxValue() {

		//图表自定义坐标轴最大值所填的值为日期时，date转double
		Object result = axisData.maxValue == null ? null : axisData.maxValue.getResult();
		// Same in-place conversion of a Date result as getMinValue, applied to the maximum.
		if (result instanceof Date){
			axisData.maxValue.setResult(new Double(ChartBaseUtils.date2Int((Date)result, 6)));
		}

		return axisData.maxValue;
	}

	/**
	 * 设置是否显示箭头
	 * 
	 * @param b 是否显示箭头
	 */
	public void setArrowShow(boolean b) {
		isArrowShow = b;
	}

	public boolean isArrowShow() {
		return isArrowShow;
	}

	/**
	 * 返回坐标轴的位置
	 * 
	 * @return 坐标轴的位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * 设置坐标轴的位置
	 * 
	 * @param pos
	 *            坐标轴的位置
	 */
	public void setPosition(int pos) {
		this.position = pos;
	}

	/**
	 * 获取坐标轴标题
	 * @return 坐标轴标题
	 */
	public Title getTitle() {
		return axisData.title;
	}

	/**
	 * 设置坐标轴标题
	 * @param title 坐标轴标题
	 */
	public void setTitle(Title title) {
		axisData.title = title;
	}

	
	/**
	 * 返回坐标轴网格线的样式
	 * 
	 * @return 返回坐标轴网格线的样式
	 */
	public int getMainGridStyle() {
		return axisData.mainGridStyle;
	}

	/**
	 * 设置坐标轴网格线的样式
	 * 
	 * @param style
	 *            坐标轴网格线的样式
	 */
	public void setMainGridStyle(int style) {
		axisData.mainGridStyle = style;
	}

	/**
	 * 返回坐标轴网格线的颜色
	 * 
	 * @return 返回坐标轴网格线的颜色
	 */
	public Color getMainGridColor() {
		return axisData.mainGridColor;
	}

	/**
	 * 设置坐标轴网格线的颜色
	 * 
	 * @param c
	 *            坐标轴网格线的颜色
	 */
	public void setMainGridColor(Color c) {
		axisData.mainGridColor = c;
	}

	/**
	 * 设置标签间隔
	 * @param labelIntervalNumber 标签间隔
	 */
	public void setLabelIntervalNumber(BaseFormula labelIntervalNumber) {
		axisData.labelIntervalNumber = labelIntervalNumber;
	}
	
	/**
	 * 获取标签间隔
	 * @return 坐标轴标签间隔的数目
	 */
	public BaseFormula getLabelNumber() {
		return axisData.labelIntervalNumber;
	}

	/**
	 * 设置是否显示坐标轴标签属性
	 * 
	 * @param show true for 显示坐标轴标签
	 */
	public void setShowAxisLabel(boolean show) {
		axisData.isShowAxisLabel = show;
	}

	/**
	 * 是否显示坐标轴标签属性
	 * 
	 * @return true for 显示坐标轴标签
	 */
	public boolean isShowAxisLabel() {
		return axisData.isShowAxisLabel;
	}

	/**
	 * 是否是百分比轴
	 * 
	 * 
	 * @return 是否是百分比的
	 */
	public boolean isPercentage() {
		// The base class is never a percentage axis, and setPercentage below does nothing;
		// subclasses may override both.
		return false;
	}

	/**
	 * 是否是百分比
	 * 
	 * @param percentage 是否是百分比
	 */
	public void setPercentage(boolean percentage) {
	}

	/**
	 * 分类轴是否支持标签换行
	 * 
	 * @return 如果支持 返回true 否则返回false
	 */
	public boolean isSupportAxisLabelWrap() {
		// With false here, a base axis that has no numeric label interval gets no wrapping and a
		// label number of 0.
		return false;
	}

	/**
	 * 是否是对数坐标
	 * 
	 * 
	 * @return　true if log
	 */
	public boolean isLog() {
		// The base class is never logarithmic, and setLog ignores its argument.
		return false;
	}

	/**
	 * 设置是否是对数坐标
	 * 
	 * @param log
	 *            是否转成对数坐标
	 */
	public void setLog(boolean log) {

	}

	public boolean isDate() {
		return false;
	}

	/**
	 * The base class reports a category axis; value-type subclasses may override this.
	 */
	public boolean isCategoryAxis() {
		return true;
	}

	/**
	 * 设置format
	 * 
	 * @param f 格式化对象
	 */
	public void setFormat(Format f) {
		axisData.format = f;
	}

	/**
	 * 返回格式化对象
	 * 
	 * @return 返回格式化对象
	 */
	public Format getFormat() {
		return axisData.format;
	}

	/**
	 * 设置文本属性
	 * 
	 * @param textAttr 文本属性
	 */
	public void setTextAttr(TextAttr textAttr) {
		axisData.textAttr = textAttr;
	}

	/**
	 * 返回文本属性
	 * 
	 * @return 返回文本属性
	 */
	public TextAttr getTextAttr() {
		return axisData.textAttr;
	}

	/**
	 * 返回坐标轴线条颜色
	 * 
	 * @return 返回坐标轴线条颜色
	 */
	public Color getAxisColor() {
		return this.lineColor;
	}

	/**
	 * 设置坐标轴线条颜色
	 * 
	 * @param color 坐标轴线条颜色
	 */
	public void setAxisColor(Color color) {
		lineColor = color;
	}

	/**
	 * 设置坐标轴线条样式
	 * 
	 * @param style 坐标轴线条样式
	 */
	public void setAxisStyle(int style) {
		this.lineStyle = style;
	}

	/**
	 * 返回坐标轴线条样式
	 * 
	 * @return 返回坐标轴线条样式
	 */
	public int getAxisStyle() {
		return this.lineStyle;
	}

	/**
	 * 设置坐标轴是否具有缩放功能
	 * @param zoom 是否具有缩放功能
	 */
    public void setZoom(boolean zoom) {
        this.isZoom = zoom;
    }

	/**
	 * 判断坐标轴是否具有缩放功能,适用于具有坐标轴缩放的图表
	 * @return 坐标轴是否具有缩放功能
	 */
	public boolean isZoom() {
        return this.isZoom;
    }

	public void setCustomMainUnit(boolean isCustomMainUnit) {
		axisData.isCustomMainUnit = isCustomMainUnit;
	}
	
	public boolean isCustomMainUnit() {
		return axisData.isCustomMainUnit;
	}
	
	public void setMainUnit(BaseFormula mainUnit){
		axisData.mainUnit = mainUnit;
	}
	
	public BaseFormula getMainUnit(){
		return axisData.mainUnit;
	}
	
	public void setSecUnit(BaseFormula secUnit){
		axisData.secUnit = secUnit;
	}
	
	public BaseFormula getSecUnit(){
		return axisData.secUnit;
	}
	
	public void setCustomSecUnit(boolean isCustomSecUnit){
		axisData.isCustomSecUnit = isCustomSecUnit;
	}
	
	public boolean isCustomSecUnit(){
		return axisData.isCustomSecUnit;
	}
	
	/**
	 * 获取刻度线类型
	 */
	public int getTickMarkType() {
		return axisData.tickMarkType;
	}

	public void setTickMarkType(int tickMarkType) {
		axisData.tickMarkType = tickMarkType;
	}

	public void setSecTickMarkType(int secTickMarkType){
		axisData.secTickMarkType = secTickMarkType;
	}
	
	public int getSecTickMarkType() {
		return axisData.secTickMarkType;
	}

	// 去掉双引号后按字符串判断是否为日期形式，纯整数不算日期
	private boolean isDateForm(String str) {
		// Removes double quotes, then treats optional-sign integer text such as "-42" as not a
		// date, even when date parsing would accept it.
		Pattern p_model = Pattern.compile("\"");
		Matcher m_model = p_model.matcher(str);
		String strS = m_model.replaceAll("");
		// The pattern needs at least one digit, so an empty string falls through to date parsing.
		if (strS.matches("^[+-]?[0-9]*[0-9]$")) {
			return false;
		} else if (DateUtils.string2Date(strS, true) != null) {
			// DateUtils.string2Date(param, isSmart)param-待转换的时间字符串;isSmart: 是否智能判断时间字符串
			return true;
		} else {
			return false;
		}
	}

	private String getFormulaContents(BaseFormula formula) {
		String value = Utils.objectToString(formula);
		// Removes only one leading '=', so "=A1" becomes "A1" and any later '=' stays.
		if (value.startsWith("=")) {
			value = value.substring(1);
		}
		return value;
	}

	public void dealFormula(FormulaProcessor fp) {
		if(axisData != null){
			// Passes the processor to AxisData, which holds the formulas such as range, units and
			// label interval.
			axisData.dealFormula(fp);
		}
	}

	/**
	 * super.clone copies the fields above by value; only axisData is replaced with its own clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// axis本身属性都是primitive或不可变类
		Axis axis = (Axis) super.clone();
		if (axisData != null) {
			axis.axisData = (AxisData) axisData.clone();
		}
		return axis;
	}

	/**
	 * 响应getTimeSwitchMap（）。
	 * @return timeSwitchMap 时间轴切换值数组。
	 */
	public ArrayList<TimeSwitchAttr> getTimeSwitchMap() {
		// The base axis has no time-switch values; callers must handle null.
		return null;
	}

	/**
	 * 从XML文件中读取.
	 * 
	 * @param reader
	 *            读取XML
	 */
	public void readXML(XMLableReader reader) {
		// Only child nodes are handled. Each known tag sets one group of settings, and any other
		// name goes to combine, which reads the older tag layout.
		if (reader.isChildNode()) {
			String name = reader.getTagName();

			if (ComparatorUtils.equals(name, "Title")) {
				Title title = new Title();
				reader.readXMLObject(title);
				this.setTitle(title);
			} else if (ComparatorUtils.equals("TickLine201106", name)) {
				// When the attributes are missing, the main tick type falls back to 2 and the
				// secondary one to 0.
				setTickMarkType(reader.getAttrAsInt("type", 2));
				//辅助刻度线默认为无
				setSecTickMarkType(reader.getAttrAsInt("secType", 0));
			} else if (ComparatorUtils.equals(name, "AxisLabelCount")) {
				// A missing value attribute gives a formula built from "0".
				setLabelIntervalNumber(BaseFormula.createFormulaBuilder().build(reader.getAttrAsString("value", "0")));
			} else if (ComparatorUtils.equals(name, "AxisLineStyle")) {
				this.setAxisStyle(reader.getAttrAsInt("AxisStyle", 1));
				this.setMainGridStyle(reader.getAttrAsInt("MainGridStyle", 0));
			} else if (ComparatorUtils.equals("newLineColor", name)) {
				// Both colors fall back to null when their attributes are missing, unlike the gray
				// default of the old AxisLine tag.
				this.setMainGridColor(reader.getAttrAsColor("mainGridColor", null));
				this.lineColor = reader.getAttrAsColor("lineColor", null);
			} else if (ComparatorUtils.equals(name, "newAxisAttr")) {
				// Written directly into axisData, with labels shown by default.
				axisData.isShowAxisLabel = reader.getAttrAsBoolean("isShowAxisLabel", true);
			} else if (ComparatorUtils.equals(name, "ZoomAxisAttr")) {
	            this.setZoom(reader.getAttrAsBoolean("isZoom", false));
	        } else if (ComparatorUtils.equals(name, "axisReversed")) {
                this.setAxisReversed(reader.getAttrAsBoolean("axisReversed", false));
            } else if (ComparatorUtils.equals("TextAttr", name)) {
				this.setTextAttr((TextAttr) reader.readXMLObject(new TextAttr()));
			} else if (ComparatorUtils.equals(name, "Format")) {
				this.setFormat(BaseXMLUtils.readFormat(reader));
			} else if (ComparatorUtils.equals(name, "ArrowShow")) {
				this.setArrowShow(reader.getAttrAsBoolean("arrowShow", false));
			} else if (ComparatorUtils.equals(name, "AxisRange")) {
				// Custom minimum and maximum are read from attributes of one AxisRange tag.
				this.readAxisRange(reader);
			} else if (ComparatorUtils.equals(name, "AxisPosition")) {
				this.setPosition(reader.getAttrAsInt("value", AxisGlyph.BOTTOM));
			} else if (ComparatorUtils.equals(name, "AxisUnit201106")) {
				// Main and secondary units and their custom flags come from one AxisUnit201106
				// tag.
				this.readAxisUnit(reader);
			} else {
				combine(reader);
			}
		}
	}

	/**
	 * Maps old tag names onto the current fields; names it does not recognise are ignored.
	 */
	private void combine(XMLableReader reader) {
		String name = reader.getTagName();
		if (ComparatorUtils.equals("AxisLine", name)) {
			setAxisStyle(reader.getAttrAsInt("style", 1));
			// The old tag falls back to the same gray as the field's default.
			this.lineColor = reader.getAttrAsColor("color", new Color(176, 176, 176));
		} else if (ComparatorUtils.equals(name, "AxisLineBackground")) {
			this.combiAxisLineBackground(reader);
		} else if (ComparatorUtils.equals("MainGridLine", name)) {
			this.setMainGridStyle(reader.getAttrAsInt("style", 0));
			this.setMainGridColor(reader.getAttrAsColor("color", null));
		} else if (ComparatorUtils.equals(name, "MainGridBackground")) {
			this.combiGridBackground(reader);
		} else if (ComparatorUtils.equals(name, "AxisShow")) {
			// 坐标轴隐藏了就把坐标轴线设为无
			if (!reader.getAttrAsBoolean("axisShow", true)) {
				// Only a hidden axis changes anything, by setting line style 0; a visible one
				// keeps its current style.
				this.setAxisStyle(0);
			}
		} else if (ComparatorUtils.equals(name, "AxisLabelPosition")) {
			// Only LABEL_NONE hides labels; any other value, including the default 3, shows them.
			this.setShowAxisLabel(reader.getAttrAsInt("value", LABEL_AROUND) == LABEL_NONE ? false : true);
		} else if (ComparatorUtils.equals(name, "TickLine")) {
			this.combineLine(reader);
		}
	}

	private void readAxisRange(XMLableReader reader) {
		String strTemp = "";
		// The mere presence of an attribute marks the bound as custom. An absent attribute leaves
		// the flag and formula as they were.
		if ((strTemp = reader.getAttrAsString("minValue", null)) != null) {
			this.setCustomMinValue(true);
			this.setMinValue(BaseFormula.createFormulaBuilder().build(strTemp));
		}
		if ((strTemp = reader.getAttrAsString("maxValue", null)) != null) {
			this.setCustomMaxValue(true);
			this.setMaxValue(BaseFormula.createFormulaBuilder().build(strTemp));
		}
	}

	private void readAxisUnit(XMLableReader reader) {
		String strTemp = "";
		// The flags default to false, but a unit formula is replaced only when its attribute is
		// present.
		axisData.isCustomMainUnit = reader.getAttrAsBoolean("isCustomMainUnit", false);
		axisData.isCustomSecUnit = reader.getAttrAsBoolean("isCustomSecUnit", false);
		if ((strTemp = reader.getAttrAsString("mainUnit", null)) != null) {
			axisData.mainUnit = BaseFormula.createFormulaBuilder().build(strTemp);
		}
		if ((strTemp = reader.getAttrAsString("secUnit", null)) != null) {
			axisData.secUnit = BaseFormula.createFormulaBuilder().build(strTemp);
		}
	}

	private void combiAxisLineBackground(XMLableReader reader) {
		// The nested reader acts only on a Background child; a color background supplies the line
		// color, and any other background type leaves it unchanged.
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (ComparatorUtils.equals(reader.getTagName(), "Background")) {
					Background b = BaseXMLUtils.readBackground(reader);
					if (b instanceof ColorBackground) {
						Axis.this.lineColor = ((ColorBackground) b).getColor();
					}
				}
			}

		});
	}

	private void combiGridBackground(XMLableReader reader) {
		reader.readXMLObject(new XMLReadable() {

			public void readXML(XMLableReader reader) {
				if (ComparatorUtils.equals(reader.getTagName(), "Background")) {
					Background b = BaseXMLUtils.readBackground(reader);
					if (b instanceof ColorBackground) {
						Axis.this.setMainGridColor(((ColorBackground) b).getColor());
					}
				}
			}

		});
	}

	private void combineLine(XMLableReader reader) {
		// A main tick is kept only when both its length and stroke are nonzero. len 8 with
		// mainStroke 1 keeps type (default 2), while len 0 gives type 0.
		if (reader.getAttrAsInt("len", 8) != 0 && reader.getAttrAsFloat("mainStroke", 1f) != 0) {
			this.setTickMarkType(reader.getAttrAsInt("type", 2));
		} else {
			this.setTickMarkType(0);
		}

		// secLen defaults to 0, so an old file without it always ends up with no secondary ticks.
		if (reader.getAttrAsInt("secLen", 0) != 0 && reader.getAttrAsFloat("secStroke", 1f) != 0) {
			this.setSecTickMarkType(reader.getAttrAsInt("secType", 1));
		} else {
			this.setSecTickMarkType(0);
		}
	}

	/**
	 * 把属性写到XML中去.
	 * 
	 * @param writer
	 *            写XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Tag names match the ones readXML recognises, so written files read back through the
		// current branches and not through combine.
		if (this.getTitle() != null) {
			this.getTitle().writeXML(writer);
		}

		writer.startTAG("newAxisAttr").attr("isShowAxisLabel", axisData.isShowAxisLabel).end();
		writer.startTAG("AxisLineStyle").attr("AxisStyle", this.getAxisStyle())
				.attr("MainGridStyle", this.getMainGridStyle()).end();
		writer.startTAG("newLineColor");
		// A null grid color is left out and reads back as null through its null default.
		if (this.getMainGridColor() != null)
			writer.attr("mainGridColor", this.getMainGridColor().getRGB());
		if (this.lineColor != null) {
			writer.attr("lineColor", this.lineColor.getRGB());
		} else {
			// A null line color is written as an empty attribute and not left out.
			writer.attr("lineColor", "");
		}
		writer.end();
		writer.startTAG("AxisPosition").attr("value", this.getPosition()).end();
		writer.startTAG("TickLine201106").attr("type", getTickMarkType()).attr("secType", getSecTickMarkType()).end();
		writer.startTAG("ArrowShow").attr("arrowShow", this.isArrowShow()).end();

		if (this.getTextAttr() != null) {
			this.getTextAttr().writeXML(writer);
		}
		if (this.getFormat() != null) {
			BaseXMLUtils.writeFormat(writer, this.getFormat());
		}
		// The label interval is written only when one is set, stored as the formula's text.
		if (getLabelNumber() != null) {
			writer.startTAG("AxisLabelCount").attr("value", Utils.objectToString(getLabelNumber())).end(); 
		}
		
		// The AxisRange tag is always written, but a bound appears only when it is both custom and
		// set. getMinValue and getMaxValue may turn Date results into numbers here.
		writer.startTAG("AxisRange");
		if (isCustomMinValue() && getMinValue() != null) {
			writer.attr("minValue", getMinValue().toString());
		}
		if (isCustomMaxValue() && getMaxValue() != null) {
			writer.attr("maxValue", getMaxValue().toString());
		}
		writer.end();
		
		// Both custom flags are always written, while each unit formula only when present,
		// matching what readAxisUnit expects.
		writer.startTAG("AxisUnit201106").attr("isCustomMainUnit", axisData.isCustomMainUnit).attr("isCustomSecUnit",
				axisData.isCustomSecUnit);
		if (axisData.mainUnit != null) {
			writer.attr("mainUnit", axisData.mainUnit.toString());
		}
		if (axisData.secUnit != null) {
			writer.attr("secUnit", axisData.secUnit.toString());
		}
		writer.end();
		
		writer.startTAG("ZoomAxisAttr").attr("isZoom", this.isZoom()).end();
        writer.startTAG("axisReversed").attr("axisReversed", this.axisReversed).end();

	}

	/**
	 * Compares the persisted settings plus AxisData's isLabelWrapShow. Calling getMinValue and
	 * getMaxValue here can turn Date results into numbers on both axes.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Axis
				&& ComparatorUtils.equals(((Axis) obj).getMainGridColor(), this.getMainGridColor())
				&& (((Axis) obj).getMainGridStyle() == this.getMainGridStyle())
				&& (((Axis) obj).getAxisStyle() == this.getAxisStyle())
				&& ComparatorUtils.equals(((Axis) obj).lineColor, this.lineColor)
				&& ComparatorUtils.equals(((Axis) obj).getTitle(), this.getTitle())
				&& (((Axis) obj).getPosition() == this.getPosition())
				&& (((Axis) obj).getSecTickMarkType() == this.getSecTickMarkType())
				&& (((Axis) obj).getTickMarkType() == this.getTickMarkType())
				&& ComparatorUtils.equals(((Axis) obj).getTextAttr(), this.getTextAttr())
				&& ComparatorUtils.equals(((Axis) obj).getFormat(), this.getFormat())
				&& ComparatorUtils.equals(((Axis) obj).getLabelNumber(), this.getLabelNumber())
				&& (((Axis) obj).isShowAxisLabel() == this.isShowAxisLabel())
				&& (((Axis) obj).isArrowShow() == this.isArrowShow())
				&& (((Axis) obj).isCustomMinValue() == this.isCustomMinValue())
				&& ComparatorUtils.equals(((Axis) obj).getMinValue(), this.getMinValue())
				&& (((Axis) obj).isCustomMaxValue() == this.isCustomMaxValue())
				&& ComparatorUtils.equals(((Axis) obj).getMaxValue(), this.getMaxValue())
				&& (((Axis) obj).axisData.isCustomMainUnit == axisData.isCustomMainUnit)
				&& ComparatorUtils.equals(((Axis) obj).axisData.mainUnit, axisData.mainUnit)
				&& (((Axis) obj).axisData.isCustomSecUnit == axisData.isCustomSecUnit)
				&& ComparatorUtils.equals(((Axis) obj).getSecUnit(), this.getSecUnit())
				&& (((Axis) obj).isZoom == this.isZoom
				&& (((Axis) obj).axisReversed == this.axisReversed
				&& ((Axis) obj).axisData.isLabelWrapShow == this.axisData.isLabelWrapShow));
	}
}
