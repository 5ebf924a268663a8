/*
 * Builds a tree-shaped chart plot from rows that each carry a node ID, a parent ID, a name and a
 * value, and holds the plot's layout and link line settings. addSeries2PlotGlyph turns a
 * StructureChartData into points through createPoints and links each point to its parent. It then
 * puts only the root into series 0, so every other point is reached through the children lists.
 * createPlotGlyph copies the layout and link settings into a VanChartStructurePlotGlyph. The same
 * five fields are written to and read from XML, copied in clone and compared in equals, and custom
 * conditions are applied by walking the tree down from the root.
 */
package com.fr.plugin.chart.structure;

import com.fr.base.Utils;
import com.fr.base.chart.chartdata.ChartData;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.extended.chart.HyperLinkPara;
import com.fr.extended.chart.HyperLinkParaHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.plugin.chart.attr.plot.VanChartLabelPositionPlot;
import com.fr.plugin.chart.attr.plot.VanChartPlot;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrNode;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.glyph.VanChartDataPoint;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartLegendGlyph;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.multilayer.style.AttrTooltipMultiLevelNameFormat;
import com.fr.plugin.chart.structure.data.StructureChartData;
import com.fr.plugin.chart.type.StructureType;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VanChartStructurePlot extends VanChartPlot implements VanChartLabelPositionPlot {

	public static final String STRUCTURE_PLOT_ID = "VanChartStructurePlot";
	/**
	 * getDetailType returns this enum's ordinal, so reordering the StructureType constants changes
	 * the value it reports.
	 */
	private StructureType structureType = StructureType.VERTICAL;
	private Color linkColor = new Color(156, 156, 156);
	/**
	 * When true, the glyph leaves lineWidth out of its plot options and linkWidth has no effect;
	 * the width applies only when this is false.
	 */
	private boolean autoLinkWidth = true;
	private double linkWidth = 1;
	/**
	 * Kept as a percentage; the glyph divides it by 100 when it builds plot options, so the
	 * initial 100 becomes 1.
	 */
	private double linkOpacity = 100d;
	
	public StructureType getStructureType() {
		return structureType;
	}
	
	@Override
	public int getDetailType() {
		return getStructureType().ordinal();
	}
	
	public void setStructureType(StructureType structureType) {
		this.structureType = structureType;
	}
	
	public Color getLinkColor() {
		return linkColor;
	}

	public void setLinkColor(Color linkColor) {
		this.linkColor = linkColor;
	}

	public boolean isAutoLinkWidth() {
		return autoLinkWidth;
	}

	public void setAutoLinkWidth(boolean autoLinkWidth) {
		this.autoLinkWidth = autoLinkWidth;
	}

	public double getLinkWidth() {
		return linkWidth;
	}

	public void setLinkWidth(double linkWidth) {
		this.linkWidth = linkWidth;
	}

	public double getLinkOpacity() {
		return linkOpacity;
	}

	public void setLinkOpacity(double linkOpacity) {
		this.linkOpacity = linkOpacity;
	}

	
	/**
	 * Returning null matches isSupportLegend returning false.
	 */
	@Override
	public VanChartLegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
		//不需要图例
		return null;
	}
	
	@Override
	public PlotGlyph createPlotGlyph(ChartData data) {
		VanChartStructurePlotGlyph plotGlyph = new VanChartStructurePlotGlyph();
		// The shared setup runs before the structure settings are copied. The glyph keeps its own
		// copies, so a later change to this plot does not reach a glyph already created.
		install4PlotGlyph(plotGlyph, data);
		plotGlyph.setStructureType(getStructureType());
		plotGlyph.setLinkColor(getLinkColor());
		plotGlyph.setAutoLinkWidth(isAutoLinkWidth());
		plotGlyph.setLinkWidth(getLinkWidth());
		plotGlyph.setLinkOpacity(getLinkOpacity());
		return plotGlyph;
	}
	
	@Override
	protected void addSeries2PlotGlyph(VanChartPlotGlyph plotGlyph, ChartData data) {
		// Null data, or data of any type other than StructureChartData, adds no series at all.
		if (data == null) {
			return;
		}
		if (data instanceof StructureChartData) {
			StructureChartData structureData = (StructureChartData)data;
			String seriesName = structureData.getSeriesName();
			// Points are keyed by node ID so that a parent can be found by its ID once every row
			// has been read, even when a child's row comes before its parent's.
			Map<Object, VanChartStructureDataPoint> map = new HashMap<Object, VanChartStructureDataPoint>();
			VanChartStructureDataPoint root = createPoints(structureData, seriesName, map);
			if (root != null) {
				// Linking waits until every point exists, so row order does not matter. A point
				// whose parent ID matches no node stays unlinked and is not reachable from the
				// root, so it is left out of the series. Children are added in HashMap key order,
				// not in row order.
				for (Object nodeID : map.keySet()) {
					VanChartStructureDataPoint point = map.get(nodeID);
					Object parentID = point.getParentID();
					if (parentID != null) {
						VanChartStructureDataPoint parent = map.get(parentID);
						if (parent != null) {
							point.setParent(parent);
							parent.addChild(point);
						}
					}
				}
				// Only the root is added as a data point. With the sample DATA the series holds
				// "General Manager", and the other 24 rows hang below it as descendants.
				VanChartDataSeries dataSeries = createDataSeries(0);
				dataSeries.setSeriesName(seriesName);
				dataSeries.addDataPoint(root);
				plotGlyph.addSeries(dataSeries);
				dealDataSeriesAndPointOtherAttr(plotGlyph);
			}
		}
	}
	
	/**
	 * Creates one point per row, fills the given map and returns the root, or null if none can be
	 * chosen. The root is the first row whose parent ID is null or whose string form is empty. If
	 * no row qualifies, a point whose parent ID is not a known node ID is used instead.
	 */
	private VanChartStructureDataPoint createPoints(StructureChartData structureData, String seriesName, Map<Object, VanChartStructureDataPoint> points) {
		List<StructureChartData.Data> dataList = structureData.getList();
		VanChartStructureDataPoint root = null;
		for (StructureChartData.Data data : dataList) {
			Object nodeID = data.getNodeID();
			Object parentID = data.getParentID();
			// A row that names itself as its parent is dropped; linking it would make the point
			// its own child.
			if (ComparatorUtils.equals(nodeID, parentID)) {
				continue;
			}
			String nodeName = Utils.objectToString(data.getNodeName());
			Number value = data.getNodeValue();
			VanChartStructureDataPoint point = createDataPoint();
			point.setValue(value);
			point.setNodeID(nodeID);
			point.setParentID(parentID);
			point.setCategoryName(nodeName);
			point.setSeriesName(seriesName);
			// A later row with the same node ID replaces the earlier point in the map.
			points.put(nodeID, point);
			// The root == null test keeps the first qualifying row even if later rows also have an
			// empty parent.
			if (root == null && (parentID == null || ComparatorUtils.equals(Utils.objectToString(parentID), ""))) {
				root = point;
			}
		}
		// This fallback takes the first such point in HashMap iteration order, so when several
		// points qualify, the choice is not tied to row order. If every parent ID names an
		// existing node, root stays null and addSeries2PlotGlyph adds no series.
		if (root == null) {
			for (VanChartStructureDataPoint point : points.values()) {
				if (!points.containsKey(point.getParentID())) {
					root = point;
					break;
				}
			}
		}
		return root;
	}
	
	@Override
	protected VanChartStructureDataPoint createDataPoint() {
		return new VanChartStructureDataPoint();
	}

	@Override
	public AttrLabel getDefaultAttrLabel() {
		AttrLabel label = new AttrLabel();
		label.getContent().setCategoryFormat(new AttrTooltipMultiLevelNameFormat());
		label.getContent().getCategoryFormat().setEnable(true);
		label.getContent().getValueFormat().setEnable(false);
		label.getAttrLabelDetail().setPosition(6);
		return label;
	}

	@Override
	public AttrTooltip getDefaultAttrTooltip() {
		AttrTooltip tooltip = new AttrTooltip();
		tooltip.getContent().setCategoryFormat(new AttrTooltipMultiLevelNameFormat());
		tooltip.getContent().getCategoryFormat().setEnable(true);
		tooltip.getContent().getSeriesFormat().setEnable(true);
		tooltip.getContent().getValueFormat().setEnable(true);
		return tooltip;
	}

	/**
	 * Same as getDefaultAttrTooltip, with the changed-value part also enabled.
	 */
	@Override
	public AttrTooltip getDefaultRefreshAttrTooltip() {
		AttrTooltip tooltip = new AttrTooltip();
		tooltip.getContent().setCategoryFormat(new AttrTooltipMultiLevelNameFormat());
		tooltip.getContent().getCategoryFormat().setEnable(true);
		tooltip.getContent().getSeriesFormat().setEnable(true);
		tooltip.getContent().getValueFormat().setEnable(true);
		tooltip.getContent().getChangedValueFormat().setEnable(true);
		return tooltip;
	}

	@Override
	public String getPlotID() {
		return STRUCTURE_PLOT_ID;
	}
	
	@Override
	public boolean matchPlotType(Plot plot) {
		return plot instanceof VanChartStructurePlot;
	}

	/**
	 * A single static instance that defaultChartData hands to every caller, so all plots share
	 * this one object.
	 */
	private static StructureChartData DATA = new StructureChartData();
	
	static {
		DATA.setSeriesName("Organization");
		DATA.addStructureData("General Manager", null, "General Manager", 100);
		DATA.addStructureData("Minister 1", "General Manager", "Minister 1", 20);
		DATA.addStructureData("Minister 2", "General Manager", "Minister 2", 10);
		DATA.addStructureData("Minister 3", "General Manager", "Minister 3", 10);
		DATA.addStructureData("Minister 4", "General Manager", "Minister 4", 5);
		DATA.addStructureData("Minister 5", "Minister 1", "Minister 5", 80);
		DATA.addStructureData("Minister 6", "Minister 1", "Minister 6", 80);
		DATA.addStructureData("Minister 7", "Minister 2", "Minister 7", 80);
		DATA.addStructureData("Minister 8", "Minister 2", "Minister 8", 60);
		DATA.addStructureData("Minister 9", "Minister 3", "Minister 9", 60);
		DATA.addStructureData("Minister 10", "Minister 3", "Minister 10", 60);
		DATA.addStructureData("Minister 11", "Minister 4", "Minister 11", 40);
		DATA.addStructureData("Minister 12", "Minister 4", "Minister 12", 40);
		DATA.addStructureData("Staff 1", "Minister 5", "Staff 1", 30);
		DATA.addStructureData("Staff 2", "Minister 5", "Staff 2", 30);
		DATA.addStructureData("Staff 3", "Minister 6", "Staff 3", 30);
		DATA.addStructureData("Staff 4", "Minister 6", "Staff 4", 30);
		DATA.addStructureData("Staff 5", "Minister 7", "Staff 5", 20);
		DATA.addStructureData("Staff 6", "Minister 7", "Staff 6", 20);
		DATA.addStructureData("Staff 7", "Minister 8", "Staff 7", 20);
		DATA.addStructureData("Staff 8", "Minister 8", "Staff 8", 20);
		DATA.addStructureData("Staff 9", "Minister 9", "Staff 9", 10);
		DATA.addStructureData("Staff 10", "Minister 9", "Staff 10", 10);
		DATA.addStructureData("Staff 11", "Minister 11", "Staff 11", 10);
		DATA.addStructureData("Staff 12", "Minister 11", "Staff 12", 10);
	}
	
	@Override
	public ChartData defaultChartData() {
		return DATA;
	}
	
	/**
	 * At series level, only the background condition is applied.
	 */
	@Override
	protected void dealDataSeriesCustomCondition(VanChartDataSeries dataSeries, ConditionCollection conditions) {
		dealDataSeriesAttrBackgroundCustomCondition(dataSeries, conditions);
	}
	
	@Override
	protected void dealDataPointCustomCondition(VanChartDataPoint dataPoint, ConditionCollection conditions, VanChartDataSeries dataSeries) {
		dealDataPointAttrBackgroundCustomCondition(dataPoint, conditions);
		dealDataPointAttrLabelCustomCondition(dataPoint, conditions);
		dealDataPointAttrTooltipCustomCondition(dataPoint, conditions);
		dealDataPointAttrFloatColorCustomCondition(dataPoint, conditions);
		dealDataPointAttrNodeCustomCondition(dataPoint, conditions);

		// 根据条件属性, 初始化点
		List<VanChartStructureDataPoint> children = ((VanChartStructureDataPoint) dataPoint).getChildren();
		if (children != null && children.size() > 0) {
			for (VanChartStructureDataPoint child : children) {
				dealDataPointCustomCondition(child, conditions, dataSeries);
			}
		}
	}

	/**
	 * Sets the point's node style to the one the conditions give for this point.
	 */
	private void dealDataPointAttrNodeCustomCondition(VanChartDataPoint dataPoint, ConditionCollection conditions) {
		AttrNode attrNode = conditions.getCustomDataSeriesCondition(AttrNode.class, dataPoint);
		dataPoint.setAttrNode(attrNode);
	}
	
	@Override
	public boolean isSupportLegend() {
		return false;
	}
	
	@Override
	public boolean isSupportPlotBackground() {
		return false;
	}
	
	@Override
	public boolean isSupportZoomDirection() {
		return true;
	}
	
	@Override
	public String[] getLabelLocationNameArray() {
		// The entries here line up by index with getLabelLocationValueArray: Inside goes with 5
		// and Outside with 6.
		return new String[] {
				Inter.getLocText("Fine-Engine_Chart_Inside"),
				Inter.getLocText("Fine-Engine_Chart_Outside")
		};
	}

	@Override
	public Integer[] getLabelLocationValueArray() {
		return new Integer[] {
				5,
				6
		};
	}
	
	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// readPlotXML looks for this exact tag name. Changing it in one method but not the other
		// means saved settings are not read back.
		writer.startTAG("VanChartWordCloudPlotAttr")
				.attr("type", structureType.getType())
				.attr("autolinkwidth", autoLinkWidth)
				.attr("linkwidth", linkWidth)
				.attr("linkopacity", linkOpacity);
		// A null color writes no attribute. readPlotXML then passes null as the default, so the
		// color comes back as null.
		if (linkColor != null) {
			writer.attr("linkcolor", linkColor.getRGB());
		}
		writer.end();
	}
	
	@Override
	protected void readPlotXML(XMLableReader reader) {
		super.readPlotXML(reader);
		if (reader.isChildNode()) {
			String name = reader.getTagName();
			if (name.equals("VanChartWordCloudPlotAttr")) {
				// Missing attributes fall back to a vertical layout and automatic width. Opacity
				// keeps whatever value the field already holds.
				setStructureType(StructureType.parse(reader.getAttrAsString("type", StructureType.VERTICAL.getType())));
				setLinkColor(reader.getAttrAsColor("linkcolor", null));
				setAutoLinkWidth(reader.getAttrAsBoolean("autolinkwidth", true));
				setLinkWidth(reader.getAttrAsDouble("linkwidth", 100d));
				setLinkOpacity(reader.getAttrAsDouble("linkopacity", linkOpacity));
			}
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Color is immutable in java.awt, so the clone sharing the same Color reference does not
		// tie the two plots together.
		VanChartStructurePlot plot = (VanChartStructurePlot)super.clone();		
		plot.setStructureType(getStructureType());
		plot.setLinkColor(getLinkColor());
		plot.setAutoLinkWidth(isAutoLinkWidth());
		plot.setLinkWidth(getLinkWidth());
		plot.setLinkOpacity(getLinkOpacity());
		return plot;
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test comes before the casts, so any object of another type returns false
		// without a cast being attempted.
		return super.equals(obj)
				&& obj instanceof VanChartStructurePlot
				&& ComparatorUtils.equals(((VanChartStructurePlot)obj).getStructureType(), getStructureType())
				&& ComparatorUtils.equals(((VanChartStructurePlot)obj).getLinkColor(), getLinkColor())
				&& ComparatorUtils.equals(((VanChartStructurePlot)obj).isAutoLinkWidth(), isAutoLinkWidth())
				&& ComparatorUtils.equals(((VanChartStructurePlot)obj).getLinkWidth(), getLinkWidth())
				&& ComparatorUtils.equals(((VanChartStructurePlot)obj).getLinkOpacity(), getLinkOpacity());
	}

	@Override
	public HyperLinkPara[] hyperLinkParas() {
		return HyperLinkParaHelper.STRUCTURE;
	}

	@Override
	public String getMarkType() {
		return "structure";
	}
}
