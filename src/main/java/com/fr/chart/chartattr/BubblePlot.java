/*
 * Configures and builds a bubble chart on top of XYPlot. It holds three display settings: the
 * largest bubble size in pixels, whether a series value maps to bubble width or bubble area, and
 * whether negative bubbles are shown. These settings are written as a child XML element, read back
 * from it, and copied onto each BubblePlotGlyph that createPlotGlyph builds. Data points come from
 * walking the bubble data item by category, turning each cell's x, y and size into one
 * DataPoint4Bubble. Value-axis bounds come from scanning every y value.
 */
package com.fr.chart.chartattr;

import com.fr.base.ScreenResolution;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.ChartAxisPosition;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartglyph.BubblePlotGlyph;
import com.fr.chart.chartglyph.CircleFilledMarker;
import com.fr.chart.chartglyph.DataPoint4Bubble;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 气泡图
 */
public class BubblePlot extends XYPlot {

	public static final int BUBBLE_WIDTH = 1;
	public static final int BUBBLE_AREA = 2;
	public static final String XML_TAG = "BubblePlot";
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4947317115978934717L;

	/**
	 * Padding added to the y maximum when it equals the y minimum, so the value axis never
	 * collapses to zero height.
	 */
	private static final double MORETHANMIN =10.0;

	/**
	 * Field default when the plot is built in code; readXML instead falls back to 30 when the
	 * bubbleSize attribute is absent.
	 */
	private double maxBubblePixel = 100.0;// 最大气泡像素
	/**
	 * Holds BUBBLE_WIDTH or BUBBLE_AREA and is passed unchanged to the glyph as its bubble type.
	 */
	private int seriesEqualsBubbleInWidthOrArea = BUBBLE_WIDTH;//系列值对应气泡大小处理类型
	private boolean isShowNegativeBubble = true;//是否显示负值气泡

	/**
	 * 设定最大气泡像素
	 * 
	 * @param maxBubblePixel
	 *            最大气泡像素
	 */
	public void setMaxBubblePixel(double maxBubblePixel) {
		this.maxBubblePixel = maxBubblePixel;
	}

	/**
	 * 获取最大气泡像素
	 * 
	 */
	public double getMaxBubblePixel() {
		return this.maxBubblePixel;
	}

	/**
	 * 设置系列值对应气泡大小处理类型
	 * @param seriesEqualsBubbleInWidthOrArea
	 */
	public void setSeriesEqualsBubbleInWidthOrArea(int seriesEqualsBubbleInWidthOrArea){
		this.seriesEqualsBubbleInWidthOrArea = seriesEqualsBubbleInWidthOrArea;
	}

	/**
	 * 获取系列值对应气泡大小处理类型
	 * @return int
	 */
	public int getSeriesEqualsBubbleInWidthOrArea(){
		return this.seriesEqualsBubbleInWidthOrArea;
	}

	/**
	 * 设置标记是否显示负气泡
	 * @param isShow 是否显示
	 */
	public void setShowNegativeBubble(boolean isShow){
		this.isShowNegativeBubble = isShow;
	}

	/**
	 * 获取标记是否显示负气泡的标志
	 * @return 是否显示负气泡
	 */
	public boolean isShowNegativeBubble(){
		return this.isShowNegativeBubble;
	}

	/**
	 * Seven labelled entries with one x, y and size value each, combined into the preview data
	 * that defaultChartData returns.
	 */
	private static final String[] BUBBLECATENAME = { "A", "B", "C", "D", "E",
			"F", "G" };
	private static final String[][] XVALUE = { { "8" }, { "11" }, { "16" },
			{ "13" }, { "4" }, { "9" }, { "5" } };
	private static final String[][] YVALUE = { { "17" }, { "28" }, { "14" },
			{ "20" }, { "12" }, { "6" }, { "23" } };
	private static final String[][] SIZE = { { "13" }, { "26" }, { "10" },
			{ "28" }, { "27" }, { "16" }, { "30" } };

	public static final BubbleChartData BUBBLE_CHART_DATA = new BubbleChartData(BUBBLECATENAME,
            XVALUE, YVALUE, SIZE);
	@Override
	public ChartData createNullChartData() {
		// Placeholder data with one empty label and one empty x, y and size cell, so a plot
		// without real data still has a one-cell shape.
		return new BubbleChartData(new String[] { "" },
                new String[][] { { "" } }, new String[][] { { "" } },
                new String[][] { { "" } });
	}

	@Override
	public PlotGlyph createPlotGlyph(ChartData data) {
		BubblePlotGlyph plotGlyph = new BubblePlotGlyph();
		// Because plotGlyph is declared as BubblePlotGlyph, this call picks the install4PlotGlyph
		// taking BubblePlotGlyph below, which copies the bubble settings after the superclass
		// setup.
		install4PlotGlyph(plotGlyph, data);
		installAxisGlyph(plotGlyph, data);
		return plotGlyph;
	}

	@Override
	protected double getMarkerSize() {
		// The generic marker size reported to the superclass is the bubble pixel cap, so
		// marker-based layout makes room for the largest bubble.
		return this.getMaxBubblePixel();
	}

