/*
 * Models a chart as a title, a plot, a data definition and two flags (JS drawing, global style).
 * createGlyph turns them into a ChartGlyph in a fixed order: title, then plot, then the legend
 * built from the plot glyph, then an optional data sheet. Errors in the title, plot or data-sheet
 * step are logged and do not stop the build. readXML and writeXML persist the same parts, and
 * reading converts older plot classes and older pie definitions on the way in. Most plot-dependent
 * methods fall back to an empty or default value when no plot is set; clone, equals and the
 * formula, dataset-name and table-rename methods forward to the parts.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.chartdata.BaseTableDefinition;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.TopDefinitionProvider;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.ChartWebParaProvider;
import com.fr.chart.chartdata.ChartSummaryColumn;
import com.fr.chart.chartdata.MoreNameCDDefinition;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.NormalTableDataDefinition;
import com.fr.chart.chartdata.OneValueCDDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartdata.TopDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.MapHotAreaColor;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.TitleGlyph;
import com.fr.chart.charttypes.ChartTypeManager;
import com.fr.chartx.attr.ChartProvider;
import com.fr.common.annotations.Compatible;
import com.fr.data.impl.NameTableData;
import com.fr.data.util.function.DataFunction;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.invoke.Reflect;
import com.fr.invoke.ReflectException;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONObject;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.text.Format;
import java.util.List;
import java.util.Set;

/**
 * 互动图表类.
 */
public class Chart extends GeneralInfo implements ChartProvider {

	private static final long serialVersionUID = -2818043793300636874L;
	/**
	 * Data definition handed to each built glyph. It drives the multi-category default data, is
	 * stored under the ChartDefinition tag, and is the only part consulted by addDataSetNames and
	 * renameTableData.
	 */
	private TopDefinitionProvider filterDefinition;
	/**
	 * Only stored, written as an attribute of ChartAttr, copied by clone and compared in equals;
	 * nothing in this class reads it for drawing.
	 */
	private boolean isStyleGlobal = false;

	/**
	 * Chart前端div的id标识
	 */
	@Deprecated
	protected String wrapperName = "FineChart";
	// 图表标题
    private Title title;
    // 图表图
    private Plot plot;

    // 是否使用js绘制
    private boolean isJSDraw = true;

    @Override
    public String getPriority() {
        return "-10";
    }

    @Override
    public boolean supportChange() {
        return false;
    }

    /**
     * 仅仅为了适配老版本的setter方法
     *
     * @param dataProcessor 数据处理器
     */
    @Deprecated
    public void setDataProcessor(DataProcessor dataProcessor) {
        // The data processor lives on the plot, so without a plot this setter does nothing.
        if (plot != null) {
            plot.setDataProcessor(dataProcessor);
        }
    }

    @Override
    public DataProcessor getDataProcessor() {
        // With no plot a new NormalDataModel is returned on every call, so callers never get null.
        // createPlotGlyph4ChartGlyph passes this value to the plot glyph.
        return plot == null ? new NormalDataModel() : plot.getDataProcessor4Definition();
    }

    /**
     * 构造图表参数.
     */
    public Chart() {
        // Leaves both title and plot null. Most methods check for a null plot, but
        // changePlotFormat4ADHOC and changeSimDemo4ADHOC call getPlot() without a check and need a
        // plot to be set first.
        title = null;
    }

    /**
     * 生成一个Chart
     * @param plot 图表类型
     */
    public Chart(Plot plot) {
        this.plot = plot;

        // A chart built around a plot starts with a default title, a grey border of RGB
        // 150,150,150 and border style 0.
        title = new Title();
        this.setBorderColor(new Color(150, 150, 150));
        this.setBorderStyle(0);
    }

    /**
     * Title.
     * @return 返回图表的标题类
     */
    public Title getTitle() {
        return title;
    }

    /**
     * Title.
     * @param title 设置图表的标题类
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * Plot.
     * @return 返回图表Plot
     */
    @SuppressWarnings("unchecked")
	public <T extends Plot> T getPlot() {
        // The cast is unchecked, so the caller picks T. A plot of a different class fails with
        // ClassCastException at the caller's assignment, not here.
        return (T) plot;
    }

