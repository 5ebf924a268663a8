/*
 * Sizes and places bubbles for a scatter-based chart that also has a force-bubble mode, switched
 * by forceBubble. In force mode the bubble measure is the point's value; otherwise it is the size
 * value. Most label, tooltip, JSON and shape methods branch on the same flag.
 * initAllBubbleDataPoint fills a per-point BubbleGlyphInfo in two passes: the first classifies
 * each point and collects value ranges, and the second turns the ranges into radii. The marker
 * drawing methods then read those radii.
 */
package com.fr.plugin.chart.bubble;

import com.fr.chart.ChartWebPara;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerGlyph;
import com.fr.general.Background;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.MaxAndMinDisplay;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.bubble.utils.DisplayType;
import com.fr.plugin.chart.bubble.utils.MaxAndMin;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.scatter.VanChartScatterPlotGlyph;
import com.fr.plugin.chart.scatter.attr.ScatterAttrLabel;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import com.fr.plugin.chart.vanchart.VanChartGlyph;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

/**
 * 气泡图主体
 *
 */
@EnableMetrics
public class VanChartBubblePlotGlyph extends VanChartScatterPlotGlyph {
	/**
	 * Read by most overrides below to choose between force-bubble and plain bubble behaviour.
	 */
	private boolean forceBubble = false;
	private static final double D_TO_CENTER = 10;
	/**
	 * Holds one value range per series name plus one overall range; intMinAndMaxDisplay fills it
	 * and initAllDataPointRadius reads it.
	 */
	private MaxAndMinDisplay maxAndMinDisplay = new MaxAndMinDisplay();

	private Map<String, VanChartDataPoint> seriesClusterMap = new HashMap<String, VanChartDataPoint>();
    /**
     * Per-point display type, radius and position, created on demand by getBubbleGlyphInfo.
     */
    private Map<VanChartDataPoint, BubbleGlyphInfo> bubbleGlyphInfoMap = new HashMap<VanChartDataPoint, BubbleGlyphInfo>();

	public boolean isForceBubble() {
		return forceBubble;
	}

	public void setForceBubble(boolean forceBubble) {
		this.forceBubble = forceBubble;
	}

	@Override
	public String getChartType() {
		return isForceBubble() ? "forceBubble" : "bubble";
	}

	@Override
	public JSONObject getPlotOptionsJSON(Repository reportContext, boolean isJSDraw, ChartWebPara chartWebPara) throws JSONException {
		// Adds the force flag and, when a default bubble attribute exists, its own fields on top
		// of the scatter plot options.
		JSONObject plotOption = super.getPlotOptionsJSON(reportContext, isJSDraw, chartWebPara);
		plotOption.put("force", isForceBubble());
        VanChartAttrBubble defaultAttrBubble = getDefaultAttrBubble();
        if(defaultAttrBubble != null) {
            defaultAttrBubble.toJSONObject(plotOption, reportContext);
        }
		return plotOption;
	}

	/**
	 * Left empty, so no marker options are written for bubbles.
	 */
	@Override
	protected void addMarkerToJSON(JSONObject plotOption, Repository reportContext, VanChartAttrMarker attrMarker, ChartWebPara chartWebPara) throws JSONException {
	}
	
	/**
	 * 获取 series 外层的一些配置属性
	 */
	@Override
	public void addOtherJSON(JSONObject seriesOption, Repository reportContext, VanChartGlyph plotGlyph) throws JSONException {
		// In force mode the parent's series-level options are not added.
		if (!isForceBubble()) {
			super.addOtherJSON(seriesOption, reportContext, plotGlyph);
		}
	}

	@Override
	protected String getLabelText(AttrLabel attr, VanChartDataPoint dataPoint) {
		if(forceBubble){
			return VanChartAttrHelper.getLabelText(attr.getContent(), dataPoint);
		}
		return  VanChartAttrHelper.getScatterLabelText(attr.getContent(), dataPoint);
	}