	@Override
	public boolean isSupportSeriesDrag() {
		return true;
	}

	/**
	 * Largest x across every item and category, skipping nulls. Because the scan starts at 0,
	 * all-negative or all-null x values give 0; the sample data gives 16.
	 */
	protected double getMaxValue4XValue(ChartData data) {
		BubbleChartData bubbleChartData = ChartXMLUtils.chartData4Bubble(data);
		double maxValue = 0;

		for (int i = 0; i < bubbleChartData.getItemCount(); i++) {
			for (int j = 0; j < bubbleChartData.getCategoryLabelCount(); j++) {
				Number n = bubbleChartData.getX(i,j);
				if (n != null) {
					maxValue = maxValue > n.doubleValue() ? maxValue : n
							.doubleValue();
				}
			}
		}

		return maxValue;
	}

	/**
	 * Smallest y over all cells. In fraction mode only values strictly between 0 and 1 count, and
	 * 1.0 is returned if none do: y of 0.2, 0.5 and 3 gives 0.2, while 3 and 17 gives 1.0.
	 * Otherwise the scan starts at 0, so the result is never above 0: y of 17 and 28 gives 0.
	 */
	public double getMinValueFromData(ChartData data, boolean probablyFraction, ChartAxisPosition position) {
		BubbleChartData bubbleChartData = ChartXMLUtils.chartData4Bubble(data);
		double minValue = 0;

		minValue = (probablyFraction ) ? Double.MAX_VALUE : 0;

		for (int i = 0; i < data.getCategoryLabelCount(); i++) {
			for (int j = 0, len = bubbleChartData.getItemCount(); j < len; j++) {
				Number n = bubbleChartData.getY(j, i);
				if (n != null) {
					if (probablyFraction) {
						double v = n.doubleValue();
						if (v < minValue && v < 1 && v > 0) {
							minValue = v;
						}
					} else {
						minValue = n.doubleValue() < minValue ? n.doubleValue()
								: minValue;
					}
				}
			}
		}

		if (minValue == Double.MAX_VALUE) {
			minValue = 1.0;
		}
		return minValue;
	}

	/**
	 * Largest y over all cells, skipping nulls. Because the scan starts at 0, the result is never
	 * negative.
	 */
	public double getMaxValueFromData(ChartData data, ChartAxisPosition position) {
		BubbleChartData bubbleChartData = ChartXMLUtils.chartData4Bubble(data);
		double maxValue = 0;

		for (int i = 0; i < data.getCategoryLabelCount(); i++) {
			for (int j = 0, len = bubbleChartData.getItemCount(); j < len; j++) {
				Number n = bubbleChartData.getY(j, i);
				if (n != null) {
					maxValue = n.doubleValue() > maxValue ? n.doubleValue()
							: maxValue;
				}
			}

		}
		// 当最大值和最小值相等时，将最大值加大，使两者区分开
		if (maxValue == getMinValueFromData(data, false, position)) {
			// Non-fraction min is at most 0 and max is at least 0, so they match only when both
			// are 0. For example, all-zero or all-null y values give an axis from 0 to 10.
			maxValue = maxValue + MORETHANMIN;
		}
		return maxValue;
	}

	protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
		BubbleChartData bubbleChartData = ChartXMLUtils.chartData4Bubble(data);