    public void setFilterDefinition(TopDefinitionProvider filterDefinition) {
        this.filterDefinition = filterDefinition;
    }

    public TopDefinitionProvider getFilterDefinition() {
        return filterDefinition;
    }

    @Override
    public String getChartName() {
        return "";
    }

    /**
     * Plot 的类型.
     * @return Plot的ID，没有Plot时为空字符串
     */
    @Override
    public String getID() {
        return plot == null ? StringUtils.EMPTY : plot.getPlotID();
    }

    @Override
    public void beforeView(ChartWebParaProvider info) {
    }

    /**
     * Plot.
     * @param  plot  设置
     */
    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    /**
     * 设置 Tooltip 格式
     * @param format   format
     */
    @Override
    public void changePlotFormat4ADHOC(Format format) {
        // Requires a plot; there is no null check on this path.
        this.getPlot().getHotTooltipStyle().setFormat(format);
    }

    /**
     * 设置是否使用Javascript绘图
     * @param isJSDraw 是否使用JS绘制
     */
    public void setJSDraw(boolean isJSDraw) {
        this.isJSDraw = isJSDraw;
    }

    /**
     * 是否使用JAVASCRIPT绘图
     *
     * @return 是则返回true，否则false
     */
    public boolean isJSDraw() {
        return isJSDraw;
    }

    /**
     * 图表需要使用的Javascript文件
     *
     * @return 文件数组
     */
    @Override
    public String[] getRequiredJS() {
        // The script list is looked up in ChartTypeManager by plot ID; with no plot an empty array
        // is returned rather than null.
        return plot == null ? new String[0] : ChartTypeManager.getInstanceWithCheck().getRequiredJS(plot.getPlotID());
    }

    /**
     * 取得图片路径
     * @return 图片路径
     */
    @Override
    public String getImagePath() {
        return "com/fr/plugin/chart/demo/image/unofficial.png";
    }

    /**
     * 这个方法用来初始化定义这个图表的JS包装函数
     *
     * @return 图表的包装函数
     */
    @Override
    public String getWrapperName() {
    	// Falls back to "FineChart", the same value the deprecated wrapperName field starts with;
    	// otherwise the wrapper is looked up by plot ID.
    	return plot == null ? "FineChart" : ChartTypeManager.getInstanceWithCheck().getWrapperName(plot.getPlotID());
    }

    @Override
    public NameJavaScriptGroup getHotHyperlink(String dsColumnName) {
        // Both spellings share one lookup, which returns null when there is no plot.
        return getHotHyperLink(dsColumnName);
    }

    @Compatible
    public NameJavaScriptGroup getHotHyperLink(String dsColumnName) {
        return plot == null ? null : plot.getHotHyperLink(dsColumnName);
    }

    /**
     * Chart.
     * @param  chartData   图表数据
     * @return GraphGlyph  返回ChartGlyph
     */
    @Override
    public BaseChartGlyph createGlyph(ChartData chartData) {
        // The glyph is configured first with the definition, this chart as general info, the JS
        // flag, the wrapper name and the required scripts. The parts are then added in order,
        // because the legend and the data sheet are both built from the plot glyph.
        ChartGlyph glyph = new ChartGlyph();
        glyph.setDataDefinition(this.filterDefinition);
        glyph.setGeneralInfo(this);
        glyph.setJSDraw(isJSDraw());
        glyph.setWrapperName(getWrapperName());
        glyph.setRequiredJS(getRequiredJS());

        createTitleGlyph4ChartGlyph(glyph);
        PlotGlyph plotGlyph = createPlotGlyph4ChartGlyph(chartData, glyph);
        // plotGlyph can be null here if there is no plot or if plot creation failed; the plot's
        // createLegendGlyph receives it as it is.
        createLegendGlyph(glyph, plotGlyph);

        // The data sheet is skipped when the data carries second-level categories (see
        // isMoreCateData).
        if (!isMoreCateData(chartData)) {
            createDataSheetGlyph4ChartGlyph(glyph, plotGlyph);
        }
        return glyph;
    }

