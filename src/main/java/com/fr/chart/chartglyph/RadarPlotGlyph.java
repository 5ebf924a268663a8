/*
 * Lays out and paints a radar chart: a radar axis supplies the grid, optional interval shading and
 * point positions, and each data series becomes a closed polygon with square markers, optionally
 * filled. layoutAxisGlyph sizes the axis and shrinks the plot bounds, and layoutDataSeriesGlyph
 * then places points through that axis, so it must run afterwards. draw paints background, grid
 * and axis in plot-local coordinates before the parent draws the series.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.IteratorChain;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 雷达图.
 */
public class RadarPlotGlyph extends PlotGlyph {
	private static final long serialVersionUID = 2762582684044348340L;
	/**
	 * Half the marker side: each marker is a square 2 * MARKER_SIZE wide, centered on its point.
	 */
	private static final double MARKER_SIZE = 5;// 标记大小
	private RadarAxisGlyph radarAxisGlyph;// 坐标轴对象
	private boolean isFilled = false;//是否填充网格
	private Color intervalColor = null;//间隔背景色
	/**
	 * Vertical space reserved around the radar: the axis gets the plot height minus this, and the
	 * plot is moved down by half of it.
	 */
	private static final double PREHEI = 20;

	/**
	 * 获得可以遍历的子对象
	 *
	 * @return 可以遍历的子对象
	 */
	public Iterator selectableChildren() {
		ArrayList list = new ArrayList();
		if (radarAxisGlyph != null) {
			list.add(radarAxisGlyph);
		}
		// The radar axis comes ahead of the parent's children in selection order.
		Iterator[] childArray = new Iterator[]{list.iterator(), super.selectableChildren()};
		return new IteratorChain(childArray);
	}
	
	/**
	 * 画图表图形层对象.
	 */
	public void draw(Graphics g, int attr) {
		//画出Axis和Background
		this.drawInfo(g);
		
		Graphics2D g2d = ((Graphics2D) g);
		// The axis is drawn relative to the plot's top-left corner; the matching translate back
		// keeps the parent's series drawing in chart coordinates.
		g2d.translate(getBounds().getX(), getBounds().getY());
		if (radarAxisGlyph != null) {
			radarAxisGlyph.draw(g2d, attr);
		}	
		
		
		g2d.translate(-getBounds().getX(), -getBounds().getY());
		//画出DataSeries
		super.draw(g2d, attr);
	}
	
	public void drawInfo(Graphics g) {
		this.paint(g);
		Graphics2D g2d = ((Graphics2D) g);
		// Grid and interval shading use plot-local coordinates, and the offset is undone before
		// returning so the caller's graphics are left as they were.
		g2d.translate(getBounds().getX(), getBounds().getY());
		if (radarAxisGlyph != null) {
			this.radarAxisGlyph.drawAxisGrid(g2d);
			if(intervalColor != null) {
				this.radarAxisGlyph.paintRadarBackground(g2d, intervalColor);
			}
		}
		g2d.translate(-getBounds().getX(), -getBounds().getY());
	}
	
	public void setRadarAxisGlyph(RadarAxisGlyph radarAxisGlyph) {
		this.radarAxisGlyph = radarAxisGlyph;
	}

	public RadarAxisGlyph getRadarAxisGlyph() {
		return radarAxisGlyph;
	}
	
	public void setFilled(boolean isFilled){
		this.isFilled = isFilled;
	}
	
	public boolean isFilled(){
		return isFilled;
	}
	
	public void setIntervalColor(Color color){
    	this.intervalColor = color;
    }

	public String getPlotGlyphType() {
		return "RadarPlotGlyph";
	}

