/*
 * Lays out and paints a range chart: each category gets its own horizontal axis band, cloned from
 * one template axis, and every non-null data point becomes a thin bar on its category's axis.
 * layoutAxisGlyph rebuilds the per-category axis list from the current bounds, and
 * layoutDataSeriesGlyph reads that list by category index, so it must run afterwards. draw paints
 * all axis grids, then the axes, then the series via the parent. Equality and JSON cover the
 * template axis and bar width, not the laid-out list.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.core.IteratorChain;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 区间统计图主图层.
 */

public class RangePlotGlyph extends PlotGlyph {

    private static final long serialVersionUID = -3079867047500181470L;
    /**
     * Template axis: layout clones it per category, and it is not drawn itself.
     */
    private RangeAxisGlyph rangeAxisGlyph;
    // 数据view的宽度
    private double seriesWidth;
    private static final double AXISHEIGHT = 50d;
    /**
     * Per-category axes in category order, built by layoutAxisGlyph and used for drawing and
     * selection.
     */
    private List rangeAxisGlyphList;

    public RangePlotGlyph() {
        rangeAxisGlyph = new RangeAxisGlyph();
        seriesWidth = 2;
        rangeAxisGlyphList = new ArrayList();
    }

    public void layoutAxisGlyph(int summaryColumnNumber) {
    	// Rebuilt on every layout, so a changed template or category count takes effect here; with
    	// zero categories the list stays empty.
    	rangeAxisGlyphList.clear();
    	int categoryCount = getCategoryCount();
    	for(int i = 0; i<categoryCount;i++){
        	double height = getBounds().getHeight();
        	double width = getBounds().getWidth();
        	// Each band is half the even share of the height, capped at AXISHEIGHT, and band i is
        	// centered at (i+1)/(n+1) of the height; e.g. height 300 with 2 categories gives
        	// min(50, 75) = 50, centers 100 and 200, tops 75 and 175.
        	double singleAxisHeight = (height/(categoryCount*2) > AXISHEIGHT ?
        			AXISHEIGHT : height/(categoryCount*2));
        	Rectangle2D r2 = new Rectangle2D.Double(0, (i+1)*height/(1+categoryCount)-singleAxisHeight/2, width, singleAxisHeight);
        	RangeAxisGlyph rangeAxisGlyph1 = new RangeAxisGlyph();
        	try {
				// If cloning fails the error is logged and the default axis created above is used
				// instead of a template copy.
				rangeAxisGlyph1 =(RangeAxisGlyph)rangeAxisGlyph.clone();
			} catch (CloneNotSupportedException e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
			}
        	rangeAxisGlyph1.dealPlotBoundsWithAxisLabel(r2, summaryColumnNumber);
        	rangeAxisGlyph1.setPlotZeroBounds(getBounds());
        	rangeAxisGlyph1.init(r2, height);
        	rangeAxisGlyph1.calculateAxisLengthUnit();
        	rangeAxisGlyphList.add(rangeAxisGlyph1);
    	}
    }

	@Override
	public void layoutDataSeriesGlyph(int summaryColumnNumber) {
		for (int i = 0; i < getCategoryCount(); i++) {
			for (int k = 0; k < getSeriesSize(); k++) {
				// Point i of every series goes on category i's axis, so the list filled by
				// layoutAxisGlyph must hold an axis per category.
				DataPoint point = getSeries(k).getDataPoint(i);
				if (!point.isValueIsNull()) {
					RangeAxisGlyph rangeAxisGlyph = (RangeAxisGlyph)rangeAxisGlyphList.get(i);
					Point2D p = rangeAxisGlyph.getPoint2D(point.getValue());
					double height = rangeAxisGlyph.getBounds().getHeight();
					double axisy = rangeAxisGlyph.getBounds().getY();
                    // The bar is seriesWidth wide, centered horizontally on the value's point, and
                    // as tall as the axis band, centered vertically at axisy + p.getY().
                    Rectangle2D.Double r = new Rectangle2D.Double(p.getX() - seriesWidth / 2,// 区间view的左上角x坐标
                            axisy + p.getY() - height / 2,// 区间view的左上角y坐标
                            seriesWidth,// 区间view的宽度
                            height);// 区间view的高度
                    ShapeGlyph sg = new ShapeGlyph(r);
                    sg.dealCondition(getConditionCollection(), point, createColors4Series());
                    point.setDrawImpl(sg);
                    dealDataPointLabel(point, summaryColumnNumber);
                }
	        }
	    }
        // Label bounds are resolved once, after all points are labelled.
        dealLabelBoundsInOrder();
    }