    public void setRequiredJs(String[] requiredJS) {
        // 空实现
    }

    /**
     * True only for NormalChartData with at least one second category. A null or empty array, or
     * any other ChartData type, gives false.
     */
    private boolean isMoreCateData(ChartData chartData) {
        if (chartData instanceof NormalChartData) {
            NormalChartData chData = (NormalChartData) chartData;
            return chData.getSecondCates() != null && chData.getSecondCates().length > 0;
        }
        return false;
    }

    /**
     * 创建空的ChartData
     *
     * @return 创建出来的ChartData
     */
    @Override
    public ChartData createNullChartData() {
        // The fallback holds one category, one series and one value, each an empty string.
        return getPlot() != null ? getPlot().createNullChartData() : new NormalChartData(
                new Object[]{""}, new Object[]{""}, new Object[][]{{""}});
    }

    /**
     * 给ChartGlyph创建标题Glyph
     *
     * @param glyph ChartGlyph
     */
    protected void createTitleGlyph4ChartGlyph(ChartGlyph glyph) {
        // Without a title no title glyph is set. A failure while building it is replaced by an
        // empty TitleGlyph and logged, so the rest of the chart still renders.
        if (title != null) {
            try {
                glyph.setTitleGlyph(title.createGlyph());
            } catch (Exception e) {
                glyph.setTitleGlyph(new TitleGlyph());
                String errorString = "Error happens at Chart Title.\nerror message is "
                        + e.getMessage();
                FineLoggerFactory.getLogger().error(errorString, e);
            }
        }
    }

    /**
     * 给plotGlyph添加图例
     *
     * @param glyph     ChartGlyph
     * @param plotGlyph PlotGlyph
     */
    protected void createLegendGlyph(ChartGlyph glyph, PlotGlyph plotGlyph) {
        if (plot != null) {
            glyph.setLegendGlyph(plot.createLegendGlyph(plotGlyph));
        }
    }

    /**
     * 给ChartGlyph创建PlotGlyph
     *
     * @param chartData chartData
     * @param glyph     ChartGlyph
     * @return 创建的PlotGlyph，出错或没有Plot时为null
     */
    protected PlotGlyph createPlotGlyph4ChartGlyph(ChartData chartData, ChartGlyph glyph) {
        // Returns null when there is no plot, when the plot yields no glyph, or when creation
        // throws. In the throwing case the chart glyph's plot glyph is explicitly cleared, and the
        // null result flows on to the legend and data-sheet steps.
        PlotGlyph plotGlyph = null;
        try {
            if (plot != null) {
                // plot可能为null
                plotGlyph = plot.createPlotGlyph(chartData);
                if (plotGlyph != null) {
                    // The plot glyph gets the same processor that getDataProcessor reports, that
                    // is, the plot's processor for the definition.
                    plotGlyph.setDataProcessor(getDataProcessor());
                }

                glyph.setPlotGlyph(plotGlyph);
            }
        } catch (Exception e) {
            glyph.setPlotGlyph(null);
            String errorString = "Error happens at Chart Plot.\nerror message is "
                    + e.getMessage();
            FineLoggerFactory.getLogger().error(errorString, e);
        }
        return plotGlyph;
    }

    /**
     * Adhoc.
     */
    @Override
    public void changeSimDemo4ADHOC() {

        // 把title去掉
        this.setTitle(null);

        // legend去掉
        this.getPlot().setLegend(null);

        // 数据值表变小，字号变为1.
        if (getPlot().getDataSheet() != null) {
            this.getPlot().getDataSheet().setFont(FRFont.getInstance("SimSun", Font.PLAIN, 1f));
        }
        // 仪表盘，不显示tickLabel
        if (getPlot() instanceof MeterPlot) {
            ((MeterPlot) getPlot()).getMeterStyle().setTickLabelsVisible(false);
        }

    }

