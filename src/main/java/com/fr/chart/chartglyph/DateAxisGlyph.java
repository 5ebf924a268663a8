/*
 * Maps chart values onto a calendar-based axis and draws its grid lines, tick marks and date
 * labels. initMinMaxValue sets the stored min, max and main/secondary units, and
 * calculateAxisLengthUnit turns that range into pixels per unit, which getPoint2D uses to place
 * every line and label. The label-width pass, grid drawing and tick drawing each walk a Date from
 * minValue to maxValue with nextDate. nextDate changes the Date it is given, so each walk starts
 * again from a fresh Date. The axis is also exported to JSON as a "datetime" axis, with custom
 * bounds converted to milliseconds.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.type.TimeType;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateAxisGlyph extends CategoryAxisGlyph{

    private static final long serialVersionUID = -317755190103222589L;
    /**
     * Padding added to minValue when the finished range would otherwise be empty or inverted.
     */
    private static final double MAXMOREVALUE = 10d;
    /**
     * Divisor that derives the default secondary unit from the main unit.
     */
    private static final double FIVE = 5d;
    private static final double MONTHDAY = 30d;
    private static final double YEARDAY = 365d;
    /**
     * Smallest width returned by the label-width pass, even when every label is narrower.
     */
    private static final double LABEL_WIDTH = 8d;
    
    public DateAxisGlyph(){
    }
    
    /**
     * Order matters: min and preliminary max must be stored and the main unit chosen before
     * makeSureMaxValueFinally rounds the max up to a whole number of main units.
     */
    public void initMinMaxValue(double lowestValue, double highestValue){		
		// 先确定初步的minValue
		makeSureMinValue(lowestValue);
		
		// 先确定初步的maxValue
		makeSureMaxValuePreliminary(highestValue);   //初始化最大值时要考虑用户是否定义了最大值
		double minValue = getMinValue();
		double maxValue = getMaxValue();
		calculate4Unit(minValue, maxValue);
		
		// 确定最终的MaxValue
		makeSureMaxValueFinally(minValue, maxValue);
	}

    /**
     * Subtracts one unit from the drawn span when labels sit on the ticks instead of between them.
     */
    protected int tickNumberChangeUponLabelLocation(){
    	if(isDrawBetweenTick()){
    		return 0;
    	}else{
    		return -1;
    	}
    }
    
	private double getRealMinValue(){
		return getMinValue();
	}
	
	/**
	 * The axis reaches one unit past the stored max, so the last value gets a full slot.
	 */
	private double getRealMaxValue() {
	 return   getMaxValue() + 1d;
	}
	
	protected void calculateAxisLengthUnit() {
		// 按逻辑轴长確定一個单位对应的实际长度
		double delta = getRealMaxValue() - getRealMinValue() + tickNumberChangeUponLabelLocation();
		if (delta <= 0) {
			unitLength = 1;
		} else {
			// A delta between 0 and 1 is clamped to 1, so unitLength never exceeds axisLength.
			unitLength = axisLength / Math.max(1, delta);
		}
	}
	
	/**
	 * 初始化最小值
	 */
	private void makeSureMinValue(double lowestValue){
		// A custom min is taken from the value already stored; otherwise the lowest data value is
		// used. Either way the value passes through the same date conversion in the main type.
		if (isCustomMinValue()) {
			setMinValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) getMinValue(),6),getMainType()));
		} else {
			setMinValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) lowestValue,6),getMainType()));
		}
	}
	
	/**
	 * 初始化最大值
	 */
	private void makeSureMaxValuePreliminary(double highestValue){
		if (isCustomMaxValue()) {
			setMaxValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) getMaxValue(),6),getMainType()));
		} else {
			setMaxValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) highestValue,6),getMainType()));
		}
	}
	
	/**
	 * 初始化主单位和副单位
	 */
	private void calculate4Unit(double minValue, double maxValue){
		// 当最大值不大于最小值时（只有一个数据时）
		if (maxValue <= minValue ) {         //double类型不能直接用 == 来比较;
			double MAXMORE = MAXMOREVALUE;
			maxValue += MAXMORE;
		}
		
		// 计算主要单位
		if (! isCustomMainUnit()) {	
			// Without a custom main unit the step is 5, which gives a secondary unit of 1.
			setMainUnit(new BigDecimal("5"));    //默认为5
		}

		
		// 确定副单位
		if (! isCustomSecUnit()) {
			// Only the main unit is cast to int; the division is in double, so a main unit of 12
			// gives 2.4.
			setSecUnit((int)getMainUnit() / FIVE);
		}
		
	}
	
	/**
	 * 确定最大值
	 */
	private void makeSureMaxValueFinally(double minValue, double maxValue){
		// 确保maxValue为主单位的整数倍
		if ((maxValue - minValue) % getMainUnit() != 0d) {
			// Example: min 3, max 14, main unit 5: (14 - 3) % 5 = 1, so max becomes 14 + 5 - 1 =
			// 18, a span of 15.
			maxValue = (maxValue + getMainUnit() - (maxValue - minValue) % getMainUnit());
		}
		
		// 确定maxValue
		if (!isCustomMaxValue()) {
			// A custom max keeps its stored value and is not rounded.
			setMaxValue(maxValue);
		}
		
		// 保证maxValue大于minValue
		if (getMinValue() >= getMaxValue()) {
			// Runs after rounding and after any custom max, so even a custom max not above min is
			// pushed to min + 10.
			setMaxValue(getMinValue() + MAXMOREVALUE);
		}

	}
	
	/**
	 * Returns 30 for main type 2 and 365 for type 3; every other type counts as 1.
	 */
	protected double getDateTypeNumber(){
		double number=1;
		if (getMainType() == 2) {
			number=MONTHDAY;
		}else if (getMainType() == 3) {
			number=YEARDAY;
		}
		return number;
	}

	@Override
	public int getTickIndex4Value(int num) {
		// Returns the label's converted date value, not the index passed in.
		return ChartBaseUtils.date2Int(DateUtils.object2Date(categoryLabelList.get(num), true), getMainType());
		
	}

	/**
	 * 取各个轴标签中的最大宽度(同时获得定位日期轴标签)
	 * 
	 * @return 轴上的文字宽度
	 */
	protected double getMaxLabelWidthAndInitStartEndLabelDim(int side) {
		if (!isShowAxisLabel) {
			return 0;
		}
		double labelMaxWidth = LABEL_WIDTH;
		Date date1 = ChartBaseUtils.long2Date((long) minValue, getMainType());
		Date date2 = ChartBaseUtils.long2Date((long) maxValue, getMainType());
		int k = 0;
		int tickNumber4CalDim = getTickNumber4CalDim();
		// Labels are measured at the same spacing drawTicks uses for them when a label number is
		// set; otherwise the calculated tick number is used.
		int step = getLabelNumber() > 0 ? getLabelNumber() : tickNumber4CalDim;
		// The loop runs while date1 is not after date2 and the step is positive, so a zero or
		// negative step measures nothing and returns 8.
		while (isBeyondDateRange(date1, date2, (int)getMainUnit() * step)) {
			String str = "";
			if (format != null) {
				str = format.format(date1);
			} else {
				str = new java.text.SimpleDateFormat("yyyy-MM-dd").format(date1);
			}
			Dimension2D dim4 = getAxisLabelDim(str, side);
			// The first label's size is stored as the start dimension. Every later one overwrites
			// the end dimension, which finally holds the last label's size.
			if (k == 0) {
				startLabelDim = dim4;
				k++;
			} else {
				endLabelDim = dim4;
			}

			double labelWidth = getAxisLabelWidth(str, side);
			labelMaxWidth = (labelWidth < labelMaxWidth) ? labelMaxWidth : labelWidth;

			date1 = nextDate(date1, getMainType(), (int)getMainUnit() * step);
		}
		return labelMaxWidth;
	}
	
	public Point2D getPoint2D(double value){
		// Distance from the axis start, which is minValue: value = min + 3 at 10 px per unit lies
		// 30 px away.
		double length = (value - getCrossValue()) * unitLength;
		double x = hasAxisReversed() ? length : -length;
		double y = hasAxisReversed() ? -length : +length;

		// 按轴位置分别处理（左右为竖直方向，其余为水平方向）
		if(getPosition() != 2 && getPosition() != 4){
			return new Point2D.Double (originPoint.getX() + y, originPoint.getY());
		}else{
			return new Point2D.Double (originPoint.getX(), originPoint.getY() + x);
		}
	}

	public void drawAxisGrid(Graphics g) {
		if (!needDrawMainAxisGrid()){
			return;
		}
		drawGridLine(g, getMainGridStyle(), getMainGridColor(), (int)getMainUnit(), getMainType());
	}

	private boolean needDrawMainAxisGrid() {
		// Grid lines need a non-zero style, a positive main unit and a colour.
		if ((getMainGridStyle() == 0) || getMainUnit() <= 0 || getMainGridColor() == null) {
			return false;
		}
		return true;
	}

	private void drawGridLine(Graphics g, int mainGridStyle, Color color, int step, int type) {
		Graphics2D g2 = (Graphics2D)g;
		// The caller's stroke and paint are saved here and put back after the loop.
		Stroke old = g2.getStroke();
		Paint oldPaint = g2.getPaint();
		g2.setPaint(color);
		g2.setStroke(GraphHelper.getStroke(mainGridStyle));

		Date date1 = ChartBaseUtils.long2Date((long) minValue, getMainType());
		Date date2 = ChartBaseUtils.long2Date((long) maxValue, getMainType());

		int tickSamplingTime = getTickSamplingTime();

		DateUtils.object2Date(new Double(getMinValue()), false);

		
		// Grid lines are spaced by the main unit times the tick sampling time, and the label
		// number is not used here.
		while (isBeyondDateRange(date1, date2, step * tickSamplingTime)) {			
			
			Line2D[] array = getGridLine(ChartBaseUtils.date2Int(date1, getMainType()));
			
			for (int i = 0; i < array.length; i++) {
				g2.draw(array[i]);
			}

			date1 = nextDate(date1, type, step * tickSamplingTime);
		}
		
		g2.setPaint(oldPaint);
		g2.setStroke(old);
	}

	protected void drawAxisLine(Graphics g, int side) {
		Graphics2D g2 = (Graphics2D)g;
		Paint oldPaint = g2.getPaint();
		Stroke old = g2.getStroke();
		int lineStyle = getLineStyle();
		if (getLineColor() != null && lineStyle != 0) {
			g2.setPaint(getLineColor());
			g2.setStroke(GraphHelper.getStroke(lineStyle));
			if(getMinValue() == getMaxValue()){
				return;
			}
			// With labels between ticks the line runs from min to max + 1; otherwise it runs from
			// min to max.
			g2.draw(new Line2D.Double(getPoint2D(getRealMinValue()),getPoint2D(getRealMaxValue() + tickNumberChangeUponLabelLocation())));
			drawArrow(g2, getPoint2D(getMinValue()), getPoint2D(getMaxValue()));
		}

		drawTicks(g, side);
		
		g2.setStroke(old);
		g2.setPaint(oldPaint);
	}

	protected void drawTicks(Graphics g, int side) {
		if (axisLength < 1) {
			return;
		}
		BasicStroke stroke = new BasicStroke(1f, BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_MITER);

		Date date1 = ChartBaseUtils.long2Date((long) minValue, getMainType());
		Date date2 = ChartBaseUtils.long2Date((long) maxValue, getMainType());
		// Without a configured format, labels fall back to year-month-day.
		Format format = getFormat() == null ? new SimpleDateFormat("yyyy-MM-dd") : getFormat();
		
		int tickSamplingTime = getTickSamplingTime();
		// The label number, when positive, multiplies the advance of both tick loops and the label
		// loop, while the loop condition tests only the unit.
		int step = getLabelNumber() > 0 ? getLabelNumber() : tickSamplingTime;
		// 标签画在刻度之间时偏移半个单位
		double labelOffset = isDrawBetweenTick() ? 0.5 : 0.0;
		
		//画主要分类刻度
		while (isBeyondDateRange(date1, date2, (int)getMainUnit())) {
			// Major ticks are 5 long; minor ticks below are 3 long.
			double value = ChartBaseUtils.date2Int(date1, getMainType());
			
			Line2D[] ticks = getTickLine(value, 5, getTickMarkType());	
			
			drawTickLine(g, ticks, stroke);

			date1 = nextDate(date1, getMainType(), (int)getMainUnit() * step);
		}
		
		//画次要分类刻度
		date1 = ChartBaseUtils.long2Date((long) minValue, getMainType());
		// Minor ticks are drawn only when ticks are not sampled. The unit is cast to int, so a
		// secondary unit of 0.6 becomes 0 and the loop draws none.
		if (tickSamplingTime <= 1) {
			while (isBeyondDateRange(date1, date2, (int)getSecUnit())) {
				double value = ChartBaseUtils.date2Int(date1, getMainType());
				
				Line2D[] ticks = getTickLine(value, 3, getSecTickMarkType());	
				
				drawTickLine(g, ticks, stroke);

				// Minor ticks advance in the secondary type, but their value is still converted
				// with the main type.
				date1 = nextDate(date1, getSecondType(), (int)getSecUnit() * step);
			}
		}
		
		//画主要分类刻度标签
		date1 = ChartBaseUtils.long2Date((long) minValue, getMainType());
		// Collects the bounds of each label already drawn; a label whose bounds cross any of them
		// is skipped, so the first label in date order takes priority.
		GeneralPath path = new GeneralPath();
		Rectangle2D bounds;
		double date;
		String str;
		
		while (isBeyondDateRange(date1, date2, (int)getMainUnit())) {
			
			date = ChartBaseUtils.date2Int(date1, getMainType());
			
			str = format.format(date1);
			bounds 	= getLabelBounds(date, labelOffset, str, side);
			if(!path.intersects(bounds)){
				drawLabel(g, date, labelOffset, str, side);
				path.append(bounds, false);
			}

			date1 = nextDate(date1, getMainType(), (int)getMainUnit() * step);
		}
		
	}

	private boolean isBeyondDateRange(Date d1, Date d2, int step) {
		// True while d1 is at or before d2 and the step is positive; a non-positive step ends
		// every loop at once.
		if (d1.getTime() <= d2.getTime() && step > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 返回一个日期值。按参数decidedField指定域在date上加上n得到一个日期对象
	 * 
	 * @param date
	 *            Date 原日期对象
	 * @param decidedField
	 *            int 日期对象域
	 * @param n
	 *            int 增加量
	 * @return Date 返回一个日期对象
	 */
    public Date nextDate(Date date, int decidedField, int n) {
		// Codes: 1 day, 2 month, 3 year, 4 hour, 5 minute, 6 second. Any other code leaves the
		// date unchanged. The Date passed in is changed in place and returned. Date setters roll
		// over, so adding 2 months to November gives January of the next year.
		if (decidedField == 6) {
			date.setSeconds(date.getSeconds()+n);
		} else if (decidedField == 5) {
			date.setMinutes(date.getMinutes()+n);
		} else if (decidedField == 4) {
			date.setHours(date.getHours()+n);
		} else if (decidedField == 2) {
			date.setMonth(date.getMonth()+n);
		} else if (decidedField == 3) {
			date.setYear(date.getYear()+n);
		} else if (decidedField == 1) {
			date.setDate(date.getDate()+n);
		}
		return date;
	}
	
	/**
	 * 返回坐标轴起点对应的值（即最小值）
	 * @return double 起点对应的值
	 */
	public double getCrossValue(){
		// The axis starts at the stored min, so getPoint2D measures every value from there.
		return getRealMinValue();
	}

	/**
	 * 获取坐标轴箭头指向的值
	 * @return 该坐标轴箭头指向的值（即最大值）
	 */
	@Override
	public double getArrowValue(){
		// Returns max + 1, matching the end the axis length is based on.
		return getRealMaxValue();
	}
	
	/**
     * 导出配置
     * @return            配置
	 * @throws JSONException 
     */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		// Adds the main and secondary date types to the fields written by the parent.
		JSONObject jo = super.toJSONObject(repo);

		jo.put("mainType", this.getMainType());
		jo.put("secondType", this.getSecondType());

		return jo;
	}

	public String getJSAxisType() {
		return "DateAxisGlyph";
	}

	@Override
	public String getVanAxisStringType() {
		return "datetime";
	}

	@Override
	protected void addMinMaxValue(JSONObject jo, Repository repo) throws JSONException {
		// 8.64E7为一天的毫秒数
		if (isCustomMaxValue) {
			// Stored values count days here, so a max of 2 exports as 1.728E8.
			jo.put("max", getMaxValue() * 8.64E7);
		}
		if (isCustomMinValue) {
			jo.put("min", getMinValue() * 8.64E7);
		}

		if (isCustomMainUnit()) {
			// The interval is the unit count times the length of one main-type period in
			// milliseconds.
			jo.put("tickInterval", getMainUnit() * VanChartAttrHelper.getTimeTypeMilliSecond(TimeType.parseInt(getMainType())));
		}

		if(isCustomSecUnit()){
			jo.put("minorTickInterval", getSecUnit() * VanChartAttrHelper.getTimeTypeMilliSecond(TimeType.parseInt(getSecondType())));
		}
	}

	@Override
	public String getAxisName() {
		return "DateAxis";
	}
	
	
}
