/*
 * Pie plot whose data is a tree. Building the glyph turns each child of the chart data's root node
 * into one data series holding a single point, then recursively creates child points for the
 * deeper nodes. If a subclass enables it, empty branches are then pruned. Legend and colors are
 * handled next, and finally every point in each subtree gets condition attributes with its series'
 * default color. The drill and highlight flags are copied onto the glyph, written to and read from
 * XML, and compared in equals. Sample tree data is supplied when the chart has none of its own.
 */
package com.fr.plugin.chart.multilayer;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.data.util.function.NoneFunction;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.plugin.chart.PiePlot4VanChart;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.multilayer.data.VanChartMultiPieChartData;
import com.fr.plugin.chart.multilayer.data.VanChartNode;
import com.fr.plugin.chart.multilayer.style.AttrTooltipMultiLevelNameFormat;
import com.fr.plugin.chart.pie.VanChartPieDataPoint;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class VanChartMultiPiePlot extends PiePlot4VanChart {
    public static final String VAN_CHART_MULTILAYER_PLOT_ID = "VanChartMultiPiePlot";

    /**
     * 是否支持钻取
     */
    private boolean supportDrill = true;

    /**
     * 是否为高亮模式
     */
    private boolean isLight = true;

    private static final String PIR_SERIES_NAME = "Series";
    private static final String[][] PIE_TREE = {{"a", "a1" ,"a11", "11"}, {"a", "a1" ,"a12", "22"},{"a", "a2", "a21", "33"},
            {"b", "b1", "b11", "12"}, {"b", "b2", "b21", "34"} , {"b", "b2", "b22", "45"},
            {"c", "c1", "c11", "51"}, {"c", "c1", "c12", "14"}, {"c", "c1", "c13", "35"} };
    /**
     * Built once and shared; defaultChartData returns this same instance to every caller.
     */
    private static final VanChartMultiPieChartData MULTI_PIE_DATA = new VanChartMultiPieChartData(PIR_SERIES_NAME, PIE_TREE, new NoneFunction());

    public boolean isSupportDrill() {
        return supportDrill;
    }

    public boolean isLight() {
        return isLight;
    }

    public void setLight(boolean light) {
        isLight = light;
    }

    public void setSupportDrill(boolean supportDrill) {
        this.supportDrill = supportDrill;
    }
    /**
     * The inherited install step runs first; the drill and highlight flags are then copied onto
     * the glyph.
     */
    public PlotGlyph createPlotGlyph(ChartData seriesData) {
        VanChartMultiPiePlotGlyph multilayerPlotGlyph = new VanChartMultiPiePlotGlyph();
        super.install4PlotGlyph(multilayerPlotGlyph, seriesData);
        multilayerPlotGlyph.setLight(isLight());
        multilayerPlotGlyph.setDrill(isSupportDrill());
        return multilayerPlotGlyph;
    }

    /**
     * The order matters: the point tree must exist before pruning, and per-point attributes are
     * applied last, after legend and colors have been handled for the final set of series.
     */
    @Override
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData seriesData) {
        addSeries4MultiPie(plotGlyph, seriesData);
         if(isNeedCutNullPoint()) {
             recalculateLeafPoint(plotGlyph);
         }
        dealLegendItemAndColor(plotGlyph);
        dealDataSeriesAndPointOtherAttr(plotGlyph);
    }

    /**
     * Each series holds one top-level point. For a top-level point with children, this counts the
     * children whose subtrees are entirely empty. If every child is empty, the child list is
     * dropped so the point becomes a leaf; otherwise each direct child's null flag is cleared so
     * it is drawn. The top-level point's own value is not checked here.
     */
    private void recalculateLeafPoint(VanChartPlotGlyph plotGlyph_) {
        int seriesSize = plotGlyph_.getSeriesSize();
        for(int i = 0; i < seriesSize; i++) {
            // 每个dataSeries中就一个datapoint
            VanChartMultiPieDataPoint dp = (VanChartMultiPieDataPoint) (plotGlyph_.getSeries(i).getDataPoint(0));
            if(dp != null && !dp.isLeafPoint()) {
                int leafNum = 0;
                for(int j = 0; j < dp.getChildDataPointList().size(); j++) {
                    leafNum += getChildToken(dp.getChildDataPointList().get(j));
                }
                if(leafNum == dp.getChildDataPointList().size()) {
                    dp.setChildDataPointList(null);
                } else {
                    for(int j = 0; j < dp.getChildDataPointList().size(); j++) {
                        dp.getChildDataPointList().get(j).setValueIsNull(false);
                    }
                }
            }
        }
    }


    /**
     * Returns 1 when the subtree counts as empty, otherwise 0, and prunes the tree on the way back
     * up. A leaf is empty when its value is 0 or flagged null. For example, a point worth 34 whose
     * two children are 0 and null gets a count of 2, equal to its child count; its value is
     * nonzero, so its children are dropped, it becomes a leaf, and it returns 0.
     */
    private int getChildToken(VanChartMultiPieDataPoint dp) {
        if(dp.isLeafPoint()) {
            return dp.getValue() == 0 || dp.isValueIsNull() ? 1 : 0;
        }
        int leafNum = 0;
        for(int i = 0; i < dp.getChildDataPointList().size(); i++) {
            leafNum += getChildToken(dp.getChildDataPointList().get(i));
        }
        if(leafNum == dp.getChildDataPointList().size()) {
            if(dp.getValue() == 0 || dp.isValueIsNull()) {
                return 1;
            } else {
                dp.setChildDataPointList(null);
                return 0;
            }
        } else {
            // Some descendant holds data, so every direct child's null flag is cleared and its
            // slice is drawn.
            for(int i = 0; i < dp.getChildDataPointList().size(); i++) {
                dp.getChildDataPointList().get(i).setValueIsNull(false);
            }
            return 0;
        }
    }

    /**
     * Hook that turns pruning on; the base plot keeps every point, including empty ones.
     */
    protected boolean isNeedCutNullPoint() {
        return false;
    }

    /**
     * Any other ChartData type adds no series. The glyph must be a VanChartMultiPiePlotGlyph
     * because it is cast for the points' root. Each series is named after its top-level node,
     * while its points carry the root node's ID as their series name.
     */
    private void addSeries4MultiPie(PlotGlyph plotGlyph, ChartData seriesData) {
        if(seriesData instanceof  VanChartMultiPieChartData) {
            VanChartNode rootNode = ((VanChartMultiPieChartData)seriesData).getTree();
            for(int i = 0; i < rootNode.getChildNodeList().size(); i++) {
                DataSeries dataSeries = createDataSeries(i);
                VanChartNode oneSeriesNode = rootNode.getChildNodeList().get(i);
                dataSeries.setSeriesName(Utils.objectToString(oneSeriesNode.getNodeID()));
                dataSeries.addDataPoint(createDataPointWithNode(i, Utils.objectToString(rootNode.getNodeID()), oneSeriesNode, (VanChartMultiPiePlotGlyph) plotGlyph));
                plotGlyph.addSeries(dataSeries);
            }
        }
    }

    /**
     * Builds the tree depth-first in node order. A node at depth 1 gets levelIndex 0, which is
     * reported as level 1. Every point in the subtree shares the same series index, series name
     * and glyph. The parent starts as null and is set when the point is attached to its parent.
     */
    private VanChartMultiPieDataPoint createDataPointWithNode(int seriesIndex,String seriesName, VanChartNode node, VanChartMultiPiePlotGlyph root) {
        VanChartMultiPieDataPoint dataPoint = (VanChartMultiPieDataPoint) createDataPoint();
        dataPoint.setParent(null);
        dataPoint.setRoot(root);
        dataPoint.setLevelIndex(node.getNodeDepth() - 1);
        dataPoint.setValueIsNull(node.isNullNode());
        dataPoint.setSeriesIndex(seriesIndex);
        dataPoint.setValue(node.getNodeValue());
        dataPoint.setSeriesName(seriesName);
        dataPoint.setCategoryName(Utils.objectToString(node.getNodeID()));
        if(!node.isLeaf()) {
            for(int i = 0; i < node.getChildNodeList().size(); i++) {
                dealPointAddDataPoint(dataPoint, createDataPointWithNode(seriesIndex, seriesName, node.getChildNodeList().get(i), root));
            }
        }
        return dataPoint;
    }

    /**
     * Overridable hook for attaching a child; by default it appends in node order and sets the
     * parent link.
     */
    protected void dealPointAddDataPoint(VanChartMultiPieDataPoint parentPoint, VanChartMultiPieDataPoint childPoint) {
        parentPoint.addDataPoint(childPoint);
    }

    @Override
    protected VanChartPieDataPoint createDataPoint() {
        return new VanChartMultiPieDataPoint();
    }

    public String getPlotID() {
        return VAN_CHART_MULTILAYER_PLOT_ID;
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof VanChartMultiPiePlot;
    }

    /**
     * Parallel to getLabelLocationValueArray: the inside name pairs with 5 and the outside name
     * with 6.
     */
    public String[] getLabelLocationNameArray() {
        return new String[]{Inter.getLocText("Fine-Engine_Chart_Pie_Inside"), 
                            Inter.getLocText("Fine-Engine_Chart_Pie_Outside")
        };
    }

    public Integer[] getLabelLocationValueArray() {
        return new Integer[]{5, 6};
    }

    /**
     * By default only the category name is shown in labels.
     */
    public AttrLabel getDefaultAttrLabel(){
        AttrLabel attrLabel = new AttrLabel();
        attrLabel.getContent().getCategoryFormat().setEnable(true);
        attrLabel.getContent().getSeriesFormat().setEnable(false);
        attrLabel.getContent().getValueFormat().setEnable(false);
        attrLabel.getContent().getPercentFormat().setEnable(false);
        return attrLabel;
    }

    /**
     * The category format is replaced with the multi-level name format before being enabled;
     * series and value are shown, percent is not.
     */
    public AttrTooltip getDefaultAttrTooltip() {
        AttrTooltip at = new AttrTooltip();
        at.getContent().setCategoryFormat(new AttrTooltipMultiLevelNameFormat());
        at.getContent().getCategoryFormat().setEnable(true);
        at.getContent().getSeriesFormat().setEnable(true);
        at.getContent().getValueFormat().setEnable(true);
        at.getContent().getPercentFormat().setEnable(false);
        at.setShowMutiSeries(true);
        return at;
    }

    /**
     * Same as the default tooltip but with the changed-value format enabled, and without touching
     * the percent format.
     */
    public AttrTooltip getDefaultRefreshAttrTooltip() {
        AttrTooltip attrTooltip = new AttrTooltip();
        attrTooltip.getContent().setCategoryFormat(new AttrTooltipMultiLevelNameFormat());
        attrTooltip.getContent().getCategoryFormat().setEnable(true);
        attrTooltip.getContent().getSeriesFormat().setEnable(true);
        attrTooltip.getContent().getValueFormat().setEnable(true);
        attrTooltip.getContent().getChangedValueFormat().setEnable(true);
        attrTooltip.setShowMutiSeries(true);
        return attrTooltip;
    }

    /**
     * Requires the exact class, unlike matchPlotType, which also accepts subclasses through
     * instanceof.
     */
    public boolean accept(Class<? extends Plot> plotClass) {
        return  ComparatorUtils.equals(VanChartMultiPiePlot.class, plotClass);
    }

    /**
     * The flags go in their own child tag after the inherited output; readPlotXML reads that tag
     * back.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("VanChartMultiPie")
                .attr("isLight", isLight())
                .attr("isDrill", isSupportDrill());
        writer.end();
    }

    /**
     * Only a child element with this tag is handled here; missing attributes default to true,
     * matching the field defaults.
     */
    protected void readPlotXML(XMLableReader reader) {
        super.readPlotXML(reader);
        if(reader.isChildNode()) {
            if(reader.getTagName().equals("VanChartMultiPie")) {
                setLight(reader.getAttrAsBoolean("isLight", true));
                setSupportDrill(reader.getAttrAsBoolean("isDrill", true));
            }
        }
    }

    public ChartData defaultChartData() {
        return MULTI_PIE_DATA;
    }

    /**
     * Two plots are equal only if the inherited comparison holds and both flags match.
     */
    public boolean equals(Object obj) {
        return obj instanceof VanChartMultiPiePlot && super.equals(obj) && ((VanChartMultiPiePlot) obj).isLight() == isLight() &&
                ((VanChartMultiPiePlot) obj).isSupportDrill() == isSupportDrill();
    }

    /**
     * Whether any condition exists is computed once and reused for every point. Each top-level
     * point is handled and then its whole subtree, so nested points get the same condition
     * processing as the top level.
     */
    protected void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph plotGlyph) {
        ConditionCollection conditionCollection = getConditionCollection();
        boolean isConditionSet = conditionCollection.getConditionAttrSize() > 0;
        int seriesSize = plotGlyph.getSeriesSize();
        for(int i = 0; i < seriesSize; i++) {
            VanChartDataSeries dataSeries = plotGlyph.getSeries(i);
            setDataSeriesAttr(dataSeries, plotGlyph);
            Color seriesColor = seriesColorMap.get(dataSeries.getSeriesName());
            dataSeries.setDefaultColor(seriesColor);
            dealDataSeriesOtherAttr(dataSeries, isConditionSet, conditionCollection);
            int count = plotGlyph.getCategoryCount();
            for(int j = 0; j < count; j++) {
                VanChartDataPoint dataPoint = dataSeries.getDataPoint(j);
                dealDataPointOtherAttr(dataPoint, isConditionSet, conditionCollection, dataSeries.getDefaultColor(), dataSeries);
                dealChildDataPointOtherAttr((VanChartMultiPieDataPoint) dataPoint, isConditionSet, conditionCollection, dataSeries.getDefaultColor(), dataSeries);
            }
        }
    }

    /**
     * Pre-order walk: each child is handled before its own children, always using the series'
     * default color.
     */
    private void dealChildDataPointOtherAttr(VanChartMultiPieDataPoint dp, boolean isConditionSet, ConditionCollection conditionCollection, Color seriesColor, VanChartDataSeries dataSeries) {
        if(!dp.isLeafPoint()) {
            for(int i = 0; i < dp.getChildDataPointList().size(); i++) {
                VanChartMultiPieDataPoint childPoint = dp.getChildDataPointList().get(i);
                dealDataPointOtherAttr(childPoint, isConditionSet, conditionCollection, dataSeries.getDefaultColor(), dataSeries);
                dealChildDataPointOtherAttr(childPoint, isConditionSet, conditionCollection, dataSeries.getDefaultColor(), dataSeries);
            }
        }
    }

    public boolean isSupportTooltipSeriesType() {
        return true;
    }

	@Override
	public HyperLinkPara[] hyperLinkParas() {
		return HyperLinkParaHelper.MULTI_PIE;
	}

	@Override
	public String getMarkType() {
		return "multiPie";
	}
}
