package com.fr.plugin.chart.attr.plot;

import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.Legend;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chartx.data.ChartDataDefinitionProvider;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONArray;
import com.fr.plugin.chart.attr.VanChartLegend;
import com.fr.plugin.chart.attr.VanChartTitle;
import com.fr.plugin.chart.axis.type.AxisPlotType;
import com.fr.plugin.chart.base.AttrEffect;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLableReader;
import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plot of the VanCharts family, drawn in the browser from its JSON. Building its glyph puts the
 * series in (addSeries2PlotGlyph), gives each series a colour by its name (dealLegendItemAndColor)
 * and then hands the series and points the attributes of the conditions that hold for them
 * (dealDataSeriesAndPointOtherAttr); each kind of plot chooses which attributes it deals.
 */
public abstract class VanChartPlot extends Plot {

    /**
     * The colour of each series by its name, as the legend shows it.
     */
    protected Map<String, Color> seriesColorMap = new HashMap<String, Color>();

    private boolean inCustom = false;
    private String customType;

    public VanChartPlot() {
        // initLegend runs inside this constructor, before a subclass's field initialisers have
        // run, so an override must not rely on its own fields.
        VanChartLegend legend = initLegend();
        if (legend != null) {
            setLegend(legend);
        }
    }

    /**
     * @return the legend of a new plot of this kind; null keeps the plain legend
     */
    protected VanChartLegend initLegend() {
        return null;
    }

