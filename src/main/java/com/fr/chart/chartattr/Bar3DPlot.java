package com.fr.chart.chartattr;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.Bar3DPlotGlyph;
import com.fr.chart.chartglyph.Plot3D;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * This class defines the <code>Bar3DPlot</code> object, which displays bar
 * charts in 3D.
 * <p>
 * <code>CategoryPlot<code> contains data that is categorically plotted along the category (x) axis.
 * The chart contains both a category (x) and value (y) axis.
 * A single data set can be plotted.
 */
public class Bar3DPlot extends BarPlot implements Plot3D {
	private static final long serialVersionUID = 3019714978415207642L;

	/**
	 * getDetailType()方法返回的细分类型
	 */
	private static final int THREE_D_CHART = 3;
	/**
	 * 3 to 6 follow BarPlot's 0 to 2, so 3D detail types never share an icon path with 2D ones.
	 */
	private static final int THREE_D_HORIZON_DRAW_CHART = 4;
	private static final int THREE_D_STACK_CHART = 5;
	private static final int THREE_D_PERCENT_STACK_CHART = 6;

	/**
	 * -1 means unset. writeXML omits it and readXML defaults to it, so -1 survives a round trip.
	 */
	private int deep = -1;//柱子3D时，绘制深度
	private Projection projection = new Projection();

	//所有柱子都在同底
	private boolean horizontalDrawBar = false;

	private static final String[] BAR_3D = {"Cat", "Dog"};
	private static final String[] BAR_SERIES = {"Food", "Apple"};
	private static final String[][] BAR_VALUE = {
			{"10", "10"},
			{"20", "20"} };
	/**
	 * One shared instance is returned by every defaultChartData call, so changing it changes the
	 * default for all 3D bar plots.
	 */
	private static final NormalChartData BAR_DATA = new NormalChartData(BAR_3D, BAR_SERIES, BAR_VALUE);

	public Bar3DPlot(){

	}

	/**
	 * 构造3d柱形图定制plot
	 * @param isStacked  是否堆积
	 */
	public Bar3DPlot(boolean isStacked){
		this.isStacked = isStacked;
		this.setSeriesOverlapPercent(1);
	}

	/**
	 * 返回细分的类型，具体可以参见常量
	 * @return 返回细分类型
	 */
	public int getDetailType() {
		// Same-base drawing wins over any stacking setting. Percentage without stacking falls
		// through to THREE_D_CHART.
		boolean isPercentStacked = getyAxis().isPercentage();
		// 柱子同底时单独作为一种类型
		if (isHorizontalDrawBar()) {
			return THREE_D_HORIZON_DRAW_CHART;
		} else if (!(isStacked()) && !(isPercentStacked)){
            return THREE_D_CHART;
         } else if (isStacked() && !(isPercentStacked)) {
            return THREE_D_STACK_CHART;
        } else if (isStacked() && isPercentStacked) {
            return THREE_D_PERCENT_STACK_CHART;
        }
        return THREE_D_CHART;// 默认
	}

	/**
	 * 设计3d相关属性
	 * @param projection the given Projection Object.
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}

	/**
	 * 获得3d相关属性
	 * @return  3d相关属性
	 */
	public Projection getProjection() {
		return this.projection;
	}


	/**
	 * 设置所有的柱子是否都画在同底上
	 * @param horizontalDrawBar 是否画在同底
	 */
	public void setHorizontalDrawBar(boolean horizontalDrawBar) {
		this.horizontalDrawBar = horizontalDrawBar;
	}

	/**
	 * 获取是否所有的柱子都画在同底上
	 * @return 是否画在同底
	 */
	public boolean isHorizontalDrawBar() {
		return this.horizontalDrawBar;
	}

	/**
	 * 设置绘制深度
	 * @param deep 设置绘制深度
	 */
	public void setDeep(int deep){
		this.deep = deep;
	}

	/**
	 * 返回绘制深度
	 * @return  绘制深度
	 */
	public int getDeep(){
		return this.deep;
	}