	public void layoutAxisGlyph(int summaryColumnNumber) {
		Rectangle2D r = getBounds();

		// Requires radarAxisGlyph to be set. The axis works in a local rectangle at the origin,
		// PREHEI shorter than the plot; e.g. bounds (30, 40, 400, 300) give an axis area of 400 x
		// 280 and new plot bounds (30, 50, 400, 280).
		radarAxisGlyph.dealPlotBoundsWithAxisLabel(r, summaryColumnNumber);
		Rectangle2D rr = new Rectangle2D.Double(0, 0, r.getWidth(), r.getHeight()-PREHEI);

		radarAxisGlyph.init(rr);
		radarAxisGlyph.calculateAxisLengthUnit();
		// 计算完雷达轴的位置后，重新设置PlotGlyph的位置
        Rectangle2D plotR = new Rectangle2D.Double(r.getX(),r.getY()+PREHEI*0.5,r.getWidth(),r.getHeight()-PREHEI);
        setBounds(plotR);
	}

    public void layoutDataSeriesGlyph(int summaryColumnNumber) {
    	// One path per series; the point index j is passed to the axis as its position index, so
    	// point j of every series is placed by the same axis position.
    	for (int i = 0; i< getSeriesSize(); i++) {
    		DataSeries d = getSeries(i);
    		GeneralPath gp = new GeneralPath();
    		for(int j =0; j<d.getDataPointCount(); j++){
    			DataPoint point = d.getDataPoint(j);
        		double value = point.getValue();
        		Point2D p = getRadarAxisGlyph().getPointInBounds(j, value);	
        		// A null value either drops to the axis origin when null values break the line, or
        		// is skipped, getting no marker or label while the path joins its neighbours.
        		if (point.isValueIsNull()){
    				if (this.isNullValueBreak()){
    					p = getRadarAxisGlyph().getOrigin();
    				} else {
    					continue;
    				}
    			}
        		
        		recalLabelPath(gp, p, point, j, summaryColumnNumber);
    		}
    		// Closing joins the last placed point back to the first, forming the polygon.
    		gp.closePath();
    		dealFolderLine(gp, d);
        }
        dealLabelBoundsInOrder();
    }

    /*
     设置点的图形化对象和label
    */
    private void recalLabelPath(GeneralPath gp, Point2D p, DataPoint point, int j, int summaryColumnNumber) {
        /*设置点的图形化对象*/
        if (gp.getCurrentPoint() == null){
            // The first placed point starts the path, and every later one extends it with a straight
            // edge.
            gp.moveTo((float) p.getX(), (float) p.getY());
        } else {
            gp.lineTo((float) p.getX(), (float) p.getY());
        }
        //标记高度为10,宽度为10
        MarkerGlyph markerGlyph = new MarkerGlyph();
        point.setDrawImpl(markerGlyph);
        markerGlyph.setShape(
        		new Rectangle2D.Double(p.getX() - MARKER_SIZE, p.getY() - MARKER_SIZE, MARKER_SIZE * 2, MARKER_SIZE * 2));
        
        //设置condition
        Color[] defaultColors = createColors4Series();
        markerGlyph.dealCondition4Line(getConditionCollection(), point,defaultColors);
		// Markers take the plot background, or the whole chart's background when the plot has
		// none.
		markerGlyph.getMarker().setPlotBackground(getBackground() != null ? getBackground() : getWholeChartBackground());
   		/*设置点的label*/
        dealDataPointLabel(point, summaryColumnNumber);
    }

    private void dealFolderLine(GeneralPath gp, DataSeries d){
    	FoldLine fl = new FoldLine(gp);
    	d.setDrawImpl(fl);
		
		LineStyleInfo lineInfo = fl.getLineStyleInfo();
		Color[] defaultColors = createColors4Series();
		this.getConditionCollection().changeStyleConditionWithInfo(lineInfo, d,defaultColors);
		
		// When filled, the series draws as a shape over the same path, coloured and made
		// translucent from the line style just resolved, replacing the fold line as the series'
		// drawing.
		if(isFilled()){
			ShapeGlyph sg = new ShapeGlyph(gp);
			sg.setBackground(ColorBackground.getInstance(
				lineInfo.getAttrLineColor().getSeriesColor()));
			sg.setAlpha(lineInfo.getSeriesAttrAlpha().getAlpha());
			d.setDrawImpl(sg);
		}
    }
	