    /**
     * Puts the series into a VanChart glyph; other glyphs get them the classic way.
     */
    @Override
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Only VanChart glyphs get colours and conditions; other glyphs get just the classic
        // series.
        if (plotGlyph instanceof VanChartPlotGlyph) {
            addSeries2PlotGlyph((VanChartPlotGlyph) plotGlyph, data);
        } else {
            super.addSeries2PlotGlyph(plotGlyph, data);
        }
    }

    /**
     * Puts a series for each series of the (category / series / value) data into the glyph, then
     * colours them and deals their conditions. No data, no series.
     */
    protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData data) {
        // Null data leaves the glyph without series and the colour map as it was.
        if (data == null) {
            return;
        }
        // This calls Plot's version with the PlotGlyph parameter, so it does not loop back into
        // the overload above. Colours must be in the map before the next step reads them.
        super.addSeries2PlotGlyph(plotGlyph, data);
        dealLegendItemAndColor(plotGlyph);
        dealDataSeriesAndPointOtherAttr(plotGlyph);
    }

    /**
     * Gives every series name a colour of the plot's fill colours (the chart colours when it has
     * none), in the order the names first appear; a name keeps its colour.
     */
    public void dealLegendItemAndColor(VanChartPlotGlyph plotGlyph) {
        // Cleared first, so names from an earlier glyph keep no colour.
        seriesColorMap.clear();
        List colorList = getPlotFillStyle() != null && !getPlotFillStyle().colorListIsEmpty() ? getPlotFillStyle().getColorList() : null;
        // index counts distinct names only: with names A, B, A, C and colours red and blue, A is
        // red, B is blue and C is red again.
        int index = 0;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            String name = plotGlyph.getSeries(i).getSeriesName();
            if (!seriesColorMap.containsKey(name)) {
                // The palette wraps around. An empty fill colour list counts as none, so the
                // modulo never divides by zero.
                Color color = colorList != null ? (Color) colorList.get(index % colorList.size())
                        : ChartConstants.CHART_COLOR_ARRAY[index % ChartConstants.CHART_COLOR_ARRAY.length];
                seriesColorMap.put(name, color);
                index++;
            }
        }
    }

    /**
     * Gives each series its colour and each point its series' colour, and, where conditions are
     * set, the attributes of the conditions that hold for them.
     */
    protected void dealDataSeriesAndPointOtherAttr(VanChartPlotGlyph plotGlyph) {
        ConditionCollection conditionCollection = getConditionCollection();
        // Worked out once for the whole glyph. With no conditions, only the default colours are
        // set.
        boolean isConditionSet = conditionCollection != null && conditionCollection.getConditionAttrSize() > 0;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            VanChartDataSeries series = plotGlyph.getSeries(i);
            // A series whose name is not in the map gets a null default colour.
            series.setDefaultColor(seriesColorMap.get(series.getSeriesName()));
            dealDataSeriesOtherAttr(series, isConditionSet, conditionCollection);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                // Points take the series' default colour as just set, and the condition attributes
                // are set after it.
                dealDataPointOtherAttr(series.getDataPoint(j), isConditionSet, conditionCollection, series.getDefaultColor(), series);
            }
        }
    }

    public void dealDataSeriesOtherAttr(VanChartDataSeries series, boolean isConditionSet, ConditionCollection conditionCollection) {
        if (isConditionSet) {
            dealDataSeriesCustomCondition(series, conditionCollection);
        }
    }

    public void dealDataPointOtherAttr(VanChartDataPoint point, boolean isConditionSet, ConditionCollection conditionCollection, Color seriesColor, VanChartDataSeries series) {
        point.setDefaultColor(seriesColor);
        if (isConditionSet) {
            dealDataPointCustomCondition(point, conditionCollection, series);
        }
    }

    protected com.fr.plugin.chart.glyph.VanChartDataPoint createDataPoint() {
        return new com.fr.plugin.chart.glyph.VanChartDataPoint();
    }

    @Override
    protected com.fr.plugin.chart.glyph.VanChartDataSeries createDataSeries(int index) {
        return new com.fr.plugin.chart.glyph.VanChartDataSeries(index);
    }

    /**
     * @return the label setting of a new plot of this kind
     */
    public AttrLabel getDefaultAttrLabel() {
        return new AttrLabel();
    }

    /**
     * @return the tooltip setting of a new plot of this kind
     */
    public AttrTooltip getDefaultAttrTooltip() {
        return new AttrTooltip();
    }

    /**
     * @return the tooltip of a plot that refreshes itself: the default one, showing the change
     */
    public AttrTooltip getDefaultRefreshAttrTooltip() {
        AttrTooltip tooltip = getDefaultAttrTooltip();
        // Built on getDefaultAttrTooltip, so a subclass's default tooltip carries over, with the
        // changed value turned on.
        tooltip.getContent().getChangedValueFormat().setEnable(true);
        return tooltip;
    }

    // The conditions of a series

    protected void dealDataSeriesCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        dealDataSeriesAttrBackgroundCustomCondition(series, conditionCollection);
        dealDataSeriesAttrAlphaCustomCondition(series, conditionCollection);
    }

    protected void dealDataSeriesAttrBackgroundCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        series.setColor((AttrBackground) conditionCollection.getCustomDataSeriesCondition(AttrBackground.class, series));
    }

    protected void dealDataSeriesAttrAlphaCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        series.setAlpha((AttrAlpha) conditionCollection.getCustomDataSeriesCondition(AttrAlpha.class, series));
    }

    protected void dealDataSeriesAttrMarkerCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        series.setMarker((VanChartAttrMarker) conditionCollection.getCustomDataSeriesCondition(VanChartAttrMarker.class, series));
    }

    protected void dealDataSeriesAttrBubbleCustomCondition(VanChartDataSeries series, ConditionCollection conditionCollection) {
        series.setAttrBubble((VanChartAttrBubble) conditionCollection.getCustomDataSeriesCondition(VanChartAttrBubble.class, series));
    }

    // The conditions of a point

    protected void dealDataPointCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries series) {
        dealDataPointAttrBackgroundCustomCondition(point, conditionCollection);
        dealDataPointAttrLabelCustomCondition(point, conditionCollection);
        dealDataPointAttrTooltipCustomCondition(point, conditionCollection);
        dealDataPointAttrAlphaCustomCondition(point, conditionCollection);
    }

    protected void dealDataPointAttrBackgroundCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        point.setColor(conditionCollection.getCustomDataSeriesCondition(AttrBackground.class, point));
    }

    protected void dealDataPointAttrLabelCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        point.setLabel(conditionCollection.getCustomDataSeriesCondition(AttrLabel.class, point));
    }

    protected void dealDataPointAttrTooltipCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        point.setTooltip(conditionCollection.getCustomDataSeriesCondition(AttrTooltip.class, point));
    }

    /**
     * The colour a point takes when the pointer floats over it: no attribute of this tree gives
     * one, so the point keeps its own.
     */
    protected void dealDataPointAttrFloatColorCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
    }

    protected void dealDataPointAttrAlphaCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        point.setAlpha(conditionCollection.getCustomDataSeriesCondition(AttrAlpha.class, point));
    }

    protected void dealDataPointAttrMarkerCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        point.setAttrMarker(conditionCollection.getCustomDataSeriesCondition(VanChartAttrMarker.class, point));
    }

    protected void dealDataPointAttrBubbleCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection, VanChartDataSeries series) {
        VanChartAttrBubble bubble = conditionCollection.getCustomDataSeriesCondition(VanChartAttrBubble.class, point);
        // Without a bubble from a condition, the point falls back to its series' bubble, which may
        // itself be null.
        point.setAttrBubble(bubble != null ? bubble : series.getAttrBubble());
    }

    protected void dealDataPointAttrEffectCustomCondition(VanChartDataPoint point, ConditionCollection conditionCollection) {
        point.setAttrEffect(conditionCollection.getCustomDataSeriesCondition(AttrEffect.class, point));
    }

    /**
     * The label positions a label of this plot may take (names and values); none by default.
     */
    public String[] getLabelLocationNameArray() {
        return new String[0];
    }

    public Integer[] getLabelLocationValueArray() {
        return new Integer[0];
    }

    /**
     * Reads the VanChart legend (of the plot's kind) and the hyperlinks, then what every plot
     * reads.
     */
    @Override
    protected void readPlotXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Reads into a fresh legend of the plot's kind and replaces the current one; if
            // initLegend gives none, the current legend is read in place. Only a plot that already
            // holds a VanChartLegend takes this path.
            if ("Legend".equals(tagName) && getLegend() instanceof VanChartLegend) {
                VanChartLegend legend = initLegend();
                setLegend((Legend) reader.readXMLObject(legend == null ? getLegend() : legend));
                return;
            }
            // Reads into the current legend, so this element must come after "Legend"; otherwise
            // the attributes are lost when the legend is replaced.
            if (VanChartLegend.ATTR_XML_TAG.equals(tagName) && getLegend() instanceof VanChartLegend) {
                ((VanChartLegend) getLegend()).readAttrElement(reader);
                return;
            }
            // All three tag names are read as one NameJavaScriptGroup, which replaces any read
            // earlier.
            if ("NameJavaScriptGroup".equals(tagName) || "NameHyperlinks".equals(tagName) || "HyperlinkMap".equals(tagName)) {
                readJavaScriptGroupXML(reader);
                return;
            }
        }
        // Child nodes not handled above, and every non-child node, go to the common reading.
        super.readPlotXML(reader);
    }

    /**
     * Reads the hyperlinks of the plot.
     */
    protected void readJavaScriptGroupXML(XMLableReader reader) {
        setHotHyperLink((NameJavaScriptGroup) reader.readXMLObject(new NameJavaScriptGroup()));
    }

    /**
     * @return the kind of the point marks of this plot in the browser; none by default
     */
    public String getMarkType() {
        return null;
    }

    /**
     * @return the style of the combined chart the plot is a part of
     */
    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    /**
     * @return the axes the plot is drawn in: none by default
     */
    public AxisPlotType getAxisPlotType() {
        return AxisPlotType.NONE;
    }

    /**
     * The attributes of the marks of this plot in the attribute configuration of a combined
     * chart; none by default.
     */
    public void addMarkAttrConfig(JSONArray chartConfig, Repository repository, ChartDataDefinitionProvider definition) {
    }

    /**
     * @return the title of a new chart of this kind; null keeps the plain title
     */
    public VanChartTitle getDefaultTitle() {
        return null;
    }

    /**
     * @return whether the plot is a part of a combined (custom) chart
     */
    public boolean isInCustom() {
        return inCustom;
    }

    public void setInCustom(boolean inCustom) {
        this.inCustom = inCustom;
    }

    /**
     * @return whether the other plot is a plot of the same kind
     */
    @Override
    public boolean matchPlotType(com.fr.chart.chartattr.Plot plot) {
        // Exact class equality: a subclass never matches its parent or the reverse, and null never
        // matches.
        return plot != null && plot.getClass() == getClass();
    }

    /**
     * @return the legend glyph of the VanChart legend, listing the items the plot glyph gives, or
     * null for a plot without one
     */
    @Override
    public com.fr.plugin.chart.glyph.VanChartLegendGlyph createLegendGlyph(com.fr.chart.chartglyph.PlotGlyph glyph) {
        if (!(getLegend() instanceof VanChartLegend)) {
            return null;
        }
        com.fr.plugin.chart.glyph.VanChartLegendGlyph legendGlyph = ((VanChartLegend) getLegend()).createLegendGlyph(glyph);
        // The items come only from a VanChart plot glyph. For other glyphs, the legend keeps the
        // items it was created with.
        if (legendGlyph != null && glyph instanceof VanChartPlotGlyph) {
            legendGlyph.setItems(((VanChartPlotGlyph) glyph).createLegendItems());
        }
        return legendGlyph;
    }

    /**
     * Puts the data into the plot glyph: the series (the VanChart way, see addSeries2PlotGlyph)
     * and the plot's settings.
     */
    public void install4PlotGlyph(com.fr.plugin.chart.glyph.VanChartPlotGlyph plotGlyph, com.fr.base.chart.chartdata.ChartData chartData) {
        super.install4PlotGlyph(plotGlyph, chartData);
    }
}