    /**
     * 根据区间图形的边框得到数据Label的边框。
     * 
     * @param preferredSize
     *            数据Label的优选大小
     * @param bounds
     *            区间图形化对象边框
     * @param position
     *            数据Label显示的位置
     * @return 数据Label的边框
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D preferredSize, Rectangle2D bounds,
            int position) {
        // Position 1 puts the label above the bar and 3 below, both centered horizontally; any
        // other value puts it to the right, centered vertically, with a gap of 2. E.g. bounds (10,
        // 20, 2, 50) and a 30 x 12 label give (-4, 6) for position 1 and (14, 39) by default.
        double x = bounds.getX() + (bounds.getWidth() - preferredSize.getWidth()) / 2;
    	double y = 0;
        final double margin = 2;
        switch (position) {
            case 1: {
                y = bounds.getY() - preferredSize.getHeight() - margin;
                break;
            }
            case 3: {
                y = bounds.getY() + bounds.getHeight() + margin;
                break;
            }
            default: {
                y = bounds.getY() + (bounds.getHeight() - preferredSize.getHeight()) / 2;
                x = bounds.getX() + bounds.getWidth() + margin;
            }
        }
        return new Rectangle2D.Double(x, y, preferredSize.getWidth(), preferredSize.getHeight());
    }

    /**
     * 设置RangeAxisGlyph.
     * 
     * @param p
     *            RangeAxisGlyph.
     */
    public void setRangeAxisGlyph(RangeAxisGlyph p) {
        // Only the template changes; the per-category axes pick it up at the next layoutAxisGlyph.
        this.rangeAxisGlyph = p;
    }

    /**
     * 得到RangeAxisGlyph.
     * 
     * @return RangeAxisGlyph.
     */
    public RangeAxisGlyph getRangeAxisGlyph() {
        return rangeAxisGlyph;
    }

    /**
     * 设置序列宽度
     * 
     * @param sLength
     *            序列宽度
     */
    public void setSeriesWidth(double sLength) {
        this.seriesWidth = sLength;
    }

    /**
     * 获得可以遍历的子对象
     * 
     * @return 可以遍历的子对象
     */
    public Iterator selectableChildren() {
        List list = new ArrayList();
		if(rangeAxisGlyphList!=null && !rangeAxisGlyphList.isEmpty()){
			list.addAll(rangeAxisGlyphList);
		}
        // Series children come before the per-category axes in selection order.
        Iterator[] childArray = new Iterator[] {
                super.selectableChildren(), list.iterator()
        };
        return new IteratorChain(childArray);
    }

    /**
     * 画图表图形层对象.
     * 
     * @param g 画图Graphics对象
     */
    public void draw(Graphics g, int attr) {
        super.drawInfo(g);

        Graphics2D g2d = ((Graphics2D) g);

        g2d.translate(getBounds().getX(), getBounds().getY());
        // All grids are drawn before any axis, so no category's grid is painted over another
        // category's axis.
        drawAxisGird(g);

		if(rangeAxisGlyphList!=null && !rangeAxisGlyphList.isEmpty()){
			for(int i = 0; i<rangeAxisGlyphList.size(); i++){
				RangeAxisGlyph ii = (RangeAxisGlyph)rangeAxisGlyphList.get(i);
                ii.draw(g2d, attr);
			}
		}
        g2d.translate(-getBounds().getX(), -getBounds().getY());

        super.draw(g2d, attr);
    }

    /**
     * 画坐标轴网格线
     * 
     * @param g
     */
    private void drawAxisGird(Graphics g) {
		if(rangeAxisGlyphList!=null && !rangeAxisGlyphList.isEmpty()){
			for(int i = 0; i<rangeAxisGlyphList.size(); i++){
				RangeAxisGlyph ii = (RangeAxisGlyph)rangeAxisGlyphList.get(i);
                ii.drawAxisGrid(g);
			}
		}
    }

    public boolean equals(Object obj) {
		// The per-category axis list is left out, since layout rebuilds it from the template and
		// bounds.
		return obj instanceof RangePlotGlyph
				&& super.equals(obj)
                // seriesWidth
				&& ((RangePlotGlyph) obj).seriesWidth == seriesWidth
				&& ComparatorUtils.equals(((RangePlotGlyph) obj).rangeAxisGlyph, rangeAxisGlyph);
    }

    /**
     * 克隆
     * 
     * @return 克隆后的图表对象
     */
    public Object clone() throws CloneNotSupportedException {
        RangePlotGlyph rangePlotGlyph = (RangePlotGlyph) super.clone();
        if (rangeAxisGlyph != null) {
            rangePlotGlyph.rangeAxisGlyph = (RangeAxisGlyph) rangeAxisGlyph.clone();
        }
        if (rangeAxisGlyphList != null) {
            rangePlotGlyph.rangeAxisGlyphList = new ArrayList();
            for (int i = 0; i < rangeAxisGlyphList.size(); i++) {
                RangeAxisGlyph axis = (RangeAxisGlyph) rangeAxisGlyphList.get(i);
                // Each laid-out axis is cloned so the copy shares no axis objects; null entries
                // stay null.
                rangePlotGlyph.rangeAxisGlyphList.add(axis == null ? null : axis.clone());
            }
        }
        return rangePlotGlyph;
    }
    
	/**
	 * To JSONObject.
	 * @return 对象.
	 */
	 public JSONObject toJSONObject(Repository repo) throws JSONException {
		 JSONObject jo = super.toJSONObject(repo);
		 
		 if( rangeAxisGlyph != null ) {
			 jo.put("rangeAxisGlyph", rangeAxisGlyph.toJSONObject(repo));
		 }
		 
		 // The per-category axis list is not written, only the template and bar width.
		 jo.put("seriesWidth", seriesWidth);
		 return jo;
	 }

    public String getPlotGlyphType() {
		return "RangePlotGlyph";
	}

	@Override
	public String getChartType() {
		return "Range";
	}
}
