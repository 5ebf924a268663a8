/*
 * Lays out a donut chart as nested rings, one ring per category, and measures each series' share
 * of a category. initArcValues derives the outer radius, ring width, inner hole and centre from
 * the plot bounds. The ring radius methods depend on those values and on categoryGap, so
 * initArcValues must run first. Gap settings are exported both as raw values and as percentage
 * strings for the web plot options.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.ChartWebPara;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public abstract class DonutPlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = -739606033637947985L;
	protected static final double START_ANGLE = 135D;
	protected static final double CIRCLE = 360d;
	protected static final double PIE = 180d;
	protected static final double MARGIN_GAP = 3d;
	protected static final double HALF = 2d;
	
	protected double arcWidth = 0;
	protected double innerRadius = 0;
	protected double radius = 0;
	protected Point2D centerPoint = new Point2D.Double();
	protected double innerRadiusPercent;
	protected double outerArcRadius = 0;
	/**
	 * For plot style 2 the ring radius is the outer radius divided by this factor, so about 9% of
	 * the radius is kept outside the rings.
	 */
	private static double OUTER_PERCENT = 1.10;
	protected ArrayList<Rectangle2D> labelBounds = new ArrayList<Rectangle2D>();
	
	private static final int CATEGORY_GAP = 20;
	private static final int SERIES_GAP = 100; 
	protected double seriesGap;
	protected double categoryGap;

	protected double getPercent(int seriesIndex, int categoryIndex) {
		double totalValue = getTotalValue(categoryIndex);
		// The total is a sum of absolute values, so it is zero only when every value in the
		// category is zero, and then each share is 0.
		if (totalValue <= 0.0) {
			return 0.0;
		} else {
			// Negative values count by magnitude: values 3 and -1 give shares 0.75 and 0.25.
			return Math.abs(getSeries(seriesIndex).getDataPoint(categoryIndex)
					.getValue())
					/ totalValue;
		}
	}

	protected double getTotalValue(int categoryIndex) {
		double total = 0.0;
		final int seriesCount = getSeriesSize();
		for (int seriesIndex = 0; seriesIndex < seriesCount; ++seriesIndex) {
			total += Math.abs(getSeries(seriesIndex).getDataPoint(categoryIndex)
					.getValue());
		}
			
		return total;
	}
	
	protected double getArcInnerRadius(int categoryIndex){
		// Each ring loses half its gap on each side. With arcWidth 20 and categoryGap 0.2 the gap
		// is 2, so ring 1 spans innerRadius + 22 to innerRadius + 38, leaving 4 between
		// neighbouring rings.
		double gap = arcWidth * categoryGap / HALF;
		return innerRadius + arcWidth * categoryIndex + gap;
	}
	
	protected double getActOuterRadius(int categoryIndex){
		double gap = arcWidth * categoryGap / HALF;
		return  innerRadius + arcWidth * ( categoryIndex + 1) - gap;
	}

	public void setCategoryGap(double categoryGap) {
		this.categoryGap = categoryGap;
	}

	public double getSeriesGap() {
		return seriesGap;
	}

	public void setSeriesGap(double seriesGap) {
		this.seriesGap = seriesGap;
	}

	public double getCategoryGap() {
		return categoryGap;
	}

	public double getInnerRadiusPercent() {
		return innerRadiusPercent;
	}

	public void setInnerRadiusPercent(double innerRadiusPercent) {
		this.innerRadiusPercent = innerRadiusPercent;
	}

	public void layoutAxisGlyph(int hauntedStyle) {
	}

	public boolean equals(Object o) {
		return o instanceof DonutPlotGlyph
				&& super.equals(o)
				&& ((DonutPlotGlyph) o).getInnerRadiusPercent() == innerRadiusPercent
				&& ((DonutPlotGlyph) o).getSeriesGap() == seriesGap
				&& ((DonutPlotGlyph) o).getCategoryGap() == categoryGap;
	}
	
    protected void initArcValues() {
		Rectangle2D plotBounds = this.getBounds();
		// Subtracts a 3 px margin from half the shorter side of the plot.
		radius = Math.min(plotBounds.getWidth(), plotBounds.getHeight()) / 2
				- MARGIN_GAP;

		if (plotStyle == 2) {
			outerArcRadius = this.radius;
			this.radius = (outerArcRadius) / OUTER_PERCENT;
		}

		// Example: a 200×160 plot, inner percent 0.5 and 2 categories give radius 77, inner radius
		// 38.5 and rings 19.25 wide.
		arcWidth = (1.0 - getInnerRadiusPercent()) * radius
				/ getCategoryCount();
		innerRadius = radius * getInnerRadiusPercent();
		// The centre is relative to the plot bounds and does not add their x and y.
		centerPoint.setLocation(plotBounds.getWidth() / 2,
				plotBounds.getHeight() / 2);
	}
	
	/**
	 * 导出配置
	 * @return 配置
	 * @throws JSONException 
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = super.toJSONObject(repo);
		
		jo.put("innerRadiusPercent", innerRadiusPercent);
		jo.put("seriesGap", this.seriesGap);
		jo.put("categoryGap", this.categoryGap);
		
		return jo;
	}

	@Override
	public JSONObject getPlotOptionsJSON(Repository reposity, boolean tooltipFml, ChartWebPara chartWebParapara) throws JSONException {
		JSONObject jsonObject = super.getPlotOptionsJSON(reposity, tooltipFml, chartWebParapara);
		// categoryGap 0.5 becomes "10.0%" and seriesGap 0.3 becomes "30.0%".
		jsonObject.put("categoryGap", this.categoryGap * 20 + "%");
		jsonObject.put("gap", this.seriesGap * 100 + "%");
		return jsonObject;
	}

	@Override
	protected String getExtraTooltipValue(){
		return "${CATEGORY}${SERIES}";
	}
}