	/**
	 * Creates the glyph of the plot.
	 * @param data The chart data set
	 * @return plotGlyph object
	 * @see com.fr.chart.chartglyph.PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		Bar3DPlotGlyph plotGlyph = new Bar3DPlotGlyph();

		this.install4PlotGlyph(plotGlyph, data);

		this.installAxisGlyph(plotGlyph, data);

		plotGlyph.getxAxisGlyph().setDrawBetweenTick(true);

		return plotGlyph;
	}

	/**
	 * Common bar settings are installed first, then the 3D depth, projection and same-base flag.
	 */
	public void install4PlotGlyph(Bar3DPlotGlyph plotGlyph, ChartData data) {
        super.install4PlotGlyph(plotGlyph, data);

		plotGlyph.setDeep(this.deep);
		plotGlyph.setProjection(this.projection);
		plotGlyph.setHorizontalDrawBar(this.horizontalDrawBar);
    }

	/**
	 * 是否支持3D
	 * @return 是否支持3D
	 */
	 
	public boolean isSupport3D() {
		return true;
	}

	 /**
	  * 是否支持图表坐标边框
	  * @return 默认不支持
	  */
	 public boolean isSupportBorder() {
		 return false;
  	 }


	/**
	 * 是否是3D图表，如果是，屏蔽掉部分属性和控件，GUI进行处理
	 * @return 返回是3D
	 */
	public boolean is3D(){
		return true;
	}

    /**
     * 4GUI的匹配
     * @param plot 对比的plot
     * @return 相等返回true
     */
    public boolean match4GUI(Plot plot){
        // Plots differing only in same-base drawing are treated as different GUI types.
        return (plot instanceof Bar3DPlot)
                && super.match4GUI(plot)
                && (this.horizontalDrawBar == ((Bar3DPlot)plot).horizontalDrawBar);
    }

	/**
	 * Defines default data for CategoryPlot and returns the data.
	 *
	 * @return Default data.
	 */
	public ChartData defaultChartData() {
		return BAR_DATA;
	}

	/**
	 * 设置是否支持序列拖动
	 * @return 是否支持序列拖动
	 */
	 public boolean isSupportSeriesDrag() {
		 return false;
	 }

	public boolean isSupportAxisReverse(){
		return false;
	}

	/**
	 * @Return Boolean
	 * 是否需要配置分析线
	 */
	public boolean needAnalysisLinePane() {
		return false;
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
			if ("Attr3D".equals(name)) {
 				horizontalDrawBar = reader.getAttrAsBoolean("horizontalDrawBar", false);
				setDeep(reader.getAttrAsInt("deep", -1));
			} else if ("Projection".equals(name)){
 				// An absent Projection tag leaves the current projection in place.
 				setProjection((Projection) reader.readXMLObject(new Projection()));
			}
		}
	}

	/**
	 * Writes the Plot object into XML file.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);
 		writer.startTAG("Attr3D").attr("horizontalDrawBar", horizontalDrawBar);
		// Written only when set, keeping the file free of the -1 default.
		if(deep != -1){
			writer.attr("deep", deep);
		}
		writer.end();
		// A null projection is skipped. Reading the XML back then leaves the field at a new
		// default Projection rather than null.
		if(this.getProjection() != null){
			this.getProjection().writeXML(writer);
		}
		writer.end();
	}
	public Object clone() throws  CloneNotSupportedException {  
		// Projection is cloned so the copy does not share 3D settings with the original.
		Bar3DPlot bar3DPlot=(Bar3DPlot) super.clone();
		if(bar3DPlot.projection !=null )
			bar3DPlot.projection = (Projection)this.projection.clone();
		return bar3DPlot;
	}

	
	/**
	 * The equals method compares two Plot objects and return true if they are
	 * equivalent.
	 */
	public boolean equals(Object plot) {
		// ComparatorUtils is used for the projection so two null projections compare equal.
		return (plot instanceof Bar3DPlot)
		&& super.equals(plot)
		&& ((Bar3DPlot) plot).isHorizontalDrawBar() == this.horizontalDrawBar
		&& ((Bar3DPlot) plot).getDeep() == this.deep
		&& ComparatorUtils.equals(((Bar3DPlot) plot).getProjection(), this.projection);
	}

	/**
	 * 是否支持坐标轴线型
	 * @return 不支持
	 */
	public boolean isSupportAxisLineStyle() {
		return false;
	}
}