	@Override
	protected AttrLabel getDefaultAttrLabel() {
		// The first call picks the class from the mode at that moment and caches the result; later
		// calls return the cached attribute.
		if (defaultAttrLabel == null) {
			ConditionAttr attr = getConditionCollection().getDefaultAttr();
			defaultAttrLabel = isForceBubble() ? attr.getExisted(AttrLabel.class) : attr.getExisted(ScatterAttrLabel.class);
		}

		return defaultAttrLabel;
	}

	@Override
	protected AttrTooltip getDefaultAttrTooltip() {
		if (defaultAttrTooltip == null) {
			ConditionAttr attr = getConditionCollection().getDefaultAttr();
			defaultAttrTooltip = isForceBubble() ? attr.getExisted(AttrTooltip.class) : attr.getExisted(ScatterAttrTooltip.class);
		}

		return defaultAttrTooltip;
	}

	private double getDataPointRadius(VanChartDataPoint dataPoint, double min, double max, VanChartAttrBubble attrBubble) {
		// Equal bounds would make the square-root denominator zero, so every point then gets the
		// minimum radius.
		if (max == min) {
			return attrBubble.getMinDiameter() / 2d;
		}

		// Radius grows with the square root of the magnitude, so bubble area tracks the value.
		// Example: min 4, max 100, diameters 10 to 50 give radii 5 to 25; a value of 36 gives 5 +
		// 20 / (10 - 2) * (6 - 2) = 15.
		double value = Math.abs(getDataPointValue(dataPoint));
		double minRadius = attrBubble.getMinDiameter() / 2d;
		double maxRadius = attrBubble.getMaxDiameter() / 2d;
		return minRadius + (maxRadius - minRadius) / (Math.sqrt(max) - Math.sqrt(min)) * (Math.sqrt(value) - Math.sqrt(min));

	}

	@Override
	public boolean isDisplayDataPointWithAttrBubble(VanChartDataPoint dataPoint) {
		// Lookup order is the point's own attribute, then its series' attribute, then the default
		// condition attribute. A point with none of them is always shown.
		VanChartAttrBubble attrBubble = dataPoint.getAttrBubble();
		double value = getDataPointValue(dataPoint);
		if (attrBubble != null) {
			return isAvailable(attrBubble, value);
		}

		attrBubble = getSeries(dataPoint.getSeriesIndex()).getAttrBubble();
		if (attrBubble != null) {
			return isAvailable(attrBubble, value);
		}

		attrBubble = getConditionCollection().getDefaultAttr().getExisted(VanChartAttrBubble.class);
		if(attrBubble != null) {
			return isAvailable(attrBubble, value);
		}

		return true;
	}

	@Override
	protected boolean isNullDisplay(VanChartDataPoint dataPoint) {
		// A point counts as displayable exactly when its mode-specific value is not null.
		return !isDataPointValueIsNull(dataPoint);
	}

	@Override
	public boolean isDataPointValueIsNull(VanChartDataPoint dataPoint) {
		return isForceBubble() ? dataPoint.isValueIsNull() : dataPoint.isSizeIsNull();
	}

	/**
	 * 负号是否在图中显示规则
	 */
	private boolean isAvailable(VanChartAttrBubble attrBubble, double value) {
		// Negative values are hidden only when the governing attribute disables them; zero and
		// positive values always pass.
		if (!attrBubble.isDisplayNegative() && value < 0)
			return false;
		return true;
	}

	/**
	 * 返回气泡 glyph 的信息
	 */
	private BubbleGlyphInfo getBubbleGlyphInfo(VanChartDataPoint dp) {
		// Lazily creates the entry, so a point seen here for the first time starts as IN_ALL with
		// radius 0.
		BubbleGlyphInfo binf = bubbleGlyphInfoMap.get(dp);
		if (binf == null) {
			binf = new BubbleGlyphInfo();
			bubbleGlyphInfoMap.put(dp, binf);
		}
		return binf;
	}

