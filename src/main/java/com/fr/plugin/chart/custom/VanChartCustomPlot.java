/*
 * Builds a combined chart out of an ordered list of sub-plots and passes data processing,
 * formulas, XML and rendering on to each of them. A sub-plot's position in customPlotList is its
 * identity: hyperlink lookup, axis-order lists and the diff-axis map all refer to that position.
 * Rendering starts in createPlotGlyph. It makes one glyph per sub-plot from the CustomChartData
 * entry for that sub-plot's CustomPlotType. It then copies shared attributes onto the glyphs,
 * merges every series into one composite glyph and builds the legend and colours. Axes and the
 * diff-axis index map are added last. The constructor fills the list before adding default axes,
 * because isHaveAxis reads the sub-plots.
 */
package com.fr.plugin.chart.custom;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.data.condition.ListCondition;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.chart.AxisPlotTypeWithIndex;
import com.fr.plugin.chart.area.AreaIndependentVanChart;
import com.fr.plugin.chart.area.VanChartAreaPlot;
import com.fr.plugin.chart.attr.DefaultAxisHelper;
import com.fr.plugin.chart.attr.axis.VanChartAxis;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.attr.plot.VanChartRectanglePlot;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrSeriesStackAndAxis;
import com.fr.plugin.chart.column.ColumnIndependentVanChart;
import com.fr.plugin.chart.column.VanChartColumnPlot;
import com.fr.plugin.chart.custom.type.CustomPlotType;
import com.fr.plugin.chart.custom.type.CustomStyle;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.glyph.VanChartRectanglePlotGlyph;
import com.fr.plugin.chart.line.LineIndependentVanChart;
import com.fr.plugin.chart.line.VanChartLinePlot;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VanChartCustomPlot extends VanChartRectanglePlot {
    /**
     * Sub-plot types that draw on their own axis pane instead of the shared rectangular axes.
     * isUseDiffAxisPane checks this set to split sub-plots between getDiffAxisOrder and
     * getStandardAxisOrder.
     */
    private static final Set<CustomPlotType> USE_DIFF_AXIS_PANE = new HashSet<CustomPlotType>();
    static {
        USE_DIFF_AXIS_PANE.add(CustomPlotType.POINTER_360);
        USE_DIFF_AXIS_PANE.add(CustomPlotType.POINTER_180);
        USE_DIFF_AXIS_PANE.add(CustomPlotType.RING);
        USE_DIFF_AXIS_PANE.add(CustomPlotType.SLOT);
        USE_DIFF_AXIS_PANE.add(CustomPlotType.CUVETTE);
        USE_DIFF_AXIS_PANE.add(CustomPlotType.RADAR);
        USE_DIFF_AXIS_PANE.add(CustomPlotType.STACK_RADAR);
    }

    private static final long serialVersionUID = 6847988748828676240L;
    public static final String VAN_CHART_CUSTOM_PLOT_ID = "VanChartCustomPlot";

    private CustomStyle customStyle;

    /**
     * Ordered sub-plots. Index i here is the index used by getHotHyperLink, getDiffAxisOrder,
     * getStandardAxisOrder and the diff-axis map.
     */
    private List<VanChartPlot> customPlotList = new ArrayList<VanChartPlot>();


    public VanChartCustomPlot() {
        this(CustomStyle.COMMON_COLUMN_LINE);
    }

    public VanChartCustomPlot(CustomStyle customStyle) {
        this.customStyle = customStyle;

        try {
            // The list must be filled before createDefaultAxisCondition runs, because isHaveAxis
            // is computed from the sub-plots. If a clone fails, the error is only logged and
            // construction goes on with the sub-plots added before the failure.
            initCustomPlotList(customStyle);
        } catch (CloneNotSupportedException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        createDefaultAxisCondition();
        // Called last, once both the sub-plots and the default y2 axis exist.
        CustomPlotFactory.axisSynchronization(this);
    }


    @Override
    public int getDetailType() {
        // The detail type is the ordinal of the style, so reordering the CustomStyle constants
        // changes the value returned here.
        return getCustomStyle().ordinal();
    }

    @Override
    public DataProcessor getDataProcessor4Definition() {
        // One composite processor, with each sub-plot's own processor registered under that
        // sub-plot's CustomPlotType, in list order.
        CustomDataProcessor customDataProcessor = new CustomDataProcessor();
        for (VanChartPlot customPlot : customPlotList) {
            CustomPlotType type = CustomPlotFactory.getCustomType(customPlot);
            customDataProcessor.addProcessorWithPlotType(customPlot.getDataProcessor(), type);
        }
        return customDataProcessor;
    }

    @Override
    public NameJavaScriptGroup getHotHyperLink(String index) {
        // The parsed number is a position in customPlotList, not a series index. For example "1"
        // returns the hyperlinks of the second sub-plot. A value outside the list throws
        // IndexOutOfBoundsException.
        int seriesIndex = GeneralUtils.objectToNumber(index).intValue();

        return customPlotList.get(seriesIndex).getHotHyperLink();
    }

    /**
     * 非自定义组合图且有轴时，默认添加一个y2轴
     */
    private void createDefaultAxisCondition() {
        // isHaveAxis is true as soon as any sub-plot has an axis. The CUSTOM style never gets the
        // extra y2 axis here.
        if (isHaveAxis() && customStyle != CustomStyle.CUSTOM) {
            getYAxisList().add(DefaultAxisHelper.createDefaultY2Axis());
        }
    }

    public List<VanChartPlot> getCustomPlotList() {
        return customPlotList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list also change this plot.
     */
    public void setCustomPlotList(List<VanChartPlot> customPlotList) {
        this.customPlotList = customPlotList;
    }

    /**
     * 初始化 每个custom plot
     */
    private void initCustomPlotList(CustomStyle style) throws CloneNotSupportedException {
        // Each preset style builds two sub-plots. The first is bound to y axis 0 and the second to
        // y axis 1, which is the y2 axis created by createDefaultAxisCondition. Only
        // STACK_COLUMN_LINE stacks its column sub-plot.
        switch (style) {
            case COMMON_COLUMN_LINE:
                // The template plot from the type table is cloned, so setting conditions and flags
                // below does not change the shared template.
                VanChartColumnPlot columnPlot = (VanChartColumnPlot) ((ColumnIndependentVanChart) ColumnIndependentVanChart.ColumnVanChartTypes[3]).getPlot().clone();
                createDefaultStackAndAxisCondition(columnPlot, 0, false);
                CustomPlotFactory.dealAttrTooltipMultiSeries(columnPlot);
                VanChartLinePlot linePlot = (VanChartLinePlot) ((LineIndependentVanChart) LineIndependentVanChart.LineVanChartTypes[2]).getPlot().clone();
                createDefaultStackAndAxisCondition(linePlot, 1, false);
                CustomPlotFactory.dealAttrTooltipMultiSeries(linePlot);
                // Marks both sub-plots as parts of a combined chart and records the style name on
                // each.
                columnPlot.setInCustom(true);
                linePlot.setInCustom(true);
                columnPlot.setCustomType(style.toString());
                linePlot.setCustomType(style.toString());
                customPlotList.add(columnPlot);
                customPlotList.add(linePlot);
                break;
            case COMMON_COLUMN_AREA:
                VanChartColumnPlot area_columnPlot = (VanChartColumnPlot) ((ColumnIndependentVanChart) ColumnIndependentVanChart.ColumnVanChartTypes[3]).getPlot().clone();
                createDefaultStackAndAxisCondition(area_columnPlot, 0, false);
                CustomPlotFactory.dealAttrTooltipMultiSeries(area_columnPlot);
                VanChartAreaPlot areaPlot = (VanChartAreaPlot) ((AreaIndependentVanChart) AreaIndependentVanChart.AreaVanChartTypes[3]).getPlot().clone();
                createDefaultStackAndAxisCondition(areaPlot, 1, false);
                CustomPlotFactory.dealAttrTooltipMultiSeries(areaPlot);
                area_columnPlot.setInCustom(true);
                areaPlot.setInCustom(true);
                area_columnPlot.setCustomType(style.toString());
                areaPlot.setCustomType(style.toString());
                customPlotList.add(area_columnPlot);
                customPlotList.add(areaPlot);
                break;
            case STACK_COLUMN_LINE:
                VanChartColumnPlot stack_columnPlot = (VanChartColumnPlot) ((ColumnIndependentVanChart) ColumnIndependentVanChart.ColumnVanChartTypes[3]).getPlot().clone();
                createDefaultStackAndAxisCondition(stack_columnPlot, 0, true);
                CustomPlotFactory.dealAttrTooltipMultiSeries(stack_columnPlot);
                VanChartLinePlot stack_linePlot = (VanChartLinePlot) ((LineIndependentVanChart) LineIndependentVanChart.LineVanChartTypes[2]).getPlot().clone();
                createDefaultStackAndAxisCondition(stack_linePlot, 1, false);
                CustomPlotFactory.dealAttrTooltipMultiSeries(stack_linePlot);
                stack_columnPlot.setInCustom(true);
                stack_linePlot.setInCustom(true);
                stack_columnPlot.setCustomType(style.toString());
                stack_linePlot.setCustomType(style.toString());
                customPlotList.add(stack_columnPlot);
                customPlotList.add(stack_linePlot);
                break;
            case CUSTOM:
                // CUSTOM takes column and line sub-plots from the factory without a stack-and-axis
                // condition or setInCustom. setAllPlotInCustom sets that flag later, when the plot
                // is read from XML.
                customPlotList.add(CustomPlotFactory.getCustomPlot(CustomPlotType.COLUMN));
                customPlotList.add(CustomPlotFactory.getCustomPlot(CustomPlotType.LINE));
                customPlotList.get(0).setCustomType(style.toString());
                customPlotList.get(1).setCustomType(style.toString());
                break;
            // Any other style leaves the list empty.
            default:
                break;
        }
    }

    /**
     * Builds a single stack-and-axis condition named with the localised label plus "1". It binds
     * the plot's series to x axis 0 and to y axis index, with plain stacking set by stacked and
     * percent stacking always off. For example, index 1 with stacked false puts the series on the
     * second y axis, unstacked.
     */
    private static void createDefaultStackAndAxisCondition(VanChartRectanglePlot plot, int index, boolean stacked) {
        ConditionCollection conditionCollection = new ConditionCollection();
        ConditionAttr conditionAttr = new ConditionAttr();
        conditionAttr.setName(Inter.getLocText("Fine-Engine_Chart_Stack_And_Series") + "1");

        conditionAttr.setCondition(new ListCondition());
        conditionCollection.addConditionAttr(conditionAttr);

        AttrSeriesStackAndAxis series = new AttrSeriesStackAndAxis();
        conditionAttr.addDataSeriesCondition(series);
        series.setXAxisIndex(0);
        series.setYAxisIndex(index);
        series.setStacked(stacked);
        series.setPercentStacked(false);

        plot.setStackAndAxisCondition(conditionCollection);
    }

    public CustomStyle getCustomStyle() {
        return customStyle;
    }

    public void setCustomStyle(CustomStyle customStyle) {
        this.customStyle = customStyle;
    }

    /**
     * Empty override: the combined plot applies no per-series custom conditions of its own.
     */
    @Override
    protected void dealDataSeriesCustomCondition(VanChartDataSeries series, ConditionCollection defaultAttr) {

    }

    /**
     * Empty override: likewise, no per-point custom conditions are applied at this level.
     */
    @Override
    protected void dealDataPointCustomCondition(VanChartDataPoint dataPoint, ConditionCollection defaultAttr, VanChartDataSeries series) {

    }


    @Override
    public PlotGlyph createPlotGlyph(ChartData chartData) {
        // Order matters. The sub-glyph list must be set before install4PlotGlyph, because
        // dealShareAttr and addSeries2PlotGlyph iterate it. Axes come after the series, and the
        // diff-axis map is built last.
        VanChartCustomPlotGlyph plotGlyph = new VanChartCustomPlotGlyph();
        List<VanChartPlotGlyph> glyphList = new ArrayList<VanChartPlotGlyph>();
        for (int i = 0; i < customPlotList.size(); i++) {
            VanChartPlotGlyph partGlyph = dealDefinitionData(chartData, customPlotList.get(i));
            // dealDefinitionData returns null when the data is not CustomChartData or has no map.
            // Such sub-plots are skipped, so the glyph list can be shorter than customPlotList.
            if (partGlyph != null) {
                glyphList.add(partGlyph);
            }
        }

        plotGlyph.setCustomPlotGlyphList(glyphList);
        plotGlyph.setCustomStyle(customStyle);
        plotGlyph.setUseDiffAxisOrder(getDiffAxisOrder());
        plotGlyph.setUseStandardAxisOrder(getStandardAxisOrder());

        install4PlotGlyph(plotGlyph, chartData);
        installAxisGlyph(plotGlyph, chartData);

        dealDiffAxisMap(plotGlyph);
        return plotGlyph;
    }

    private void dealDiffAxisMap(VanChartCustomPlotGlyph plotGlyph) {
        // Gives each diff-axis sub-plot a 0-based count within its AxisPlotType, keyed by list
        // position. Suppose the list is [plot with diff type T, plain column plot, another plot
        // with type T]. Then position 0 maps to (T,0), position 2 maps to (T,1), and position 1
        // gets no entry, because only diff-axis types ever enter lastIndexMap.
        Map<Integer, AxisPlotTypeWithIndex> typeMap = new HashMap<Integer, AxisPlotTypeWithIndex>();
        Map<AxisPlotType, Integer> lastIndexMap = new HashMap<AxisPlotType, Integer>();
        for (int i = 0; i < customPlotList.size(); i++) {
            VanChartPlot plot = customPlotList.get(i);
            final AxisPlotType type = plot.getAxisPlotType();
            if (AxisPlotType.isDiffAxis(type)) {
                updateAxisLastNum(lastIndexMap, type);
            }
            if (lastIndexMap.containsKey(type)) {
                int index = lastIndexMap.get(type);
                AxisPlotTypeWithIndex typeWithIndex = new AxisPlotTypeWithIndex(type, index);
                typeMap.put(i, typeWithIndex);
            }
        }
        plotGlyph.setDiffAxisMap(typeMap);
    }

    /**
     * The first sighting of a type stores 0, and each later one adds 1. The stored value is
     * therefore always the index of the latest sub-plot of that type.
     */
    private void updateAxisLastNum(Map<AxisPlotType, Integer> map, AxisPlotType type) {
        if (map.containsKey(type)) {
            int lastNum = map.get(type);
            lastNum++;
            map.put(type, lastNum);
        } else {
            map.put(type, 0);
        }
    }

    /**
     * For each merged series that has a stack-and-axis attribute, sets percentage on that series'
     * default value axis. When several series share an axis, the last series in glyph order
     * decides. The axes are synchronised afterwards.
     */
    private void dealYAxisPercent(VanChartCustomPlotGlyph plotGlyph) {
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            AttrSeriesStackAndAxis stackAndAxis = plotGlyph.getSeries(i).getAttrSeriesStackAndAxis();
            if (stackAndAxis != null) {
                VanChartAxis defaultAxis = getDefaultValueAxis(stackAndAxis);
                defaultAxis.setPercentage(stackAndAxis.isPercentStacked());
            }
        }
        CustomPlotFactory.axisSynchronization(this);
    }

    //按子图类型取出对应的数据生成子图glyph
    private VanChartPlotGlyph dealDefinitionData(ChartData chartData, VanChartPlot plot) {
        // The data for each sub-plot is found by its CustomPlotType. If the map has no entry for
        // that type, get returns null, and that null is passed to the sub-plot's createPlotGlyph.
        if (chartData instanceof CustomChartData) {
            CustomPlotType type = CustomPlotFactory.getCustomType(plot);
            CustomChartData data = (CustomChartData) chartData;
            if (data.getChartDataMap() != null) {
                return (VanChartPlotGlyph) plot.createPlotGlyph(data.getChartDataMap().get(type));
            }
        }

        return null;
    }

    @Override
    public void dealFormula(FormulaProcessor formulaProcessor) {
        // Formulas of the combined plot go first, then those of each sub-plot in list order.
        super.dealFormula(formulaProcessor);

        for (VanChartPlot plot : customPlotList) {
            plot.dealFormula(formulaProcessor);
        }

    }

    /**
     * 根据数据为glyph组装数据
     */
    @Override
    public void install4PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData chartData) {
        // Shared attributes must reach the sub-glyphs before their series are merged. Colours are
        // applied last, after addSeries2PlotGlyph has run dealLegendColorMap.
        dealShareAttr(plotGlyph);
        addSeries2PlotGlyph(plotGlyph, chartData);
        dealDataSeriesAndPointOtherAttr(plotGlyph);
    }

    @Override
    protected void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph plotGlyph) {
        int seriesSize = plotGlyph.getSeriesSize();
        for (int i = 0; i < seriesSize; i++) {
            VanChartDataSeries series = plotGlyph.getSeries(i);
            // The colour is looked up by series name, so series with the same name in different
            // sub-plots share one colour. Every point takes its series' colour.
            series.setDefaultColor(seriesColorMap.get(series.getSeriesName()));
            int pointSize = series.getDataPointCount();
            for (int j = 0; j < pointSize; j++) {
                series.getDataPoint(j).setDefaultColor(series.getDefaultColor());
            }
        }
    }


    private void dealShareAttr(VanChartPlotGlyph plotGlyph) {
        plotGlyph.setGeneralInfo(this);
        plotGlyph.setConditionCollection(getConditionCollection());
        plotGlyph.setHotHyperLink(getHotHyperLink());
        plotGlyph.setAutoRefreshPerSecond(getAutoRefreshPerSecond());
        plotGlyph.setPlotFillStyle(getPlotFillStyle());
        plotGlyph.setPlotStyle(getPlotStyle());
        plotGlyph.setAxisRotation(isAxisRotation());
        plotGlyph.setAxisPlotType(getAxisPlotType());
        // The cast requires the composite glyph built in createPlotGlyph. Any other glyph type
        // throws ClassCastException.
        VanChartCustomPlotGlyph plotGlyph4CustomPlot = (VanChartCustomPlotGlyph) plotGlyph;
        for (int i = 0; i < plotGlyph4CustomPlot.getCustomPlotGlyphList().size(); i++) {
            plotGlyph4CustomPlot.getCustomPlotGlyphList().get(i).setPlotStyle(getPlotStyle());
            plotGlyph4CustomPlot.getCustomPlotGlyphList().get(i).setGeneralInfo(this);
            plotGlyph4CustomPlot.getCustomPlotGlyphList().get(i).setAxisRotation(this.isAxisRotation());
        }
    }

    @Override
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData data) {
        VanChartCustomPlotGlyph plotGlyph4CustomPlot = (VanChartCustomPlotGlyph) plotGlyph;
        List<String> legendItemList = new ArrayList<String>();
        Map<String, VanChartPlotGlyph> legendMap = new HashMap<String, VanChartPlotGlyph>();
        for (int i = 0; i < plotGlyph4CustomPlot.getCustomPlotGlyphList().size(); i++) {
            VanChartPlotGlyph customGlyph = plotGlyph4CustomPlot.getCustomPlotGlyphList().get(i);
            final int seriesSize = customGlyph.getSeriesSize();
            for (int index = 0; index < seriesSize; index++) {
                VanChartDataSeries dataSeries = customGlyph.getSeries(index);
                // Each merged series keeps a link to the sub-glyph that produced it before it is
                // added to the composite glyph.
                dataSeries.setParentGlyph(customGlyph);
                plotGlyph4CustomPlot.addSeries(dataSeries);
            }

            // Legend entries are de-duplicated by series name, and the first sub-glyph to show a
            // name owns it. For example, column series "Sales","Cost" followed by line series
            // "Sales" give the legend ["Sales","Cost"], with "Sales" mapped to the column glyph.
            // Support is read from customPlotList at the glyph's position.
            if (customPlotList.get(i).isSupportLegend()) {
                final int legendSize = customGlyph.getSeriesSize();
                for (int index = 0; index < legendSize; index++) {
                    if (!legendItemList.contains(customGlyph.getSeries(index).getSeriesName())) {
                        legendItemList.add(customGlyph.getSeries(index).getSeriesName());
                        legendMap.put(customGlyph.getSeries(index).getSeriesName(), customGlyph);
                    }
                }
            }
        }

        plotGlyph4CustomPlot.setLegendItemList(legendItemList);
        plotGlyph4CustomPlot.setLegendParentGlyphMap(legendMap);
        dealLegendColorMap(plotGlyph4CustomPlot);
    }



    /**
     * 是否匹配图形
     *
     * @param targetPlot 目标图表类型
     */
    @Override
    public boolean matchPlotType(Plot targetPlot) {
        // Always false, so no other plot type ever counts as a match for a combined chart.
        return false;
    }

    @Override
    public boolean isSupportDataSheet() {
        // True only if every sub-plot supports a data sheet. An empty list gives true.
        for (int i = 0; i < customPlotList.size(); i++) {
            if (!customPlotList.get(i).isSupportDataSheet()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the combined plot's current data sheet to every sub-plot, so it must be called after
     * the sheet has been set here.
     */
    public void setDataSheet2PlotList() {
        for (int i = 0; i < customPlotList.size(); i++) {
            customPlotList.get(i).setDataSheet(getDataSheet());
        }
    }

    /**
     * 默认的报表数据类型
     */
    @Override
    public ChartData defaultChartData() {
        CustomChartData customChartData = new CustomChartData();
        // A raw map keyed by CustomPlotType. If two sub-plots share a type, put keeps only the
        // later sub-plot's default data.
        Map map =customChartData.getChartDataMap();
        for (int i = 0; i < customPlotList.size(); i++) {
            final VanChartPlot customPlot = customPlotList.get(i);
            final CustomPlotType type = CustomPlotFactory.getCustomType(customPlot);
            map.put(type, customPlot.defaultChartData());
        }
        return customChartData;
    }

    @Override
    public String getPlotID() {
        return VAN_CHART_CUSTOM_PLOT_ID;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each sub-plot is cloned into a new list, so the clone does not share its list or its
        // sub-plots with this instance.
        VanChartCustomPlot cloned = (VanChartCustomPlot) super.clone();
        cloned.setCustomStyle(getCustomStyle());
        List<VanChartPlot> customPlotList = new ArrayList<VanChartPlot>();
        for (int i = 0; i < this.customPlotList.size(); i++) {
            customPlotList.add((VanChartPlot) StableUtils.cloneObject(this.customPlotList.get(i)));
        }

        cloned.setCustomPlotList(customPlotList);
        return cloned;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VanChartCustomPlot)) {
            return false;
        }

        // Equality needs the superclass check, the same custom type and element-wise equal
        // sub-plot lists, compared in order.
        return super.equals(o)
                && this.getCustomType() == ((VanChartCustomPlot) o).getCustomType()
                && ComparatorUtils.equals(this.customPlotList, ((VanChartCustomPlot) o).getCustomPlotList());
    }

    @Override
    public boolean isHaveAxis() {
        //CustomChart中，xAxisList和yAxisList只要有一个子Plot中有轴，就有轴
        for (int i = 0; i < customPlotList.size(); i++) {
            if (customPlotList.get(i).isHaveAxis()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positions of the sub-plots that have an axis and draw it in their own pane. For example,
     * with [column, ring, line] where the ring has an axis, the result is [1].
     */
    public ArrayList<Integer> getDiffAxisOrder() {
        ArrayList<Integer> orderList = new ArrayList<Integer>();
        for (int i = 0; i < customPlotList.size(); i++) {
            if (customPlotList.get(i).isHaveAxis() && isUseDiffAxisPane(customPlotList.get(i))) {
                orderList.add(i);
            }
        }
        return orderList;
    }

    /**
     * The complement within sub-plots that have an axis: for the same example it returns [0, 2].
     */
    public ArrayList<Integer> getStandardAxisOrder() {
        ArrayList<Integer> orderList = new ArrayList<Integer>();
        for (int i = 0; i < customPlotList.size(); i++) {
            if (customPlotList.get(i).isHaveAxis() && !isUseDiffAxisPane(customPlotList.get(i))) {
                orderList.add(i);
            }
        }
        return orderList;
    }

    /**
     * True when getStandardAxisOrder would be non-empty. It decides whether shared rectangle axes
     * are drawn and which AxisPlotType is reported.
     */
    public boolean isHaveStandardAxis() {
        for (int i = 0; i < customPlotList.size(); i++) {
            if (customPlotList.get(i).isHaveAxis() && !isUseDiffAxisPane(customPlotList.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The sub-plot's type is resolved through the factory, and the result is returned boxed.
     */
    public static Boolean isUseDiffAxisPane(VanChartPlot plot) {
        CustomPlotType type = CustomPlotFactory.getCustomType(plot);
        return USE_DIFF_AXIS_PANE.contains(type);
    }

    @Override
    public boolean isCustomChart() {
        return true;
    }

    @Override
    public boolean isSupportPlotBackground() {
        // True if any sub-plot supports a plot background. An empty list gives false.
        for (int i = 0; i < customPlotList.size(); i++) {
            if (customPlotList.get(i).isSupportPlotBackground()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupportZoomDirection() {
        // True if any sub-plot supports a zoom direction.
        for (int i = 0; i < customPlotList.size(); i++) {
            if (customPlotList.get(i).isSupportZoomDirection()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeXML(XMLPrintWriter xmlPrintWriter) {
        super.writeXML(xmlPrintWriter);
        // Writes the style attribute and then each sub-plot as a VanChartPlot child of
        // CustomPlotList. readPlotXML reads back these same tag names.
        xmlPrintWriter.startTAG("VanChartCustomPlotAttr")
                .attr("customStyle", customStyle.getStyle())
                .end();
        xmlPrintWriter.startTAG("CustomPlotList");
        for (VanChartPlot customPlot : customPlotList) {
            GeneralXMLTools.writeXMLable(xmlPrintWriter, customPlot, "VanChartPlot");
        }
        xmlPrintWriter.end();

    }

    @Override
    protected void readPlotXML(XMLableReader reader) {
        super.readPlotXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("VanChartCustomPlotAttr")) {
                // COMMON_COLUMN_LINE is used when the attribute is missing.
                customStyle = CustomStyle.parse(reader.getAttrAsString("customStyle", CustomStyle.COMMON_COLUMN_LINE.getStyle()));
            }
            if (tag.equals("CustomPlotList")) {
                // Cleared first so the sub-plots read from XML replace those built by the
                // constructor instead of being added to them.
                customPlotList.clear();
                reader.readXMLObject(new XMLReadable() {
                    @Override
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tag = reader.getTagName();
                            if (tag.equals("VanChartPlot")) {
                                customPlotList.add((VanChartPlot) GeneralXMLTools.readXMLable(reader));
                            }
                        }
                    }
                });
            }
        }

        // Runs on every call, whatever the tag. It re-flags each sub-plot with the current style,
        // including sub-plots read before the style attribute.
        setAllPlotInCustom();

    }

    private void setAllPlotInCustom() {
        for (int i = 0; i < customPlotList.size(); i++) {
            customPlotList.get(i).setInCustom(true);
            customPlotList.get(i).setCustomType(customStyle.toString());
        }
    }

    @Override
    public boolean isSupportDataSeriesCondition() {
        for (int i = 0; i < customPlotList.size(); i++) {
            // True if any sub-plot supports data series conditions.
            if(customPlotList.get(i).isSupportDataSeriesCondition()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void installAxisGlyph(VanChartRectanglePlotGlyph plotGlyph, ChartData chartData) {
        // Percentages are set on the axes first so the axis glyphs pick them up. Shared axis
        // glyphs are only created when some sub-plot uses standard axes; diff-pane sub-plots get
        // none here.
        dealYAxisPercent((VanChartCustomPlotGlyph) plotGlyph);
        if(isHaveStandardAxis()){
            for (VanChartAxis axis : xAxisList) {
                plotGlyph.addXAxisGlyph(axis.createAxisGlyph(chartData));
            }
            for (VanChartAxis axis : yAxisList) {
                plotGlyph.addYAxisGlyph(axis.createAxisGlyph(chartData));
            }
        }
    }

    @Override
    public AxisPlotType getAxisPlotType() {
        // RECTANGLE only when at least one sub-plot with an axis uses the shared panes. Otherwise
        // it is NONE, even when diff-pane axes exist.
        return isHaveStandardAxis() ? AxisPlotType.RECTANGLE : AxisPlotType.NONE;
    }

    @Override
    public HyperLinkPara[] hyperLinkParas() {
        // Every preset style uses the multi-category parameter set, and only CUSTOM uses the
        // normal one.
        if(getCustomStyle() != CustomStyle.CUSTOM) {
            return HyperLinkParaHelper.MULTI_CATEGORY;
        }
        return HyperLinkParaHelper.NORMAL;
    }

    @Override
    public void addAttributeConfig(JSONObject attributeConfig, JSONArray chartConfig, Repository repository, ChartDataDefinitionProvider definition) {
        // Typical plot attributes go into attributeConfig once. Then each sub-plot adds its mark
        // configuration to chartConfig, in list order.
        addTypicalPlotAttrConfig(attributeConfig, repository, definition);
        for(VanChartPlot customPlot : customPlotList) {
            customPlot.addMarkAttrConfig(chartConfig, repository, definition);
        }
    }
}