    /**
     * 默认的Chart数据
     * 获取chart类型默认的数据列表
     *
     * @return ChartData
     */
    public ChartData defaultChartData() {
        // Worked cases: a definition with more-category size 1 on a plot that supports multiple
        // categories gives defaultSecondMoreCate, and size 2 gives defaultThirdMoreCate. Size 0, a
        // null definition, or a plot without support gives the plain default. No plot gives null.
        if (this.plot != null) {
            if (this.isUseMoreDate() && this.plot.isSupportMoreCate()) {
                // filterDefinition cannot be null here, because isUseMoreDate has already checked
                // it.
                if (this.filterDefinition.getMoreCateSize() == 1) {
                    return this.plot.defaultSecondMoreCate();
                } else {
                    return this.plot.defaultThirdMoreCate();
                }
            } else {
                return this.plot.defaultChartData();
            }
        } else {
            return null;
        }
    }

    public boolean isUseMoreDate() {
        // True only when a definition exists and its more-category size is positive.
        return this.filterDefinition != null && this.filterDefinition.getMoreCateSize() > 0;
    }

    /**
     * 给chartGGlyph 添加数据表
     *
     * @param glyph     chartgGlyph
     * @param plotGlyph PlotGlyph
     */
    protected void createDataSheetGlyph4ChartGlyph(ChartGlyph glyph, PlotGlyph plotGlyph) {
        try {
            // Only plots that support a data sheet get one. Any exception is logged and leaves the
            // glyph without a data sheet.
            if (this.plot != null && this.plot.isSupportDataSheet()) {
                glyph.setDataSheetGlyph(this.plot.createDataSheetGlyph(plotGlyph));
            }
        } catch (Exception e) {
            String errorString = "Error happens at Chart Legend or DataSheet.\nerror message is "
                    + e.getMessage();
            FineLoggerFactory.getLogger().error(errorString, e);
        }
    }

    /**
     * 获取自动刷新时间
     * @return 时间
     */
    @Override
    public int getRefreshTime() {
        // 0 means no auto refresh; anyChartAdvancedInteractionUse treats any value above 0 as
        // advanced interaction.
        return this.getPlot() == null ? 0 : this.getPlot().getAutoRefreshPerSecond();
    }

    /**
     * 类型不匹配时换成新的Plot
     * @param plot 图表
     */
    public void changePlotInNewType(Plot plot) {
        // A null argument is ignored. The plot is replaced only when the new one reports a type
        // mismatch with the current one, which may itself be null.
        if (plot == null) {
            return;
        }
        if (!plot.matchPlotType(this.plot)) {
            this.setPlot(plot);
        }
    }

    /**
     * 用于前台切换图表类型
     *
     * @param plot 图表类型
     */
    public void switchPlot(Plot plot) {
        if (plot == null) {
            return;
        }
        // On a GUI type switch, condition attributes are cleared and the legend is renewed
        // relative to the old plot. The old hyperlinks are cloned across only when both plots have
        // the same class. If cloning fails, the error is logged and the new plot keeps its own
        // hyperlinks.
        if (!plot.match4GUI(this.getPlot())) {
            plot.clearConditionAttrAndRenewLegend(this.getPlot());
            Plot oldPlot = this.getPlot();
            if (oldPlot != null && oldPlot.getHotHyperLink() != null
                    && ComparatorUtils.equals(plot.getClass(), oldPlot.getClass())) {
                NameJavaScriptGroup oldHyperlink = oldPlot.getHotHyperLink();
                try {
                    plot.setHotHyperLink((NameJavaScriptGroup) oldHyperlink.clone());
                } catch (CloneNotSupportedException e) {
                    FineLoggerFactory.getLogger().error("Error in Hyperlink, Please Check it.", e);
                }
            }
            this.setPlot(plot);
        }
    }

	/** 读取 xml. 解析定义
	 * @param reader 流读取
	 */
    @Override
	public void readXML(XMLableReader reader) {
		// General attributes are read first by the superclass; readChartXML then handles the
		// chart's own child tags, one node per call.
		super.readXML(reader);
		readChartXML(reader);
	}
	