	/**
	 * 初始化所有气泡点
	 */
	 @Override
	protected void initAllBubbleDataPoint() {
		// Order matters: ranges must be complete before radii are computed, since each radius
		// depends on the whole series' or chart's range.
		intMinAndMaxDisplay();
		initAllDataPointRadius();
		initAllDataPointPosition4ForceBubble();
	}

	/***************************maxAndMin系列begin*********************************/

	private void intMinAndMaxDisplay() {
		int seriesCount = getSeriesSize();
		for (int seriesIdx = 0; seriesIdx < seriesCount; seriesIdx++) {
			VanChartDataSeries series = getSeries(seriesIdx);
			// Seeded so that the first absolute value replaces both bounds; the loop only raises
			// the max and lowers the min.
			MaxAndMin maxAndMin = new MaxAndMin(-Double.MAX_VALUE, Double.MAX_VALUE);
			maxAndMinDisplay.getSeriesMaxAndMinMap().put(series.getSeriesName(), maxAndMin);
			int dataPointCount = series.getDataPointCount();

			// 计算各层级各序列结点的范围
			for (int pointIdx = 0; pointIdx < dataPointCount; pointIdx++) {
				VanChartDataPoint dataPoint = series.getDataPoint(pointIdx);
				BubbleGlyphInfo bubbleInfo = getBubbleGlyphInfo(dataPoint);
				// Hidden points get NO_DISPLAY and add nothing to any range.
				if (!isDisplayDataPoint(dataPoint)) {
					bubbleInfo.setBubbleDisplay(DisplayType.NO_DISPLAY);
					continue;
				}

				VanChartAttrBubble selfAttrBubble = dataPoint.getAttrBubble();	//结点级
				VanChartAttrBubble seriesAttrBubble = series.getAttrBubble();	//层级

				// A point's own attribute makes it INDEPENDENT, and it is left out of all ranges.
				if (selfAttrBubble != null) {	//独立
					bubbleInfo.setBubbleDisplay(DisplayType.INDEPENDENT);
				} else if (seriesAttrBubble != null) { 	//一个层级
					bubbleInfo.setBubbleDisplay(DisplayType.IN_SERIES);

					// Magnitude is used so that negative values are sized the same way
					// getDataPointRadius sizes them.
					double tempValue = Math.abs(getDataPointValue(dataPoint));
					if (tempValue > maxAndMin.getMax()) {
						maxAndMin.setMax(tempValue);
					}
					if (tempValue < maxAndMin.getMin()) {
						maxAndMin.setMin(tempValue);
					}
				} else {	//全部
					// Points with neither attribute share one range across all series.
					bubbleInfo.setBubbleDisplay(DisplayType.IN_ALL);

					double tempValue = Math.abs(getDataPointValue(dataPoint));
					if (tempValue > maxAndMinDisplay.getMaxAndMin().getMax()) {
						maxAndMinDisplay.getMaxAndMin().setMax(tempValue);
					}
					if (tempValue < maxAndMinDisplay.getMaxAndMin().getMin()) {
						maxAndMinDisplay.getMaxAndMin().setMin(tempValue);
					}
				}

			}
		}
	}


