package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.ChartTypeValueCollection;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.BarPlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * This class defines the <code>BarPlot</code> object, which displays bar
 * charts, either in 2D or in 3D.
 * <p>
 * <code>CategoryPlot<code> contains data that is categorically plotted along the category (x) axis.
 * The chart contains both a category (x) and value (y) axis.
 * A single data set can be plotted.
 */
public abstract class BarPlot extends CategoryPlot {
	private static final long serialVersionUID = 6388999613764540798L;
	/**
	 * Negative overlap leaves a gap between adjacent series. The stacked constructors in
	 * subclasses replace it with 1.
	 */
	private final static double STA_SERIES_GAP = -0.25;//系列之间的间隔
	/**
	 * Detail types end up in the icon path, for example ".../column/0".
	 */
	private static final int CHART = 0;
	private static final int STACK_CHART = 1;
	private static final int PERCENT_STACK_CHART = 2;
	protected boolean isHorizontal = false;
	protected double seriesOverlapPercent = STA_SERIES_GAP;
	protected double categoryIntervalPercent = 1;

	/**
	 * 安装plotGlyph参数
	 * @param plotGlyph The BarPlotGlyph object.
	 * @param data The NormalChartData object.
	 */
	public void install4PlotGlyph(BarPlotGlyph plotGlyph, ChartData data) {
        super.install4PlotGlyph(plotGlyph, data);

        plotGlyph.setHorizontal(this.isHorizontal);
        plotGlyph.setSeriesOverlapPercent(this.seriesOverlapPercent);
        plotGlyph.setCategoryIntervalPercent(this.categoryIntervalPercent);
    }

	protected DataPoint createDataPoint(){
		return new DataPoint(this.isHorizontal());
	}

	/**
	 *设定是否是横向的（x轴是value轴）
	 * @param isHorizontal 设定是否是横向的
	 */
	public void setHorizontal(boolean isHorizontal) {
		// The flag is always stored. Axis positions change only when neither axis is reversed,
		// which keeps a layout the user reversed. Both axes must be non-null, including when
		// readXML calls this.
		this.isHorizontal = isHorizontal;
		// 坐标轴已反转时不调整位置
		if(this.getxAxis().hasAxisReversed() || this.getyAxis().hasAxisReversed()) {
			return;
		}
		if (isHorizontal) {
			this.getxAxis().setPosition(AxisGlyph.LEFT);
			this.getyAxis().setPosition(AxisGlyph.BOTTOM);
		} else {
			this.getxAxis().setPosition(AxisGlyph.BOTTOM);
			this.getyAxis().setPosition(AxisGlyph.LEFT);
		}
	}
	/**
	 * 返回是否是横向的（x轴是value轴）
	 * @return 是否是横向的
	 */
	public boolean isHorizontal() {
		return this.isHorizontal;
	}

	/**
	 * 获取是否是数据表支持的图表类型
	 * @return true表示支持数据表
	 */
	public boolean isSupportDataSheet() {
		// Only vertical bars support the data sheet.
		return !isHorizontal;
	}

	public boolean isSupportMoreCate(){
		return !isHorizontal();
	}

	/**
	 * 系列的重叠比例,-25% --> 0, 100% -- > 1
	 * 另外一定要注意：系列之间的重叠既不是栅格问题,也不是全局的问题,是柱形图独有的
	 * @param seriesOverlapPercent 百分比
	 */
	public void setSeriesOverlapPercent(double seriesOverlapPercent){
		this.seriesOverlapPercent = seriesOverlapPercent;
	}

	/**
	 * 系列的重叠比例 -25% --> 0, 100% -- > 1
	 * 另外一定要注意：系列之间的重叠既不是栅格问题,也不是全局的问题,是柱形图独有的
	 * @return 系列与系列之间的百分比
	 */
	public double getSeriesOverlapPercent(){
		return this.seriesOverlapPercent;
	}

	public String getPlotSmallIconPath() {
		String path = getBaseIconPath();
		if(this.isHorizontal()){
			// Horizontal stacked gives "com/fr/design/images/toolbar/bar/1". A vertical
			// percent-stacked Bar3DPlot gives ".../column/6".
			return path +  "bar/" + getDetailType();
		}
		return path + "column/" + getDetailType();
    }

	/**
	 * 返回细分的类型，具体可以参见常量
	 * @return 具体类型
	 */
	public int getDetailType() {
		// Percentage without stacking matches no branch and returns STACK_CHART. Bar3DPlot maps
		// the same case to THREE_D_CHART.
		boolean isPercentStacked = getyAxis().isPercentage();
		if (!(isStacked()) && !(isPercentStacked)) {
			return CHART;
		} else if (isStacked() && !(isPercentStacked)) {
			return STACK_CHART;
		} else if (isStacked() && isPercentStacked) {
			return PERCENT_STACK_CHART;
		}
		return STACK_CHART;// 默认
	}