	/** 读取 xml. 解析定义
	 * @param reader 流读取
	 */
	protected void readChartXML(XMLableReader reader) {
		// Only child nodes are handled. Each call consumes the single tag the reader is positioned
		// on.
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if (tagName.equals("Title")) {
				title = new Title();
				reader.readXMLObject(title);
				// Whatever was stored, the title's text alignment and rotation are reset to 0
				// after loading.
				changeTitleStyle4XML();
			} else if (tagName.equals("Plot")) {
				String className = reader.getAttrAsString("class",null);
				// Class names ending in Line3DPlot are read into a LinePlot, and those ending in
				// MeterCustomPlot into a MeterPlot. Any other class is created from the XML by
				// GeneralXMLTools.
				if (className != null && className.endsWith("Line3DPlot")){
					plot = (Plot) reader.readXMLObject(new LinePlot());
				} else if (className != null && className.endsWith("MeterCustomPlot")){
					plot = (Plot) reader.readXMLObject(new MeterPlot());
				} else {
					plot = (Plot) GeneralXMLTools.readXMLable(reader);
					// Loading a map plot throws RegistEditionException when the map feature is not
					// supported, which aborts the read of this chart.
					if (plot instanceof MapPlot && !supportMap()) {
                        throw new RegistEditionException(VT4FR.ChartMap);
                    }
					check4Custom();
				}
			} else if (tagName.equals("ChartAttr")) {
				// 设置是否使用JS绘图
				this.setJSDraw(reader.getAttrAsBoolean("isJSDraw", true));
				// Missing attributes default to JS drawing on and global style off.
				this.setStyleGlobal(reader.getAttrAsBoolean("isStyleGlobal", false));
			} else if(ComparatorUtils.equals(tagName, "ChartDefinition")){
				reader.readXMLObject(new XMLReadable() {
					/**
					 * 读取 xml.
					 * 
					 * @param tableDataReader 流读取
					 */
					@Override
					public void readXML(XMLableReader tableDataReader) {
						// The raw definition from ChartXMLCompatibleUtils is passed through
						// ChartXMLUtils.deal65XMLDefinition together with this chart, and the
						// result replaces filterDefinition.
						Chart.this.filterDefinition = ChartXMLUtils.deal65XMLDefinition(Chart.this, ChartXMLCompatibleUtils.readDefinition(tableDataReader));
					}
				});
				// The pie conversion reads both the plot and the definition. writeXML emits Plot
				// before ChartDefinition, so for XML written by this class the plot is already
				// loaded when this runs.
				comChange4PiePlot(this, reader);
			}
		}
	}

	private boolean supportMap() {
		return VT4FR.ChartMap.isSupport();
	}

	private void check4Custom() {
		// A custom plot's condition collection must default to CustomAttr; any other default is
		// replaced. A null collection is left alone.
		if (plot instanceof CustomPlot) {
            ConditionCollection collection = plot.getConditionCollection();
			if (collection != null && !(collection.getDefaultAttr() instanceof CustomAttr)) {
				collection.setDefaultAttr(new CustomAttr());
			}
		}
	}
    
    /**
     * 饼图定义的兼容处理
     */
    public static void comChange4PiePlot(Chart chart, XMLableReader reader) {
        // Acts only on a PiePlot. Files older than the pie version threshold are first rewritten
        // by readPieDefinition. Then a category present setting moves to the series present slot
        // when that slot is empty, and the category name of table or report definitions is
        // cleared.
        if(chart == null){
            return;
        }
    	if(chart.getPlot() instanceof PiePlot) {
            if (reader.getXMLVersion().isBefore702_FOR_CHART_PIE()) {
                Chart.readPieDefinition(chart);
            }
    		// 类别的显示方式转存为系列
        	TopDefinitionProvider definition = chart.getFilterDefinition();
        	if(definition == null) {
        		return;
        	}
			if(definition.getCategoryPresent() != null && definition.getSeriesPresent() == null){
				definition.setSeriesPresent(definition.getCategoryPresent());
				definition.setCategoryPresent(null);
			}
			// 清空类别名
			if(definition instanceof NormalTableDataDefinition){
				((NormalTableDataDefinition) definition).setCategoryName(StringUtils.EMPTY);
			}else if(definition instanceof NormalReportDataDefinition){
				((NormalReportDataDefinition) definition).setCategoryName(StringUtils.EMPTY);
			}
        }
    }

    //7.0.2之前饼图的定义比较乱,这里做兼容处理
    private static void readPieDefinition(Chart chart) {
        // Three shapes are handled. A MoreNameCDDefinition with a category name and at least one
        // summary column becomes a OneValueCDDefinition built from the same table data, an empty
        // string, the category name, and the first column's name and function; any further columns
        // are dropped. A OneValueCDDefinition with no series column takes the category name as its
        // series column. A report definition with exactly one series is handled below.
        TopDefinitionProvider definition = chart.getFilterDefinition();
        if (definition instanceof MoreNameCDDefinition) {
            MoreNameCDDefinition cd = (MoreNameCDDefinition) definition;
            String cateName = cd.getCategoryName();
            if (StringUtils.isNotEmpty(cateName)) {
                ChartSummaryColumn[] scs = cd.getChartSummaryColumn();
                if (scs != null && scs.length > 0) {
                    ChartSummaryColumn sc = scs[0];
                    String valueCol = sc.getName();
                    DataFunction func = sc.getFunction();
                    /*转成one value 定义*/
                    OneValueCDDefinition newDef = new OneValueCDDefinition(cd.getTableData(), StringUtils.EMPTY, cateName,
                            valueCol, func);
                    if (cd.getCategoryPresent() != null && cd.getSeriesPresent() == null) {
                        newDef.setSeriesPresent(cd.getCategoryPresent());
                    }
                    chart.setFilterDefinition(newDef);
                }
            }
        } else if (definition instanceof OneValueCDDefinition) {
            OneValueCDDefinition cd = (OneValueCDDefinition) definition;
            if (StringUtils.isNotEmpty(cd.getCategoryName()) &&
                    StringUtils.isEmpty(cd.getSeriesColumnName())) {

                cd.setSeriesColumnName(cd.getCategoryName());
            }
        } else if (definition instanceof NormalReportDataDefinition) {
            //用单元格定义的时候
            NormalReportDataDefinition cd = (NormalReportDataDefinition) definition;
            if (cd.size() == 1) {
                SeriesDefinition definition1 = (SeriesDefinition) cd.get(0);
                if (definition1 != null) {
                    Object seriesName = definition1.getSeriesName();
                    if (seriesName != null) {
                        String js = seriesName.toString();
                        if (js.startsWith("=")) {
                            if (StringUtils.isEmpty(js)) {
                                definition1.setSeriesName(cd.getCategoryName());
                            }
                        } else {
                            // A series name that prints as an empty string is given the category
                            // name.
                            if (StringUtils.isEmpty(seriesName.toString())) {
                                definition1.setSeriesName(cd.getCategoryName());
                            }
                        }
                    }
                }
            }
        }
    }

    // 重置标题文本的对齐方式和旋转角度
    private void changeTitleStyle4XML() {
        // Called only right after a Title tag is read.
        if (title != null && title.getTextAttr() != null) {
            title.getTextAttr().setAlignText(0);
            title.getTextAttr().setRotation(0);
        }
    }

    /**
     * 写出 xml.
     *
     * @param writer 流写出
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {
        // 开始图表输出
        writer.startTAG("Chart").attr("class", Chart.this.getClass().getName());
        // The Chart tag carries the runtime class name, so a subclass can be recreated on read.
        // Parts follow in this order: general info, ChartAttr flags, title, plot, definition.
        super.writeXML(writer);

        writer.startTAG("ChartAttr").attr("isJSDraw", this.isJSDraw).attr("isStyleGlobal", this.isStyleGlobal).end();

        if (title != null) {
            title.writeXML(writer);
        }

        if (this.plot != null) {
        	// Written under the Plot tag with its class, which readChartXML resolves back through
        	// GeneralXMLTools or the two class-name special cases.
        	GeneralXMLTools.writeXMLable(writer, this.plot, "Plot");
        }
        writeDefinition(writer);
        // 结束图表输出
        writer.end();
    }
    
    protected void writeDefinition(XMLPrintWriter writer) {
    	// With no definition nothing is written, and a later read leaves filterDefinition
    	// untouched.
    	if (filterDefinition != null) {
    		writer.startTAG("ChartDefinition");
    		this.filterDefinition.writeXML(writer);
    		writer.end();
    	}
    }
    
    /**
     * 克隆.
     * @return 克隆
     * @throws CloneNotSupportedException .
     */
    @Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone is shallow, so title, plot and definition are cloned separately and the copy
		// shares none of them. The definition's clone must be a TopDefinition or the cast throws
		// ClassCastException.
		Chart cloned = (Chart) super.clone();
		if(title!=null){
			cloned.title = (Title) title.clone();
		}
		if(plot != null){
			cloned.plot = (Plot) plot.clone();
		}
        cloned.setStyleGlobal(isStyleGlobal);
        cloned.setJSDraw(isJSDraw);
        if(getFilterDefinition() != null) {
            cloned.setFilterDefinition((TopDefinition)getFilterDefinition().clone());
        }
		return cloned;
	}
    
    
   /**
    * 比较.
    * @param  o  图表类型
    * @return    如果相同 则返回true
    */
   @Override
   public boolean equals(Object o) {
       // Two charts are equal only if the superclass agrees and plot, title, definition and both
       // flags match.
       if (o instanceof Chart && super.equals(o)) {   	
           return ComparatorUtils.equals(((Chart) o)
                   .getPlot(), plot)
               && ComparatorUtils.equals(((Chart) o).getTitle(), title)
               && ComparatorUtils.equals(((Chart) o).getFilterDefinition(), getFilterDefinition()) && ((Chart) o).isJSDraw() == isJSDraw && ((Chart) o).isStyleGlobal == isStyleGlobal;
       }
       return false;
   }

    @Override
    public boolean accept(Class<? extends Chart> chartClass) {
        // Matches exactly Chart.class; subclasses passed in are rejected.
        return ComparatorUtils.equals(Chart.class, chartClass);
    }

    public void setStyleGlobal(boolean styleGlobal) {
        this.isStyleGlobal = styleGlobal;
    }

    public boolean isStyleGlobal() {
        return isStyleGlobal;
    }
    
    @Override
    public String getPlotType() {
    	return this.plot == null ? StringUtils.EMPTY : this.plot.getPlotDetailType();
    }
 
    @Override
    public void demoImgEvent(boolean useDemo) {
        
    }
    
    /**
     * 返回该图表是否是有效的图表。
     * @return 是否是有效的图表。
     */
    public boolean isValidPlot() {
    	// Valid only when a plot exists and reports itself valid.
    	return plot != null && plot.isValidPlot();
    }

    @Override
    public boolean anyChartAdvancedInteractionUse() {
        // Either the plot's own interactions or a positive auto-refresh time count as advanced
        // interaction.
        Plot plot = this.getPlot();
        if (plot != null && plot.anyChartAdvancedInteractionUse()) {
            return true;
        }
        // 自动刷新也认为是高级交互
        if (getRefreshTime() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public void dealFormula(FormulaProcessor processor) {
        if (getTitle() != null) {
            getTitle().dealFormula(processor);
        }
        if (getPlot() != null) {
            getPlot().dealFormula(processor);
        }
        // The definition's formulas are processed for every processor type except CALCULATE; title
        // and plot formulas are always processed.
        if (getFilterDefinition() != null && processor.getType() != FormulaProcessor.Type.CALCULATE) {
            getFilterDefinition().dealFormula(processor);
        }
        dealCompatibleFormula(processor);
    }

    /**
     * 老图表处理公式变量的兼容，用反射执行
     *
     * @param processor 公式执行器
     */
    @Compatible
    private void dealCompatibleFormula(FormulaProcessor processor) {
        try {
            // Reads a field named subChart by reflection. When the field does not exist, as for a
            // plain Chart, the ReflectException is swallowed and nothing happens. FluidChart
            // reaches its formulas through fluidGraphic; KPIChart and KPIElectronChart go through
            // KPIGraphic. In both cases the piecewiseConfig formulas are processed.
            Chart chart = Reflect.on(this).field("subChart").get();
            chart.dealFormula(processor);
            if (StringUtils.equals("FluidChart", chart.getClass().getSimpleName())) {
                Object graphic = Reflect.on(chart).field("fluidGraphic").get();
                if (graphic != null) {
                    MapHotAreaColor temp = Reflect.on(graphic).field("piecewiseConfig").get();
                    temp.dealFormula(processor);
                }
            } else if (StringUtils.equals("KPIChart", chart.getClass().getSimpleName()) ||
                    StringUtils.equals("KPIElectronChart", chart.getClass().getSimpleName())) {
                Object graphic = Reflect.on(chart).field("KPIGraphic").get();
                if (graphic != null) {
                    MapHotAreaColor temp = Reflect.on(graphic).field("piecewiseConfig").get();
                    temp.dealFormula(processor);
                }
            }
        } catch (ReflectException e) {
            //Do nothing
        }
    }

    @Override
    public void addDataSetNames(Set<String> nameSet) {
        // Dataset names come only from the definition; title and plot add none.
        if (getFilterDefinition() != null) {
            getFilterDefinition().addDataSetNames(nameSet);
        }
    }

    /**
     * 计算参数依赖关系的旧接口兼容，空实现
     * @param calculator     计算器
     * @param result         结果
     */
    @Compatible
    public void dependence(CalculatorProvider calculator, List<String> result) {

    }

    @Compatible
    public void dealFormula(Calculator cal) {
    }

    @Compatible
    public void buidExecuteSequenceList(List element, Calculator pc) {

    }

    @Compatible
    public void buildGenealogyAndCheckSheetExecuteSequence(Calculator pc, List reportList, List sheetList) {
    }

    @Compatible
    public void modFormulaString(MOD_COLUMN_ROW modColumnRow) {
    }

    @Override
    public void renameTableData(String oldName, String newName) {
        // Renames only when the definition is a table definition whose table data name equals
        // oldName. The table data is then replaced by a new NameTableData, and the cast assumes
        // the existing table data is of that type.
        if (getFilterDefinition() instanceof BaseTableDefinition) {
            BaseTableDefinition definition = (BaseTableDefinition) getFilterDefinition();
            if (ComparatorUtils.equals(((NameTableData) definition.getTableData()).getName(), oldName)) {
                definition.setTableData(new NameTableData(newName));
            }
        }

    }

    @Override
    public boolean isExecuteTypeWithOutGlyph(boolean isExport) {
        return false;
    }

    @Override
    public JSONObject createAttributeConfig(ChartWebParaProvider info) {
        return null;
    }

    @Override
    public Image toImage(int width, int height, int dpi,ChartWebParaProvider info) {
        // The image is drawn from the plot's default data, not live data. Each dimension shrinks
        // by 4 pixels, so 400x300 becomes a 396x296 bound, with corner arcs of 10 when the border
        // is rounded. The image is rendered at the reduced size.
        BaseChartGlyph chartGlyph = createGlyph(defaultChartData());
        //减去一点边界
        width -= 4;
        height -= 4;
        if (chartGlyph.isRoundBorder()) {
            RoundRectangle2D rrec = new RoundRectangle2D.Double(0, 0, width,
                    height, 10, 10);
            chartGlyph.setBounds(rrec);
        } else {
            Rectangle2D rec = new Rectangle2D.Double(0, 0, width, height);
            chartGlyph.setBounds(rec);
        }
        return chartGlyph.toImage(width, height, dpi);
    }
}