	/**
	 * 初始化所有结点的半径
	 */
	private void initAllDataPointRadius() {
		int seriesCount = getSeriesSize();
		for (int seriesIdx = 0; seriesIdx < seriesCount; seriesIdx++) {
			VanChartDataSeries series = getSeries(seriesIdx);
			int dataPointCount = series.getDataPointCount();
			for (int pointIdx = 0; pointIdx < dataPointCount; pointIdx++) {
				VanChartDataPoint dataPoint = series.getDataPoint(pointIdx);
				BubbleGlyphInfo bubbleInfo = getBubbleGlyphInfo(dataPoint);
				// Each branch matches the classification from intMinAndMaxDisplay, so a point is
				// scaled only against the range it helped build.
				if(bubbleInfo.getBubbleDisplay() == DisplayType.NO_DISPLAY){
					bubbleInfo.setRadius(0);
				}else if (bubbleInfo.getBubbleDisplay() == DisplayType.IN_SERIES) {
					VanChartAttrBubble attrBubble = series.getAttrBubble();
					// The range is looked up by the point's series name, the same key under which
					// intMinAndMaxDisplay stored it.
					MaxAndMin maxAndMin = maxAndMinDisplay.getSeriesMaxAndMinMap().get(dataPoint.getSeriesName());
					double radius = getDataPointRadius(dataPoint, maxAndMin.getMin(), maxAndMin.getMax(), attrBubble);
					bubbleInfo.setRadius(radius);
				} else if (bubbleInfo.getBubbleDisplay() == DisplayType.IN_ALL) {
					VanChartAttrBubble attrBubble = getDefaultAttrBubble();
					MaxAndMin maxAndMin = maxAndMinDisplay.getMaxAndMin();
					double radius = getDataPointRadius(dataPoint, maxAndMin.getMin(), maxAndMin.getMax(), attrBubble);
					bubbleInfo.setRadius(radius);
				} else if (bubbleInfo.getBubbleDisplay() == DisplayType.INDEPENDENT) {
					VanChartAttrBubble selfAttrBubble = dataPoint.getAttrBubble();
					// Independent bubbles are not scaled; they always take half of their own
					// minimum diameter.
					double radius = selfAttrBubble.getMinDiameter() / 2d;
					bubbleInfo.setRadius(radius);
				}
			}
		}

	}