	/**
	 * 根据标记的边框得到数据Label的边框。
	 * @param preferredSize 数据Label的优选大小
	 * @param bounds 标记图形化对象边框
	 * @param position 数据Label显示的位置
	 * @return 数据Label的边框
	 */
	protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D preferredSize, Rectangle2D bounds,
			int position) {
		// Labels are placed around the marker bounds the same way as for line charts.
		return getDataPointLabelBoundsWithPosition4Line(preferredSize,bounds,position);
	}
	
	/**
	 * 克隆
	 * @return 克隆后的图表对象
	 */
	public Object clone() throws CloneNotSupportedException {
		RadarPlotGlyph radarPlotGlyph = (RadarPlotGlyph) super.clone();
		if (radarAxisGlyph != null) {
			// The axis is deep-copied so the clone can be laid out independently; AWT Color is
			// immutable, so intervalColor needs no copy.
			radarPlotGlyph.radarAxisGlyph = (RadarAxisGlyph) radarAxisGlyph.clone();
		}
		return radarPlotGlyph;
	}
	
	/**
	 * To Json Object.
	 * @return json object.
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = super.toJSONObject(repo);
		
		if(radarAxisGlyph != null) {
			jo.put("radarAxisGlyph", radarAxisGlyph.toJSONObject(repo));
		}

		jo.put("isFilled", isFilled);
		
		if(intervalColor != null){
			// Written as a CSS colour string, and omitted when unset.
			jo.put("intervalColor", StableUtils.javaColorToCSSColor(intervalColor));
		}
		
		return jo;
	}

	@Override
	public JSONObject getPlotOptionsJSON(Repository repository, boolean enableBackground, ChartWebPara para) throws JSONException {
		JSONObject plotOpt = super.getPlotOptionsJSON(repository, enableBackground, para);
		// fillColor carries the boolean flag, not a colour, and appears only when filling is on.
		if (isFilled) {
			plotOpt.put("fillColor", isFilled);
		}
		// Unlike toJSONObject, this dereferences radarAxisGlyph without a null check, so the axis
		// must be set.
		plotOpt.put("radiusAxis", radarAxisGlyph.toVanJSONObject(repository));

		if (!radarAxisGlyph.isAllMaxMin()) {
            addIndicatorJSON(plotOpt);
		}

		return plotOpt;
	}

	private void addIndicatorJSON(JSONObject plotOpt) throws JSONException {
		JSONObject indicator = JSONObject.create();
		JSONArray indicatorData = JSONArray.create();
		// Category names come from the first series only, so at least one series must exist; e.g.
		// points A, B, C yield indicator data [{name:A},{name:B},{name:C}].
		int dataPointCount = getSeries(0).getDataPointCount();
		for (int i = 0; i < dataPointCount; i++) {
			JSONObject data = JSONObject.create();
			data.put("name", getSeries(0).getDataPoint(i).getCategoryName());
			indicatorData.put(data);
		}
		indicator.put("data", indicatorData);
		indicator.put("enabled", true);
		plotOpt.put("indicator", indicator);
	}

	@Override
	protected String getExtraTooltipValue() {
		return "${CATEGORY}${SERIES}";
	}

	public boolean equals(Object obj) {
		// Beyond the parent's comparison, the axis, interval colour and fill flag must all match.
		return obj instanceof RadarPlotGlyph
				&& super.equals(obj)
				&& ComparatorUtils.equals(((RadarPlotGlyph) obj).radarAxisGlyph, radarAxisGlyph)
				&& ComparatorUtils.equals(((RadarPlotGlyph) obj).intervalColor, intervalColor)
				&& ((RadarPlotGlyph) obj).isFilled == isFilled;
	}

	@Override
	public String getChartType() {
		return "Radar";
	}

	@Override
	public boolean isSupportZoom() {
		return false;
	}

	@Override
	public String getVanChartType() {
		return "radar";
	}
}