	/**
	 * 获取图标路径，不同的图表类型有所不同
	 * @return 路径
	 */
	protected String getBaseIconPath() {
		return "com/fr/design/images/toolbar/";
	}

	/**
	 * 设置柱子的大小与其可占空间的相对百分比,1 --> 100%
	 * <P>
	 * 设置柱子大小与可占空间的相对大小时虽然取值范围是0~1之间,但是当设置为0的时候,图表实际是看不到的
	 * @param categoryIntervalPercent 百分比
	 */
	public void setCategoryIntervalPercent(double categoryIntervalPercent){
		this.categoryIntervalPercent = categoryIntervalPercent;
	}

	/**
	 * 柱子的大小与其可占空间的相对百分比,1 --> 100%
	 * <P>
	 * 设置柱子大小与可占空间的相对大小时虽然取值范围是0~1之间,但是当设置为0的时候,图表实际是看不到的
	 * @return 相对百分比
	 */
	public double getCategoryIntervalPercent(){
		return this.categoryIntervalPercent;
	}

    /**
     * 4GUI的匹配
     * @param plot 对比的plot
     * @return 相等返回true
     */
    public boolean match4GUI(Plot plot){
        // Throws ClassCastException if plot is not a BarPlot and super.match4GUI returned true.
        return super.match4GUI(plot)
                && (this.isHorizontal == ((BarPlot)plot).isHorizontal);
    }

    public boolean matchPlotType(Plot plot){
       // Stacking is ignored here. Only bar versus column orientation must agree.
       return (plot instanceof BarPlot) && (((BarPlot) plot).isHorizontal == this.isHorizontal);
    }

	/**
	 * 是否支持序列拖动
	 *
	 * @return
	 */
	public boolean isSupportSeriesDrag() {
		return true;
	}

	/**
	 * Reads the XML file.
	 *
	 * @param reader The XML file.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if ("BarAttr".equals(name)) {
				// setHorizontal also moves the axis positions, so the axes must already exist when
				// BarAttr is read.
				setHorizontal(reader.getAttrAsBoolean("isHorizontal", false));
				setSeriesOverlapPercent(reader.getAttrAsDouble("overlap", STA_SERIES_GAP));
				setCategoryIntervalPercent(reader.getAttrAsDouble("interval", 1));
			}
		}
	}

	/**
	 * Writes the Plot object into XML file.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		writer.startTAG("BarAttr")
			.attr("isHorizontal", this.isHorizontal)
			.attr("overlap", this.seriesOverlapPercent)
            .attr("interval", this.categoryIntervalPercent)
		.end();
	}

	/**
	 * @param o to compare object
	 * @return equal return true
	 */
	public boolean equals(Object o) {
		return (o instanceof BarPlot) 
				&& super.equals(o)
				&& ((BarPlot) o).getCategoryIntervalPercent() == categoryIntervalPercent
				&& ((BarPlot) o).getSeriesOverlapPercent() == seriesOverlapPercent
				&& ((BarPlot) o).isHorizontal() == this.isHorizontal;
	}

	/**
	 * 获取其对应的图表类型
	 * @return 对应的图表类型
	 */
	public ChartTypeValueCollection getPlotType(){
		if(this.isHorizontal()){
			return ChartTypeValueCollection.BAR;
		}
		return ChartTypeValueCollection.COLUMN;
	}
	
	/**
	 * 是否显示文本超过坐标轴label允许的最大长度控件
	 * @return
	 */
	protected boolean isSupportAxisLabelWrapShow(){
		return true;
	}
	
	/**
	 * 是否支持序列类型
	 * @return
	 */
	public boolean isSupportTooltipSeriesType(){
		// The series tooltip type is offered only for stacked bars.
		return isStacked;
	}

	/**
	 * 返回对应的plotID
	 * @return
	 */
	public String getPlotID() {
		// Orientation alone selects between the bar and column IDs.
		return isHorizontal ? "FineReportBarChart" : "FineReportColumnChart";
	}
	
	//判断给定的plot类是否为BarPlot
	public boolean accept(Class<? extends Plot> plotClass){
		// Only BarPlot.class itself matches. Subclasses such as Bar2DPlot.class are rejected.
		return ComparatorUtils.equals(BarPlot.class, plotClass);
	}
}