	@Override
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D rect, int position, DataPoint dataPoint) {
		Rectangle2D labelBounds = new Rectangle2D.Double(0,0,0,0);

		// The label fits only if its height is at most floor(√2·h/2) of the point's shape and, in
		// force mode only, its width is at most floor(√2·w/2). Example: a shape 40 high allows
		// labels up to 28 high.
		boolean exceedPoint = (isForceBubble() && dim.getWidth() > Math.floor(Math.sqrt(2) *
			dataPoint.getShape().getBounds().getWidth() / 2d)) || dim.getHeight() > Math.floor(Math.sqrt(2)
			* dataPoint.getShape().getBounds().getHeight() / 2d);

		if (!exceedPoint) {
			// A fitting label is centred horizontally in rect; a label that does not fit gets an
			// empty rectangle at the origin.
			double x = rect.getX() + (rect.getWidth() - dim.getWidth()) / 2;
			double y = rect.getY() + (rect.getWidth() - dim.getHeight()) / 2;
			labelBounds = new Rectangle2D.Double(x, y, dim.getWidth(), dim.getHeight());
		}

		return labelBounds;
	}

	@Override
	protected void recordWebPreview() {
		// Picks which @Focus-annotated method runs, so each mode is recorded under its own id.
		if (isForceBubble()) {
			recordForceBubble();
		} else {
			recordBubble();
		}
	}

	@Focus(id = "preview.com.fr.van.chart.bubble", text = "preview van chart bubble", source = Original.EMBED)
	protected void recordBubble() {

	}

	@Focus(id = "preview.com.fr.van.chart.forceBubble", text = "preview van chart forceBubble", source = Original.EMBED)
	protected void recordForceBubble() {

	}

	@Override
	public double getDataPointValue(VanChartDataPoint dataPoint) {
		// The bubble measure used for sizing, null checks and sign checks.
		return isForceBubble() ? dataPoint.getValue() : dataPoint.getSizeValue();
	}

	protected void initAllDataPointPosition4ForceBubble() {
		if (!isForceBubble()) {
			return;
		}
	}

	private boolean dataPointEquals(VanChartDataPoint dataPoint, VanChartDataPoint dataPoint1) {
		// Two points count as the same when both their series and category indexes match.
		return dataPoint.getSeriesIndex() == dataPoint1.getSeriesIndex() && dataPoint.getCategoryIndex() == dataPoint1.getCategoryIndex();
	}


	private VanChartDataPoint getMaxForceBubble(int seriesIdx) {
		// Returns the point with the largest raw value, not the largest magnitude. The first point
		// is returned when the series has no larger value, including when every value is
		// -Double.MAX_VALUE.
		double max = -Double.MAX_VALUE;
		int maxIdx = 0;
		VanChartDataSeries series = getSeries(seriesIdx);
		int count = series.getDataPointCount();
		for (int i = 0; i < count; i++) {
			VanChartDataPoint dp = series.getDataPoint(i);
			double value = dp.getValue();
			if (value > max) {
				max = value;
				maxIdx = i;
			}
		}
		return series.getDataPoint(maxIdx);
	}

	@Override
	protected void dealMarkerShapeAndColor(Marker marker, VanChartAttrMarker attrMarker, MarkerGlyph markerGlyph,
										   VanChartDataPoint dp, Color foreground, float px, float py) {
		// The radius comes from the precomputed info; a point that was never initialised gets a
		// new entry with radius 0.
		dealMarkerBackGround(marker, dp, foreground);

		double rad = getBubbleGlyphInfo(dp).getRadius();
		marker.setSize(rad);
		setMakerGlyphShapeWithDataPoint(markerGlyph, px, py, rad, dp);
		markerGlyph.setMarker(marker);
	}

	@Override
	protected void setMakerGlyphShapeWithDataPoint(MarkerGlyph markerGlyph, float px, float py, double rad, VanChartDataPoint dp) {
		// Force bubbles are drawn at their stored position instead of the plotted px, py; both
		// cases make a square of side 2·rad centred on the point.
		if (isForceBubble()) {
			BubbleGlyphInfo thisInfo = getBubbleGlyphInfo(dp);

			markerGlyph.setShape(new Rectangle2D.Double(thisInfo.getPosX() - rad, thisInfo.getPosY() - rad, rad * 2d, rad * 2d));
		} else {
			markerGlyph.setShape(new Rectangle2D.Double(px - rad, py - rad, rad * 2d, rad * 2d));
		}
	}

	@Override
	protected Background getMarkerBackground() {
		return Marker.SCATTER_PLOT_BACKROUNG;
	}

	@Override
	public String getPointkey(JSONObject data) throws JSONException {
		// Force-bubble data carries the key under "x"; any other case falls back to the parent
		// lookup.
		if (isForceBubble() && data != null && data.has("x")) {
			return data.getString("x");
		}
		return super.getPointkey(data);
	}

	@Override
	public String getPointValue(JSONObject data) throws JSONException {
		// Likewise, the value is read from "y" in force mode.
		if (isForceBubble() && data != null && data.has("y")) {
			return data.getString("y");
		}
		return super.getPointValue(data);
	}

	@Override
	protected boolean isNegative(VanChartDataPoint dp) {
		// Sign is judged on the mode-specific bubble measure, not on the y value.
		return this.getDataPointValue(dp) < 0;
	}

	/**
	 * Mutable per-point record; its display type defaults to IN_ALL until intMinAndMaxDisplay
	 * classifies the point.
	 */
	private class BubbleGlyphInfo {
		/**
		 * Position used for the shape in force mode, read by setMakerGlyphShapeWithDataPoint.
		 */
		private double posX;
		private double posY;
		private double px;
		private double py;
		/**
		 * Set by initAllDataPointRadius and read when the marker size and shape are set.
		 */
		private double radius;
		private DisplayType bubbleDisplay = DisplayType.IN_ALL;

		public BubbleGlyphInfo() {

		}

		public double getRadius() {
			return radius;
		}
		public void setRadius(double radius) {
			this.radius = radius;
		}
		public DisplayType getBubbleDisplay() {
			return bubbleDisplay;
		}
		public void setBubbleDisplay(DisplayType bubbleDisplay) {
			this.bubbleDisplay = bubbleDisplay;
		}
		public double getPosX() {
			return posX;
		}
		public void setPosX(double posX) {
			this.posX = posX;
		}
		public double getPosY() {
			return posY;
		}
		public void setPosY(double posY) {
			this.posY = posY;
		}
		public double getPx() {
			return px;
		}
		public void setPx(double px) {
			this.px = px;
		}
		public double getPy() {
			return py;
		}
		public void setPy(double py) {
			this.py = py;
		}

	}
}
