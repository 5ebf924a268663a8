/*
 * Builds and configures a bubble chart plot that runs in one of two modes, chosen by the
 * forceBubble flag. In normal mode the data is BubbleChartData, with items, y values and sizes,
 * drawn on axes. In force mode the data is NormalChartData, with series by category values, and no
 * axes are drawn. Most overrides branch on the flag, including the data processor, the default
 * data, the label and tooltip classes, the axis type, the hyperlink parameters and the mark type.
 * createPlotGlyph hands the flag to the glyph, then fills series through addSeries2PlotGlyph,
 * addSeriesByIndex and createSeries, which read data through getDiffInfoFromChartData. The flag is
 * saved in XML, copied by clone and compared by equals.
 */
package com.fr.plugin.chart.bubble;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.base.chart.chartdata.model.DataProcessor;
import com.fr.base.chart.chartdata.model.NormalDataModel;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.chart.chartattr.ChartXMLUtils;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartdata.BubbleChartData;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ConditionAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrLabelDetail;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.AttrTooltipContent;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.scatter.VanChartScatterPlot;
import com.fr.plugin.chart.scatter.attr.ScatterAttrLabel;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltip;
import com.fr.plugin.chart.scatter.attr.ScatterAttrTooltipContent;
import com.fr.plugin.chart.type.VanChartPlotType;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class VanChartBubblePlot extends VanChartScatterPlot {

    public static final String VAN_CHART_BUBBLE_PLOT_ID = "VanChartBubblePlot";

    /**
     * Mode switch read by nearly every method below; false means normal bubble mode with axes. It
     * changes only through the constructor, setForceBubble, clone or readPlotXML.
     */
    private boolean forceBubble = false;

    /**
     * Sample x values for normal-mode default data: two rows, one per name in X_ITEM, each with
     * ten points. Y_VALUE and Z_VALUE have the same 2 by 10 shape and are passed with it to
     * BubbleChartData.
     */
    private static final String[][] X_VALUE = new String[][]{{"157.93", "134.56", "102.10", "179.98", "30.62", "80.94", "22.58", "62.90", "70.86", "78.06"}, {"36.37", "113.45", "110.07", "171.80", "146.70", "33.54", "57.55", "31.47", "35.29", "67.29"}};
    private static final String[][] Y_VALUE = new String[][]{{"160.68", "28.60", "96.92", "83.14", "129.47", "124.15", "32.36", "31.55", "71.36", "79.88"}, {"152.59", "140.72", "177.82", "170.27", "159.00", "162.55", "54.41", "67.04", "81.10", "147.19"}};
    private static final String[][] Z_VALUE = new String[][]{{"-34.66", "-93.93", "39.39", "77.58", "92.53", "-18.55", "-52.03", "71.72", "-1.67", "-83.00"}, {"5.20", "-26.66", "-46.43", "83.37", "64.34", "34.82", "-43.43", "89.76", "27.57", "6.09"}};

    private static final String[] X_ITEM = {"North", "South"};

    /**
     * Ten category labels for force-mode default data, one per column of FORCE_BUBBLE_VALUE.
     */
    private static final Object[] CATEGORY_VALUE = new Object[]{"16", "51", "60", "52", "24", "49", "50", "54", "60", "39"};

    /**
     * Two series names, made of the localized series text with 1 or 2 appended, one per row of
     * FORCE_BUBBLE_VALUE.
     */
    private static final Object[] BUBBLE_SERIES_NAME = new Object[]{
            Inter.getLocText("Fine-Engine_Chart_Data_Series") + 1,
            Inter.getLocText("Fine-Engine_Chart_Data_Series") + 2
    };

    private static final Object[][] FORCE_BUBBLE_VALUE = {
            {"-7.96", "41.86", "-74.58", "12.24", "17.10", "-43.69", "36.81", "-1.03", "54.81", "-21.59"},
            {"32.15", "-20.92", "65.04", "73.23", "2.86", "-41.71", "37.40", "-7.53", "15.14", "52.80"}
    };

    /**
     * Keys for getDiffInfoFromChartData, each naming one datum that the two modes read through
     * different calls.
     */
    private enum Diff {
        SERIES_COUNT,
        SERIES_PRESENT_LABEL,
        SERIES_ORIGINAL_LABEL,
        CATEGORY_PRESENT_LABEL,
        VALUE
    }

    public boolean isForceBubble() {
        return forceBubble;
    }

    public void setForceBubble(boolean forceBubble) {
        this.forceBubble = forceBubble;
    }

    public VanChartBubblePlot() {
    }

    /**
     * The plot type is left as the superclass no-argument constructor sets it.
     */
    public VanChartBubblePlot(boolean forceBubble) {
        this.forceBubble = forceBubble;
    }

    /**
     * forceBubble keeps its default of false here.
     */
    public VanChartBubblePlot(VanChartPlotType vanChartPlotType) {
        super(vanChartPlotType);
    }

    @Override
    public PlotGlyph createPlotGlyph(ChartData model) {

        VanChartBubblePlotGlyph glyph = new VanChartBubblePlotGlyph();

        // The flag is copied before any series are installed, so the glyph and the plot work in
        // the same mode while points are built.
        glyph.setForceBubble(isForceBubble());

        //1,放入默认数据系列
        install4PlotGlyph(glyph, model);

        //2,根据数据系列放入坐标轴，放入缩小放大等glyph
        installAxisGlyph(glyph, model);

        return glyph;
    }

    @Override
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData chartData) {
        // No series are added when the data is null, or when force mode is given BubbleChartData.
        if ((isForceBubble() && chartData instanceof BubbleChartData) || chartData == null) {
            return;
        }
        // Normal mode converts any data to bubble form through ChartXMLUtils.chartData4Bubble.
        // Force mode casts directly, so data that is not NormalChartData throws ClassCastException
        // here. Legend colors are filled only after the series exist.
        this.addSeriesByIndex(plotGlyph, isForceBubble() ? (NormalChartData) chartData : ChartXMLUtils.chartData4Bubble(chartData));
        //补充图例项的颜色，依赖于SeriesList和LegendItemList
        dealLegendItemAndColor(plotGlyph);
        // Runs last, once the series list and legend items are complete.
        dealDataSeriesAndPointOtherAttr(plotGlyph);
    }

    @Override
    protected void dealDataPointCustomCondition(VanChartDataPoint dataPoint, ConditionCollection conditionCollection, VanChartDataSeries dataSeries) {
        // Background runs before the bubble attribute, and label and tooltip are picked by mode
        // inside their overrides.
        this.dealDataPointAttrBackgroundCustomCondition(dataPoint, conditionCollection, dataSeries);
        this.dealDataPointAttrLabelCustomCondition(dataPoint, conditionCollection);
        this.dealDataPointAttrTooltipCustomCondition(dataPoint, conditionCollection);
        this.dealDataPointAttrBubbleCustomCondition(dataPoint, conditionCollection, dataSeries);
        this.dealDataPointAttrAlphaCustomCondition(dataPoint, conditionCollection);
        this.dealDataPointAttrEffectCustomCondition(dataPoint, conditionCollection);
    }

    @Override
    protected void dealDataSeriesCustomCondition(VanChartDataSeries vanChartDataSeries, ConditionCollection conditionCollection) {
        this.dealDataSeriesAttrBackgroundCustomCondition(vanChartDataSeries, conditionCollection);
        this.dealDataSeriesAttrBubbleCustomCondition(vanChartDataSeries, conditionCollection);
        this.dealDataSeriesAttrAlphaCustomCondition(vanChartDataSeries, conditionCollection);
    }

    @Override
    protected void addSeriesByIndex(VanChartPlotGlyph plotGlyph, ChartData chartData) {
        // The -1 indexes are ignored for SERIES_COUNT. The count is the item count in normal mode
        // and the series count in force mode.
        int seriesCount = GeneralUtils.objectToNumber(getDiffInfoFromChartData(chartData, Diff.SERIES_COUNT, -1, -1)).intValue();

        // no series but categories present: one unnamed series
        if (seriesCount == 0 && chartData.getCategoryLabelCount() != 0) {
            // Example: zero series and five categories give one series named "" with five points.
            // Because updateSeriesCount is 0, createSeries leaves the points' series names unset.
            plotGlyph.addSeries(this.createSeries(0, chartData, "", "", seriesCount));
        } else {
            // Each series takes its shown and original names from the mode-specific calls, and
            // every series receives the same seriesCount.
            for (int i = 0; i < seriesCount; i++) {
                plotGlyph.addSeries(this.createSeries(i, chartData,
                        getDiffInfoFromChartData(chartData, Diff.SERIES_PRESENT_LABEL, i, -1),
                        getDiffInfoFromChartData(chartData, Diff.SERIES_ORIGINAL_LABEL, i, -1), seriesCount));
            }
        }
    }

    /**
     * Builds one series holding a point for each category index. Each point gets its value, a size
     * in normal mode only, category names, and the series names when index is below
     * updateSeriesCount.
     */
    private VanChartDataSeries createSeries(int index, ChartData chartData, Object seriesName, Object originalName, int updateSeriesCount) {
        VanChartDataSeries vanDataSeries = createDataSeries(index);
        vanDataSeries.setSeriesName(Utils.objectToString(seriesName));

        int categoryCount = chartData.getCategoryLabelCount();

        for (int i = 0; i < categoryCount; i++) {
            VanChartBubbleDataPoint dataPoint = createDataPoint();
            dataPoint.setCategoryIndex(i);
            dataPoint.setSeriesIndex(index);
            if (i < categoryCount) {
                // The value is cast to Number. It comes from getValueAt in force mode and getY in
                // normal mode.
                dataPoint.setValue((Number) getDiffInfoFromChartData(chartData, Diff.VALUE, index, i));
                if (!isForceBubble()) {
                    // Only normal mode carries a size, read per series and category. Force points
                    // get no size value.
                    dataPoint.setSizeValue(((BubbleChartData) chartData).getSize(index, i));
                }
                dataPoint.setForceBubble(isForceBubble());
            }

            if (i < categoryCount) {
                // In normal mode the shown category label is read per series, while the original
                // label always comes from the shared category list.
                Object categoryPresentLabel = getDiffInfoFromChartData(chartData, Diff.CATEGORY_PRESENT_LABEL, index, i);
                Object categoryOriginalLabel = chartData.getCategoryOriginalLabel(i);
                dataPoint.setCategoryName(Utils.objectToString(categoryPresentLabel));
                dataPoint.setCategoryOriginalName(Utils.objectToString(categoryOriginalLabel));
            }

            // This is false only for the placeholder series built when the series count is 0.
            if (index < updateSeriesCount) {
                dataPoint.setSeriesName(Utils.objectToString(seriesName));
                dataPoint.setSeriesOriginalName(Utils.objectToString(originalName));
            }

            // Points are appended in category order, so a point's position in the series equals
            // its category index.
            vanDataSeries.addDataPoint(dataPoint);
        }

        return vanDataSeries;
    }

    /**
     * Maps one Diff key to the call that suits the current mode. For example, SERIES_COUNT on
     * normal default data returns getItemCount, which is 2 from X_ITEM. In force mode it returns
     * getSeriesCount, which is 2 from BUBBLE_SERIES_NAME. The default branch returns null.
     */
    private Object getDiffInfoFromChartData(ChartData chartData, Diff flag, int seriesIndex, int categoryIndex) {
        switch (flag) {
            case SERIES_COUNT:
                return isForceBubble() ? ((NormalChartData) chartData).getSeriesCount() : ((BubbleChartData) chartData).getItemCount();
            case SERIES_PRESENT_LABEL:
                return isForceBubble() ? ((NormalChartData) chartData).getSeriesPresentLabel(seriesIndex) : ((BubbleChartData) chartData).getPresentItem(seriesIndex);
            case SERIES_ORIGINAL_LABEL:
                return isForceBubble() ? ((NormalChartData) chartData).getSeriesOriginalLabel(seriesIndex) : ((BubbleChartData) chartData).getOriginalItem(seriesIndex);
            case CATEGORY_PRESENT_LABEL:
                return isForceBubble() ? chartData.getCategoryPresentLabel(categoryIndex) : ((BubbleChartData) chartData).getCategoryPresentLabel(seriesIndex, categoryIndex);
            case VALUE:
                return isForceBubble() ? ((NormalChartData) chartData).getValueAt(seriesIndex, categoryIndex) : ((BubbleChartData) chartData).getY(seriesIndex, categoryIndex);
            default:
                return null;
        }

    }

    @Override
    public String getPlotID() {
        return VAN_CHART_BUBBLE_PLOT_ID;
    }

    @Override
    public int getDetailType() {
        // The ordinal of FORCE or NORMAL in BubblePlotType, so reordering that enum changes the
        // stored detail type.
        return isForceBubble() ? BubblePlotType.FORCE.ordinal() : BubblePlotType.NORMAL.ordinal();
    }

    @Override
    public boolean matchPlotType(Plot plot) {
        // Any bubble plot matches, whatever its mode.
        return plot instanceof VanChartBubblePlot;
    }

    /**
     * Two plots are equal only if they are both bubble plots, the superclass fields match and the
     * modes match.
     */
    public boolean equals(Object obj) {

        return obj instanceof VanChartBubblePlot && super.equals(obj) &&
                //forceBubble
                ComparatorUtils.equals(((VanChartBubblePlot) obj).isForceBubble(), this.isForceBubble());
    }

    /**
     * 克隆。
     *
     * @return 克隆的对象。
     * @throws CloneNotSupportedException 克隆不支持。
     */
    public Object clone() throws CloneNotSupportedException {
        // The flag is set on the copy explicitly after the superclass clone.
        VanChartBubblePlot vanChartBubblePlot = (VanChartBubblePlot) super.clone();
        vanChartBubblePlot.setForceBubble(this.isForceBubble());
        return vanChartBubblePlot;
    }

    @Override
    protected void readPlotXML(XMLableReader reader) {
        super.readPlotXML(reader);
        // Looks for the VanChartBubblePlotAttr child that writeXML emits. If the attribute is
        // missing, the flag falls back to false.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ComparatorUtils.equals(tagName, "VanChartBubblePlotAttr")) {
                this.setForceBubble(reader.getAttrAsBoolean("forceBubble", false));
            }
        }
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written after the superclass content as a single empty tag that holds the flag.
        writer.startTAG("VanChartBubblePlotAttr").attr("forceBubble", this.isForceBubble()).end();
    }

    @Override
    public AttrLabel getAttrLabelFromConditionCollection() {
        ConditionAttr conditionAttr = getConditionCollection().getDefaultAttr();
        // Force mode uses plain AttrLabel and normal mode uses ScatterAttrLabel, matching the
        // classes used by dealDataPointAttrLabelCustomCondition.
        return isForceBubble() ? conditionAttr.getExisted(AttrLabel.class) :
                conditionAttr.getExisted(ScatterAttrLabel.class);
    }

    @Override
    public DataSeriesCondition getAttrTooltipFromConditionCollection() {
        ConditionAttr conditionAttr = getConditionCollection().getDefaultAttr();
        // Uses the same mode split as the label, with AttrTooltip in force mode and
        // ScatterAttrTooltip in normal mode.
        return isForceBubble() ? conditionAttr.getExisted(AttrTooltip.class) :
                conditionAttr.getExisted(ScatterAttrTooltip.class);
    }

    @Override
    protected void dealDataPointAttrLabelCustomCondition(VanChartDataPoint dataPoint, ConditionCollection conditionCollection) {
        // Custom conditions are looked up under the class that matches the mode, so a condition
        // stored under the other class is not applied.
        dataPoint.setLabel(isForceBubble() ?
                conditionCollection.getCustomDataSeriesCondition(AttrLabel.class, dataPoint) :
                conditionCollection.getCustomDataSeriesCondition(ScatterAttrLabel.class, dataPoint));
    }

    @Override
    protected void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint dataPoint, ConditionCollection conditionCollection) {
        // Uses the same mode split as the label conditions.
        dataPoint.setTooltip(isForceBubble() ?
                conditionCollection.getCustomDataSeriesCondition(AttrTooltip.class, dataPoint) :
                conditionCollection.getCustomDataSeriesCondition(ScatterAttrTooltip.class, dataPoint));
    }

    @Override
    public boolean isSupportZoomCategoryAxis() {
        // Category-axis zoom is offered only in normal mode, because force mode has no axes.
        return !forceBubble;
    }

    @Override
    protected VanChartBubbleDataPoint createDataPoint() {
        // Anonymous subclass bound to this plot instance. Inside a custom chart there are no x or
        // y axes, so it writes the plain value JSON instead of x/y.
        return new VanChartBubbleDataPoint() {
            @Override
            protected void addXYJSON(JSONObject jo) throws JSONException {
                if (VanChartBubblePlot.this.isInCustom()) {
                    // 自定义图没有x轴和y轴，只能使用 value.
                    this.addNormalXYJSON(jo);
                } else {
                    super.addXYJSON(jo);
                }
            }
        };
    }

    @Override
    public AttrTooltip getDefaultAttrTooltip() {
        // In force mode the tooltip shows category, value and series, with percent turned off.
        // Normal mode uses the scatter default.
        if (isForceBubble()) {
            AttrTooltip attrTooltip = new AttrTooltip();
            AttrTooltipContent content = attrTooltip.getContent();
            content.getCategoryFormat().setEnable(true);
            content.getValueFormat().setEnable(true);
            content.getPercentFormat().setEnable(false);
            content.getSeriesFormat().setEnable(true);
            return attrTooltip;
        }

        return super.getDefaultAttrTooltip();
    }

    @Override
    public AttrTooltip getDefaultRefreshAttrTooltip() {
        // Same as the force default tooltip, plus the changed-value field used on refresh.
        if (isForceBubble()) {
            AttrTooltip attrTooltip = new AttrTooltip();
            AttrTooltipContent content = attrTooltip.getContent();
            content.getCategoryFormat().setEnable(true);
            content.getValueFormat().setEnable(true);
            content.getChangedValueFormat().setEnable(true);
            content.getSeriesFormat().setEnable(true);
            return attrTooltip;
        }

        return super.getDefaultRefreshAttrTooltip();
    }

    /**
     * Changes the given tooltip in place. In normal mode it casts the content to
     * ScatterAttrTooltipContent and enables the change-size format, and any other content type
     * throws ClassCastException.
     */
    public void getOldRefreshAttrTooltip(AttrTooltip tooltip) {
        if (isForceBubble()) {
            AttrTooltipContent content = tooltip.getContent();
            content.getChangedValueFormat().setEnable(true);
        } else {
            ((ScatterAttrTooltipContent) tooltip.getContent()).getChangeSizeFormat().setEnable(true);
        }
    }

    @Override
    public AttrLabel getDefaultAttrLabel() {
        // The force-mode default label shows only the series name.
        if (isForceBubble()) {
            AttrLabel attrLabel = new AttrLabel();
            AttrLabelDetail attrLabelDetail = attrLabel.getAttrLabelDetail();
            attrLabelDetail.getContent().getCategoryFormat().setEnable(false);
            attrLabelDetail.getContent().getValueFormat().setEnable(false);
            attrLabelDetail.getContent().getPercentFormat().setEnable(false);
            attrLabelDetail.getContent().getSeriesFormat().setEnable(true);
            return attrLabel;
        }
        return super.getDefaultAttrLabel();
    }

    @Override
    public boolean isHaveAxis() {
        return !forceBubble;
    }

    @Override
    public DataProcessor getDataProcessor() {
        // Force mode creates a new NormalDataModel on each call.
        return isForceBubble() ? new NormalDataModel() : super.getDataProcessor();
    }

    @Override
    public DataProcessor getDataProcessor4Definition() {
        // The definition path uses the same mode-dependent processor.
        return this.getDataProcessor();
    }

    @Override
    public ChartData defaultChartData() {
        // Force mode gives 10 categories by 2 series from the constants above. Normal mode gives 2
        // items of 10 points each.
        return isForceBubble() ? new NormalChartData(CATEGORY_VALUE, BUBBLE_SERIES_NAME, FORCE_BUBBLE_VALUE) : new BubbleChartData(X_ITEM, X_VALUE, Y_VALUE, Z_VALUE);
    }

    /**
     * This checks exact class equality, so only VanChartBubblePlot itself is accepted, and even
     * its subclasses are refused.
     */
    @Override
    public boolean accept(Class<? extends Plot> chartPlotType) {
        // Scatter图表不能直接转换位Bubble
        return ComparatorUtils.equals(VanChartBubblePlot.class, chartPlotType);
    }

    @Override
    public AxisPlotType getAxisPlotType() {
        // Force mode reports no axis type, consistent with isHaveAxis returning false.
        return isForceBubble() ? AxisPlotType.NONE : super.getAxisPlotType();
    }

    @Override
    public AttrTooltip getAutoAttrTooltip() {
        if (isForceBubble()) {
            // In force mode the tooltip font is written as CSS under a single "custom" key, built
            // from the tooltip's text font.
            return new AttrTooltip() {
                @Override
                protected JSONObject fontStyleToJSONObject(Repository repository) throws JSONException {
                    JSONObject jo = new JSONObject();
                    jo.put("custom", ChartBaseUtils.getCSSFontJSON(this.getTextAttr().getFRFont(), repository));
                    return jo;
                }
            };
        }
        return super.getAutoAttrTooltip();
    }

    @Override
    public HyperLinkPara[] hyperLinkParas() {
        // Each mode uses a different set of hyperlink parameters: the normal ones in force mode
        // and the bubble ones in normal mode.
        return isForceBubble() ? HyperLinkParaHelper.ORIGINAL_NORMAL : HyperLinkParaHelper.BUBBLE;
    }

    @Override
    public String getMarkType() {
        // The mark type string is decided by mode, and normal mode reports itself as scatter.
        return isForceBubble() ? "forceBubble" : "scatter";
    }
}