		addSeriesByIndex(plotGlyph, bubbleChartData);

	}

	/**
	 * Builds one DataSeries per item, named by its present label and added to the glyph before its
	 * points are filled. Each series gets one point per category, so every series ends up with the
	 * same number of points.
	 */
	private void addSeriesByIndex(PlotGlyph plotGlyph,BubbleChartData data) {
		for (int iSeries = 0; iSeries < data.getItemCount(); iSeries++) {
			DataSeries ds = createDataSeries(iSeries);
			ds.setSeriesName(Utils.objectToString(data.getPresentItem(iSeries)));

			plotGlyph.addSeries(ds);

			for (int iCat = 0; iCat < data.getCategoryLabelCount(); iCat++) {
				DataPoint4Bubble dp = new DataPoint4Bubble();
				dp.setCategoryIndex(iCat);
				dp.setSeriesIndex(iSeries);
				if (iSeries < data.getItemCount()
						&& iCat < data.getCategoryLabelCount()) {
					Number x = data.getX(iSeries, iCat);
					Number y = data.getY(iSeries, iCat);
					Number z = data.getSize(iSeries, iCat);

					// A missing coordinate is stored as 0 so the point still carries numbers.
					dp.setX(x== null ? 0 : x.doubleValue());
					dp.setValue(y == null ? 0 : y.doubleValue());
					dp.setSizeValue(z == null ? 0 : z.doubleValue());

					// A null in any one of x, y or size marks the whole point as null while the
					// other two keep their values. For example, x 8, y null and size 13 stores 8,
					// 0 and 13 and sets the null flag.
					if (x == null || y == null || z == null) {
						dp.setValueIsNull(true);
					}
				}

				if (iCat < data.getCategoryLabelCount()) {
					dp.setCategoryName(Utils.objectToString(data.getCategoryPresentLabel(iCat)));
                    dp.setCategoryOriginalName(Utils.objectToString(data.getCategoryOriginalLabel(iCat)));
				}

				if (iSeries < data.getItemCount()) {
					dp.setSeriesName(Utils.objectToString(data.getPresentItem(iSeries)));
                    dp.setSeriesOriginalName(Utils.objectToString(data.getOriginalItem(iSeries)));
				}
								
				ds.addDataPoint(dp);
			}
		}

		// Runs once after every series and point exists, so labels are created for the complete
		// glyph.
		createDataPointLabel(plotGlyph);
	}
	
	/**
	 * Superclass setup runs first, then the three bubble settings are copied from this plot's
	 * current fields onto the glyph.
	 */
	public void install4PlotGlyph(BubblePlotGlyph plotGlyph, ChartData data) {
		super.install4PlotGlyph(plotGlyph, data);
		plotGlyph.setMaxBubblePixel(maxBubblePixel);
		plotGlyph.setSeriesEqualsBubbleType(seriesEqualsBubbleInWidthOrArea);
		plotGlyph.setShowNegativeBubble(isShowNegativeBubble());
	}
	
	public LegendItem[] createLegendItems(PlotGlyph plotGlyph) {
		
		// A null glyph yields an empty legend instead of failing on getSeriesSize.
		if(plotGlyph == null) {
			return new LegendItem[0];
		}
		
		int colorNum = plotGlyph.getSeriesSize();
		return createLegendItems(plotGlyph, colorNum);
	}
	
	/**
	 * Legend icon is a filled circle coloured by the series' AttrColor condition. When a legend
	 * exists, the circle is 0.8 times the legend font's display size at screen resolution, and
	 * dealCondition then applies the remaining series conditions to the icon.
	 */
	protected LineMarkerIcon getLegendMarkerIcon(DataSeries dataSeries, Color[] colors) {
				LineMarkerIcon lmi = new LineMarkerIcon();
				Marker m = new CircleFilledMarker();
				
				if(getLegend() != null) {
					m.setSize(getLegend().getFRFont().getShowSize(ScreenResolution.getScreenResolution()) * 0.8);
				}
				
				m.setBackground(ColorBackground.getInstance(((AttrColor) getConditionCollection().getDataSeriesCondition(AttrColor.class, dataSeries, colors)).getSeriesColor()));
				lmi.setMarker(m);
				dealCondition(lmi, dataSeries, colors);
				return lmi;
	}
	
	/**
     * 返回数据透视对话框中图表的名称。气泡图直接返回"BubblePlot"
     * @return 返回图表的名称 
     */
    public String getPlotDataPaneName() {
        return "BubblePlot";
    }
	

	public boolean matchPlotType(Plot plot) {
		return plot instanceof BubblePlot;
	}

	public ChartData defaultChartData() {
		return BUBBLE_CHART_DATA;
	}
	
	public boolean isSupportCategoryFilter(){
	    return false;
	}
	
	public boolean isSupportValuePercent() {
		return false;
	}
	
	/**
	 * 判断两个对象是否相等
	 * 
	 * @param t
	 *            比较对象
	 * @return true 两个对象属性都相等
	 */
	public boolean equals(Object t) {
		// Compares the inherited state plus all three bubble settings; the pixel cap uses exact
		// double equality.
		return (t instanceof BubblePlot)
				&& super.equals(t)
				&& ((BubblePlot) t).getMaxBubblePixel() == maxBubblePixel
				&& ((BubblePlot) t).getSeriesEqualsBubbleInWidthOrArea() == seriesEqualsBubbleInWidthOrArea
				&& ((BubblePlot) t).isShowNegativeBubble() == isShowNegativeBubble;
	}

	/**
	 * Reads only the BubblePlotAttr child, the element writeXML emits. A missing attribute falls
	 * back to 30 pixels, width mode, or showing negatives.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("BubblePlotAttr")) {
				setMaxBubblePixel(reader.getAttrAsDouble(
						"bubbleSize", 30));
				setSeriesEqualsBubbleInWidthOrArea(reader.getAttrAsInt(
						"bubbleType", BUBBLE_WIDTH));
				setShowNegativeBubble(reader.getAttrAsBoolean("isNegative",true));
			}
		}
	}

	/**
	 * Wraps the inherited content in a BubblePlot element and appends BubblePlotAttr with the
	 * three settings that readXML reads back.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		writer.startTAG("BubblePlotAttr")
				.attr("bubbleSize", maxBubblePixel)
				.attr("bubbleType",getSeriesEqualsBubbleInWidthOrArea())
				.attr("isNegative",isShowNegativeBubble).end();
		writer.end();
	}
	
	@Override
	public String getPlotSmallIconPath() {
	    return "com/fr/design/images/toolbar/bubble/0";
	}

	@Override
	public ChartTypeValueCollection getPlotType() {
		return ChartTypeValueCollection.BUBBLE;
	}

	public int getDetailType() {
		return 0;
	}

	public String getPlotID() {
		return "FineReportBubbleChart";
	}
}
