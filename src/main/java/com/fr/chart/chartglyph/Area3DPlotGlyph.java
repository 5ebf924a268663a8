/*
 * Lays out and draws a 3D area chart on a category plot. layoutDataSeriesGlyph works out a depth
 * and then calls layoutWithStacked. That method gives each series an Area3D polygon. The polygon's
 * top edge is the running sum of absolute values up to that series, and its bottom edge is the sum
 * up to the series before, so this layout always stacks. Every Area3D shares this plot's
 * Projection object, which also places the hit shape of each data point. draw paints the 3D
 * backdrop, the axes and the series, and paints labels after the series so no area covers them.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * @see Area3D
 */
public class Area3DPlotGlyph extends CategoryPlotGlyph implements Plot3DGlyph {
	
	private static final long serialVersionUID = 823999902188932597L;

	/**
	 * Used to take half of the gap between series as the depth offset.
	 */
	private final static double HALF = 0.5;
	
	// Projection信息
	private Projection projection = new Projection();
	
	// Deep信息, -1表示自动
	private int deep = -1;
	/**
	 * Fallback depth base, read only when deep is -1 and converted through
	 * Projection.projecteeDeep in layoutDataSeriesGlyph.
	 */
	private int deepBase = -1;
	
	// 各个表间隔百分比(各个表之间间隔所占的宽度比例)
	private double seriesIntervalPercent;

	public Area3DPlotGlyph() {
	}

	/**
	 * 取得 3D效果的参数描述
	 * @return 3D效果的参数描述
	 */
	public Projection getProjection() {
		return projection;
	}

	/**
	 * 设置3D效果的参数描述
	 * @param projection 3D效果的参数描述
	 */
	public void setProjection (Projection projection) {
		this.projection = projection;
	}

	/**
	 * 设置sreiesInverval
	 * @param seriesIntervalPercent 
	 */
	public void setSeriesIntervalPercent(double seriesIntervalPercent) {
		this.seriesIntervalPercent = seriesIntervalPercent;
	}

	/**
	 * 设置D的大小。 
	 * <p>
	 * 如果X轴轴线长为600,比如deep为300或者300的频率.
	 * 如果为-1，D的大小没有指定，显示效果由<code>deepBase</code>决定
	 * @param deep D的大小
	 */
	public void setDeep(int deep) {
		this.deep = deep;
	}

	/**
	 * 取得D的大小
	 * @return D的大小
	 */
	public int getDeep() {
		return this.deep;
	}

	/**
	 * 设置3D效果，deep没有指定情况下的Chart的显示效果。
	 * <p>如果(deep==-1)，子图的显示由组成子图的数据个数决定。<br> 
	 * deep == -1,如果deepBase为正数，
	 * 各个子图为固定大小deepBase.<br>
	 * Base的单位与图中Projection的deep一致.比如Base为300的频率
	 * @param deepBase 3D子图的base长度
	 */
	public void set3DDeepBase(int deepBase) {
		this.deepBase = deepBase;
	}

	public int getDeepBase() {
		return deepBase;
	}

