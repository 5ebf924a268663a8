/*
 * Renders a chart block for analysis preview as HTML. getTag builds an absolutely positioned div
 * at the block's pixel position, holding a one-cell table into which PaintUtils paints the chart.
 * writeHtml adds that div to the given tag and sizes the tag to reach the block's right and bottom
 * edges plus a gap. Pixel values are converted from units using the repository's resolution.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.core.PaintUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.output.html.chwriter.CellHtmlWriter;

/**
 * 预览分析的图表块
 */
public class AnalyChartBlock extends ResultChartBlock implements AnalyPolyBlock {
	/** 间隔 */
	private static final double GAP = 5;
	
	public AnalyChartBlock(BaseChartPainter chartPainter) {
		super();
		
		this.chartPainter = chartPainter;
	}
	
	
	public void writeHtml(Tag tag, HTMLWriter writer, CellHtmlWriter cellWriter, int row, Repository repository) {
		UnitRectangle rectangle = getBounds();
		
		final int resolution = repository.getResolution();
		int x = rectangle.x.toPixI(resolution);
	    int y = rectangle.y.toPixI(resolution);
		// Uses the effective size rather than the width and height of the bounds.
		int width = getEffectiveWidth().toPixI(resolution);
		int height = getEffectiveHeight().toPixI(resolution);;
		
		tag.sub(getTag(writer, cellWriter, row, repository));
		// Because GAP is a double, the sums print with a decimal point; for example, x 10 and
		// width 200 give "215.0px".
		tag.css("width", (x + width + GAP) + "px").css("height", (y + height + GAP) + "px");
	}

	
	public Tag getTag(HTMLWriter writer, CellHtmlWriter cellWriter, int row, Repository repository) {
		UnitRectangle rectangle = getBounds();

		final int resolution = repository.getResolution();
		int x = rectangle.x.toPixI(resolution);
	    int y = rectangle.y.toPixI(resolution);
		Tag item = new Tag("td");
		Tag div = new Tag("div").attr("blockName", blockName)
													  .cls("fr_ploy_block")
													  .css("position", "absolute")
													  .css("left", x + "px")
													  .css("top", y + "px");
		
		int width = getEffectiveWidth().toPixI(resolution);
		int height = getEffectiveHeight().toPixI(resolution);;
		// The chart is painted into the cell at the effective pixel size; the div itself gets no
		// width or height.
		PaintUtils.paintTag(chartPainter, repository, width, height, null, item);
		Tag table = new Tag("table").cls("x-chart-table");
		 table.sub(new Tag("tr").sub(item));
		return div.sub(table);
	}
}
