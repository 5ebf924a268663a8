/*
 * Carries a structure plot's layout and link settings, gives each point its depth in the tree, and
 * turns all of this into plot options JSON. createColors4Series walks down from the root held in
 * series 0 to set depths, then asks for one fill color per depth level. getPlotOptionsJSON adds
 * the cached default node style, the layout type and the line color, width and opacity.
 */
package com.fr.plugin.chart.structure;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.intelli.record.Focus;
import com.fr.intelli.record.Original;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.VanChartAttrHelper;
import com.fr.plugin.chart.base.AttrNode;
import com.fr.plugin.chart.glyph.VanChartDataSeries;
import com.fr.plugin.chart.glyph.VanChartPlotGlyph;
import com.fr.plugin.chart.type.StructureType;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.stable.web.Repository;

import java.awt.Color;

@EnableMetrics
public class VanChartStructurePlotGlyph extends VanChartPlotGlyph {
	private StructureType structureType = StructureType.VERTICAL;
	private Color linkColor = new Color(156, 156, 156);
	private boolean autoLinkWidth = true;
	private double linkWidth = 100d;
	private double linkOpacity = 100d;
	private AttrNode defaultAttrNode;
	/**
	 * Holds the largest depth seen so far; Math.max means it only grows.
	 */
	private int maxDepth = 0;
	
	/**
	 * The default node style is looked up from the default conditions and cached. If none exists,
	 * the field stays null and the lookup runs again on the next call.
	 */
	private AttrNode getDefaultAttrNode() {
		if (defaultAttrNode == null) {
			defaultAttrNode = getConditionCollection().getDefaultAttr().getExisted(AttrNode.class);
		}
		return defaultAttrNode;
	}

	public void setStructureType(StructureType structureType) {
		this.structureType = structureType;
	}
	
	public void setLinkColor(Color linkColor) {
		this.linkColor = linkColor;
	}

	public void setAutoLinkWidth(boolean autoLinkWidth) {
		this.autoLinkWidth = autoLinkWidth;
	}

	public void setLinkWidth(double linkWidth) {
		this.linkWidth = linkWidth;
	}

	public void setLinkOpacity(double linkOpacity) {
		this.linkOpacity = linkOpacity;
	}
	
	@Override
	public String getChartType() {
		return "structure";
	}
	
	@Override
	public Color[] createColors4Series() {
		VanChartDataSeries dataSeries = getSeries(0);
		if (dataSeries != null && dataSeries.getDataPointCount() > 0) {
			// Point 0 is the root that the plot placed in the series, so depths start at 0 there.
			// With the plot's sample data: manager 0, ministers 1 and 2, staff 3, which gives
			// maxDepth 3 and 4 colors.
			updateMaxDepth((VanChartStructureDataPoint)dataSeries.getDataPoint(0), 0);
		}
		return ChartBaseUtils.createFillColorArray(getPlotFillStyle(), maxDepth + 1);
	}

	@Override
	@Focus(id = "preview.com.fr.van.chart.structure", text = "preview van chart structure", source = Original.EMBED)
	protected void recordWebPreview() {
		// noop
	}
	
	/**
	 * A depth-first walk that sets each point's depth before visiting its children, one level
	 * deeper each time.
	 */
	private void updateMaxDepth(VanChartStructureDataPoint point, int depth) {
		if (point != null) {
			point.setDepth(depth);
			maxDepth = Math.max(depth, maxDepth);
			for (VanChartStructureDataPoint child: point.getChildren()) {
				updateMaxDepth(child, depth + 1);
			}
		}
	}
	
	@Override
	public JSONObject getPlotOptionsJSON(Repository repository, boolean isJSDraw, ChartWebPara chartWebPara)
			throws JSONException {
		JSONObject plotOptions = super.getPlotOptionsJSON(repository, isJSDraw, chartWebPara);
		AttrNode attrNode = getDefaultAttrNode();
		if (attrNode != null) {
			attrNode.addToJSONObject(plotOptions, repository, chartWebPara);
		}
		plotOptions.put("layout", structureType.getType());
		plotOptions.put("lineColor", VanChartAttrHelper.getStringColor(linkColor));
		// With automatic width on, lineWidth is left out of the options entirely.
		if (!this.autoLinkWidth) {
			plotOptions.put("lineWidth", linkWidth);
		}
		// Converts the stored percentage to a fraction: 100 becomes 1.0 and 50 becomes 0.5.
		plotOptions.put("lineOpacity", linkOpacity / 100);
		return plotOptions;
	}
	
	@Override
	public boolean isTreeSeries() {
		return true;
	}
}