	/**
	 * 布局坐标轴
	 */
	public void layoutAxisGlyph(int fontLimitHeight) {
		layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), true, fontLimitHeight);
	}

    /**
     * Kept empty, so this plot leaves the Graphics clip as it is.
     */
    protected void resetClip(Graphics2D g2d) {
    	//nothing to do
    }

	/**
	 * 布局DataSeries
	 */
	public void layoutDataSeriesGlyph(int fontLimitHeight) {
		// 计算深度
		double deep = (double) getDeep();
		// Only the exact value -1 triggers the fallback; any other value, even another negative
		// one, is used as the depth as given.
		if (deep == -1) {
			deep = getProjection().projecteeDeep(getDeepBase());
		}

		// Labels are placed per point during this layout, and dealLabelBoundsInOrder then adjusts
		// their bounds, so it must run after the layout.
		layoutWithStacked(deep, fontLimitHeight, createColors4Series());
		
		dealLabelBoundsInOrder();
	}

	/**
	 * 面堆积图布局
	 */
	private void layoutWithStacked(double deep, int fontLimitHeight, Color[] seriesColors) {
		// 先计算series宽、间距和deep偏移
		double seriesDeep = deep / (1 + seriesIntervalPercent);
		double seriesOffset = -seriesIntervalPercent * seriesDeep * HALF;

		for (int seriesIndex = 0; seriesIndex < getSeriesSize(); seriesIndex++) {
			DataSeries tmpSeries = getSeries(seriesIndex);

			// 设置DataSeries的DrawImpl
			Area3D area3D = new Area3D(seriesOffset, seriesDeep);
			tmpSeries.setDrawImpl(area3D);
			area3D.setProjection(projection);
			area3D.setTopSize(getCategoryCount());

			// Only series 0 is flagged as first in its Area3D.
			if (seriesIndex == 0) {
				area3D.setIsFirst(true);
			}
			
			//根据条件设置area3D的样式
			getConditionCollection().changeStyleConditionWithInfo(area3D.getColorInfo(), tmpSeries, seriesColors);

			// 计算堆积值
			double[] preValues = new double[tmpSeries.getDataPointCount()];
			for (int pointIndex = 0; pointIndex < tmpSeries.getDataPointCount(); pointIndex++) {
				calculatePreValueWithStacked(area3D, tmpSeries.getDataPoint(pointIndex), preValues, seriesOffset, pointIndex, seriesIndex, fontLimitHeight);
			}

			// Walks the categories back from last to first, so the bottom edge runs right to left
			// after the top edge ran left to right, giving one closed outline.
			for (int pointIndex = preValues.length - 1; pointIndex >= 0; pointIndex--) {
				area3D.lineTo((float)((getxAxisGlyph().getPoint2D(pointIndex)).getX()), (float) preValues[pointIndex]);
			}
			area3D.closePath();
		}
	}

	/**
	 * 计算对应dataseries，datapoint的面积值
	 */
	private void calculatePreValueWithStacked(Area3D area3D, DataPoint dPoint, double[] preValues, double seriesOffset,
			int pointIndex, int seriesIndex, int fontLimitHeight) {
		getDataPointPercentValue(seriesIndex, pointIndex);
		
		float xPoint = (float) getxAxisGlyph().getPointInBounds(pointIndex).getX();

		double y0 = 0;
		double y1 = 0;

		double nowValue = getPrePercentValue(seriesIndex, pointIndex);
		// For series 0 the index passed is -1, so no series is summed and the bottom edge sits at
		// value 0.
		double preValue = getPrePercentValue(seriesIndex - 1, pointIndex);
		// Adds the y of the axis bounds to the in-bounds point to get a plot-relative y.
		y0 = getyAxisGlyph().getBounds().getY() + (float) getyAxisGlyph().getPointInBounds(nowValue).getY();
		preValues[pointIndex] = getyAxisGlyph().getBounds().getY() + (float) getyAxisGlyph().getPointInBounds(preValue).getY();

		// 设置点的坐标,父类需要用到
		dealPointPath(dPoint, area3D, xPoint, (float) y0, seriesOffset, pointIndex);

		// 父类方法会初始化datapointLabel的bounds,但是这个地方不想用,所以继续在布局结束后进行重新调整.
		dealDataPointLabel(dPoint, fontLimitHeight);
	}

	// 取seriesIndex及以下的百分比值的和
	private double getPrePercentValue(int seriesIndex, int pointIndex) {
		// Sums absolute values at one category: base over all series, seriesValue over series 0 to
		// seriesIndex. Example: values 2, 3, 5 with seriesIndex 1 give 5, or 5/10 = 0.5 on a
		// percentage axis; a zero base yields 0 instead of a division. Every series must have a
		// data point at pointIndex.
		double base = 0;
		double seriesValue = 0;
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries s = getSeries(i);
			base += Math.abs(s.getDataPoint(pointIndex).getValue());
			if (i <= seriesIndex) {
				seriesValue += Math.abs(s.getDataPoint(pointIndex).getValue());
			}
		}
		if (getyAxisGlyph().isPercentage()) {
			return base == 0 ? 0 : seriesValue / base;
		}
		return seriesValue;
	}

	/**
	 * 获取label的bounds
	 * @param d label的大小
	 * @param bounds 参考的bounds
	 * @param position label的位置
	 * @return label的bounds
	 */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D d, Rectangle2D bounds, int position) {
    	return getDataPointLabelBoundsWithPosition4Line(d, bounds, position);
	}
	
	/**
	 * 设置datapoint的坐标,父类会用到
	 */
	private void dealPointPath(DataPoint dp, Area3D area3D, float x, float y, 
			double seriesOffset, int pointIndex) {
		// The first point starts the outline; later points extend the top edge.
		if (pointIndex == 0) {
			area3D.moveTo(x, y);
		} else {
			area3D.lineTo(x, y);
		}

		// 设置shape的目的是,父类会用到.
		Point2D topPoint = projection.projectee(x, y, seriesOffset);
		dp.setShape(new Arc2D.Double(topPoint.getX() - 3, topPoint.getY() - 3, 6, 6, 0, 360, Arc2D.PIE));
	}

	/**
	 * 面积图的绘制函数
	 * @param g 绘图设备
	 * @param isCut 是否切图
	 */
	public void draw(Graphics g, int isCut) {
		Graphics2D g2d = (Graphics2D) g;

		// The backdrop and the y axis are drawn in the caller's coordinates before the translate;
		// the x axis and the series are drawn relative to the plot's top-left corner.
		draw3DInfo(g, isCut);
		
		drawAxisGlyph4ThreeD(getyAxisGlyph(), g, isCut);
		
		g2d.translate(getBounds().getX(), getBounds().getY());

		drawAxisGlyph4ThreeD(getxAxisGlyph(), g, isCut);

		// 绘制plotGlyph
		if (isStacked()) { 
			for (int i = 0, seriesSize = getSeriesSize(); i < seriesSize; i++) {
				getSeries(i).draw(g, isCut);
			}
			for (int i = 0, seriesSize = getSeriesSize(); i < seriesSize; i++) {
				getSeries(i).drawLabel(g, isCut);
			}
		} else {
			for (int i = getSeriesSize() - 1; i >= 0; i--) {
				getSeries(i).draw(g, isCut);
			}
			
			for (int i = getSeriesSize() - 1; i >= 0; i--) {
				getSeries(i).drawLabel(g, isCut);
			}
		}
		
		// Undoes the translate, so the caller gets back its original Graphics origin.
		g2d.translate(- getBounds().getX(), - getBounds().getY());
	}

	/**
	 * Equality adds deep, seriesIntervalPercent and projection to the parent's check.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Area3DPlotGlyph
				&& super.equals(obj)
				&& ((Area3DPlotGlyph) obj).deep == deep
				&& ((Area3DPlotGlyph) obj).seriesIntervalPercent == seriesIntervalPercent
				&& ComparatorUtils.equals(((Area3DPlotGlyph) obj).projection, projection);
	}

	public boolean is3DPlotGlyph() {
		return true;
	}

	public JSONObject toJSONObject(Repository data) throws JSONException {
		JSONObject jo = super.toJSONObject(data);

		jo.put("projection", projection.toJSONObject());
		jo.put("seriesIntervalPercent", seriesIntervalPercent);
		jo.put("deep", deep);

		return jo;
	}

	public String getPlotDetailType() {
		String type = "Area3DPlotGlyph";
		// Example: a stacked plot on a percentage axis gives "Area3DPlotGlyph-Stack-Percent".
		if (isStacked()) {
			type += "-Stack";
		}
		
		if (getyAxisGlyph().isPercentage()) {
			type += "-Percent";
		}
		
		return type;
	}

	@Override
	public String getPlotGlyphType() {
		return "Area3DPlotGlyph";
	}

	@Override
	public String getChartType() {
		return "Area3D";
	}

	@Override
	public String getSmallIconType() {
		return "Area";
	}
}
