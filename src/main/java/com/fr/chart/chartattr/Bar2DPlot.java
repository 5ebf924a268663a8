package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * This class defines the <code>Bar2DPlot</code> object, which displays bar
 * charts in 2D.
 * <p>
 * <code>CategoryPlot<code> contains data that is categorically plotted along the category (x) axis.
 * The chart contains both a category (x) and value (y) axis.
 * A single data set can be plotted.
 */
public class Bar2DPlot extends BarPlot {
	private static final long serialVersionUID = 7944953095383884004L;
	/**
	 * Built from localized text once, when the class is initialized, so later locale changes do
	 * not reach these names.
	 */
	private static final Object[] BAR_SERIES_NAME = {
		Inter.getLocText("Fine-Engine_Chart_Data_Series") + "1",//"系列"
		Inter.getLocText("Fine-Engine_Chart_Data_Series") + "2",//"系列"
		Inter.getLocText("Fine-Engine_Chart_Data_Series") + "3"//"系列"
	};
	/**
	 * Three series by three categories. Row i is the values of the i-th name in BAR_SERIES_NAME.
	 */
	public static final Object[][] BAR_2D_VALUES = {
			{"40", "50", "30"},
			{"35", "25", "15"},
			{"25", "45", "55"} };
	//是否为伪3d类型
	private boolean isSimulation3D = false;


	/**
	 * Installs a CategoryAxis as x. defaultChartData casts the x axis to CategoryAxis, so it
	 * depends on this.
	 */
	public Bar2DPlot(){
		this.setxAxis(new CategoryAxis());
		this.setyAxis(new ValueAxis());
	}
	
	/**
	 * 构造普通柱形图图定制plot
	 * @param isStacked  是否堆积
	 */
	public Bar2DPlot(boolean isStacked){
		// Overlap 1 is full overlap, which stacked bars need so that series draw on one column.
		this.isStacked = isStacked;
		this.setSeriesOverlapPercent(1);
	}
	
	/**
	 * 是否支持趋势线
	 * @return
	 */
	public boolean isSupportTrendLine(){
		// Trend lines are offered only for unstacked, vertical bars.
		return !isStacked() && !isHorizontal();
	}

    /**
     * 是否支持分类缩放属性
     * @return
     */
    public boolean isSupportZoomCategoryAxis(){
        return !isHorizontal();
    }

	/**
	 * 是否支持坐标轴反转
	 * @return
	 */
	public boolean isSupportAxisReverse(){
		return true;
	}

	/**
	 * Creates the glyph of the plot.
	 * @param data The chart data set
	 * @return plotGlyph object
	 * @see com.fr.chart.chartglyph.PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		Bar2DPlotGlyph plotGlyph = new Bar2DPlotGlyph();

		install4PlotGlyph(plotGlyph, data);

		this.installAxisGlyph(plotGlyph, data);

		// Category positions sit between tick marks rather than on them.
		plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);

		return plotGlyph;
	}

	public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph){
		// A null glyph yields no legend instead of being handed to the superclass.
		if(plotGlyph == null){
			return null;
		}
		return super.createLegendGlyph(plotGlyph);
	}

	/**
	 * Sets whether is simulation of the 3d.
	 * @param isSimulation3D
	 * 是否为伪3d类型，通过修饰达到3d效果而不是传统3d
	 */
	public void setSimulation3D(boolean isSimulation3D) {
		this.isSimulation3D = isSimulation3D;
	}

	/**
	 * Returns whether is simulation of the 3d.
	 * 是否是伪3d类型
	 * @return If is simulation of the 3d return true. Otherwise return false.
	 */
	public boolean isSimulation3D(){
		return isSimulation3D;
	}

	/**
	 * Defines default data for CategoryPlot and returns the data.
	 *
	 * @return Default data.
	 */
	public ChartData defaultChartData() {
		// Throws ClassCastException if the x axis is not a CategoryAxis.
		if (((CategoryAxis)getxAxis()).isDate()) {
			return new NormalChartData(ChartUtils.CATEGORY_DATE, BAR_SERIES_NAME, BAR_2D_VALUES);
		} else {
			return new NormalChartData(ChartUtils.CATEGORY_STRING, BAR_SERIES_NAME, BAR_2D_VALUES);
		}
	}

	/**
	 * Reads the XML file.
	 *
	 * @param reader The XML file.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			// An absent attribute reads as true, while the field default is false.
			setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));
		}
	}

	/**
	 * Writes the Plot object into XML file.
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Output is wrapped in a CategoryPlot tag, with the superclass content written before
		// Bar2DAttr.
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
		writer.startTAG("Bar2DAttr")
			.attr("isSimulation3D", this.isSimulation3D)
		.end();
		writer.end();
	}

	/**
	 * @param o to compare object
	 * @return equal return true
	 */
	public boolean equals(Object o) {
		// Plot style is compared here as well as the simulated 3D flag.
		return (o instanceof Bar2DPlot)
		&& super.equals(o)
		&& ((Bar2DPlot) o).isSimulation3D() == this.isSimulation3D
		&& ((Bar2DPlot) o).getPlotStyle() == this.getPlotStyle();
	}
}
