/*
 * Lays out category plots and computes their bar and stack values, in both flat and 3D form.
 * doLayout places the DataSheetGlyph origin and category unit length and trims the plot bounds.
 * For 3D, layoutDoubleAxisGlyph first builds the shared Cubic threeDBase and hands it to every
 * axis, then lays out the axes against it. The threeDBase helpers and the drawing and fill methods
 * read that Cubic, so they depend on the 3D layout having run first. Percentage values, stacked
 * sums and bar positions are all derived from the series values of a single category.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.ChartWebPara;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class CategoryPlotGlyph extends RectanglePlotGlyph {
	private static final long serialVersionUID = 4363652839224475272L;

	/**
	 * A negative overlap is a gap between neighbouring bars in a category, here a quarter of a bar
	 * width; see getBarPercent.
	 */
	private static final double STA_SERIES_GAP = -0.25;

	private static final double STA_CATEGORY_GAP = 1.0;

	private boolean isStacked = false;
	//类别间色条间隔百分比
	private double  seriesOverlapPercent = STA_SERIES_GAP;

	//类别标签间隔百分比
	private double categoryIntervalPercent = STA_CATEGORY_GAP;    

	protected final static int ZP = 100;
	/**
	 * Stays null until resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph runs, which is why
	 * draw3DInfo checks it.
	 */
	protected Cubic threeDBase = null;

	/**
	 * Scales categoryIntervalPercent into a CSS-like percent string: the default 1.0 becomes
	 * "20.0%".
	 */
	private static final int CATEGORY_GAP = 20;

	/**
	 * Scales the absolute series gap into a percent string: the default -0.25 becomes "25.0%".
	 */
	private static final int SERIES_GAP = 100;


	public boolean isStacked() {
		return isStacked;
	}

	public void setStacked(boolean isStacked) {
		this.isStacked = isStacked;
	}
	
	/**
	 * Cover flags applied to threeDBase after 3D layout; the default is a single flag set to 1,
	 * and subclasses may override it.
	 */
	protected byte[] get3DBaseCover() {
		byte[] covers = new byte[1];
		covers[0] = 1;
		return covers;
	}
	
	protected boolean is3DBaseHorizontal() {
		return false;
	}


	public void setSeriesOverlapPercent(double seriesOverlapPercent){
		this.seriesOverlapPercent = seriesOverlapPercent;
	}

	public void setCategoryIntervalPercent(double categoryIntervalPercent){
		this.categoryIntervalPercent = categoryIntervalPercent;
	}

	public double getSeriesOverlapPercent(){
		return this.seriesOverlapPercent;
	}

	public double getCategoryIntervalPercent(){
		return this.categoryIntervalPercent;
	}


	/**
	 *        轴特殊处理
	 *         设置plot边界 设置DataSheetGlyph数据
	 * @param dataSheet
	 */
	public void doLayout(DataSheetGlyph dataSheet) {
		int position = getxAxisGlyph().getPosition();
		
		Rectangle2D plotRec = getBounds();
		
		// 位置 1 与 3 为 x 轴在上方或下方
		if(position == 1
			|| position == 3) {
			dataSheet.setBeginX(getxAxisGlyph().getBounds().getX() + getBounds().getX());
			// Each category gets an equal share of the x axis width, e.g. 400 wide with 8
			// categories gives 50.
			dataSheet.setUnitLength((getxAxisGlyph().getBounds().getWidth()) / getCategoryCount());
			// Keeps x, y and height, and sets the width so the plot's right edge lands at beginX
			// plus the axis length.
			plotRec.setRect(plotRec.getX() + 0, plotRec.getY(), 
							dataSheet.getBeginX() + getxAxisGlyph().getAxisLength() - plotRec.getX(), plotRec.getHeight());
		} else {
			// In the other positions the category axis is the y axis glyph; the unit length
			// spreads the width left between beginX and the plot's right edge.
			dataSheet.setBeginX(getyAxisGlyph().getBounds().getX() + getBounds().getX());
			dataSheet.setUnitLength(
                    (getBounds().getX() + getBounds().getWidth() - dataSheet.getBeginX())  / getCategoryCount());
			
			plotRec.setRect(plotRec.getX(), plotRec.getY(), 
							dataSheet.getBeginX() + getyAxisGlyph().getAxisLength() - plotRec.getX(), plotRec.getHeight());
		}
		
		setBounds(plotRec);
		
		// The cross and arrow values come from the x axis glyph whatever its position.
		dataSheet.setCrossValue(getxAxisGlyph().getCrossValue());
		dataSheet.setArrowValue(getxAxisGlyph().getArrowValue());
	}


	public DataSheetGlyph createDataSheetGlyph(DataSheet dataSheetData, LegendItem[] legendItems){
		return createSheetGlyphAndNotShowAxisGlyph(dataSheetData, legendItems);
	}
		

	protected void resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph() {
		// Precondition: the concrete plot must implement Plot3DGlyph, or this cast throws
		// ClassCastException.
		Plot3DGlyph plot3DGlyph = (Plot3DGlyph)this;
		Rectangle2D plotBounds = getBounds();
		// The deep base is 10% of the plot height, e.g. 300 high gives 30; get3DDeep uses it only
		// when the set deep is -1.
		plot3DGlyph.set3DDeepBase((int)(0.1d * plotBounds.getHeight()));
		int deep = get3DDeep(plot3DGlyph);
		double originalCubicWidth = plotBounds.getWidth();
		double originalCubicHeight = plotBounds.getHeight();
		// disY and disX are how far the projected cube overshoots the flat bounds; the frame is
		// then lowered and shrunk by them so the projected cube fits the original area.
		double disY = originalCubicHeight - plot3DGlyph.getProjection().projecteeRY(originalCubicWidth, originalCubicHeight, deep);
		double disX = plot3DGlyph.getProjection().projecteeRX(originalCubicWidth, originalCubicHeight, deep) - originalCubicWidth;
		plotBounds.setFrame(plotBounds.getX(), plotBounds.getY() + disY, 
						originalCubicWidth - disX, originalCubicHeight - disY);
		setBounds(plotBounds);
		
		// The cube starts at 0,0 and is moved to the plot origin below; all axes share this one
		// instance, so later layout changes to it reach every axis.
		threeDBase = new Cubic(0, 0, getBounds().getWidth(), getBounds().getHeight());
		threeDBase.setDeep(deep);
		threeDBase.setProjection(plot3DGlyph.getProjection());
		threeDBase.setGeneralInfo(getGeneralInfo());
		threeDBase.setCubicPosition(plotBounds.getX(), plotBounds.getY());
		getxAxisGlyph().setCubic(threeDBase);
		getyAxisGlyph().setCubic(threeDBase);
		if(getSecondAxisGlyph() != null) {
			getSecondAxisGlyph().setCubic(threeDBase);
		}
	}
	
	protected void layoutDoubleAxisGlyph(AxisGlyph firstAxisGlyph, AxisGlyph secondAxisGlyph, AxisGlyph thirdAxisGlyph, 
	                                     boolean is3D, int zEncodeType) {
	    // The order matters: the bounds reset creates threeDBase, which the 3D axis layout and the
	    // cover and horizontal setters then read.
	    if(is3D) {
	        resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
	        layoutAxisGlyph4ThreeD(firstAxisGlyph, secondAxisGlyph, thirdAxisGlyph, zEncodeType);
	        threeDBase.setCovers(get3DBaseCover());
	        threeDBase.setIsHorizontal(is3DBaseHorizontal());
	    } else {
	        layoutDoubleAxisGlyph(firstAxisGlyph, secondAxisGlyph, thirdAxisGlyph, zEncodeType);
	    }	    
    }

    protected void layoutAxisGlyph4ThreeD(AxisGlyph firstAxisGlyph, AxisGlyph secondAxisGlyph, AxisGlyph thirdAxisGlyph, 
					                      int zEncodeType) {

		Rectangle2D originalCubicBounds = getBounds();
		Rectangle2D plotBounds = getBounds();
		initAxisGlyphBoundsAndZeroBounds(firstAxisGlyph, originalCubicBounds);
		initAxisGlyphBoundsAndZeroBounds(secondAxisGlyph, originalCubicBounds);
		initAxisGlyphBoundsAndZeroBounds(thirdAxisGlyph, originalCubicBounds);
		
		// Titles are trimmed first and the cube size is fixed from those bounds; labels and alerts
		// trim afterwards, so they don't shrink the cube.
		dealPlotBoundsWithAxisGlyph(firstAxisGlyph, plotBounds, zEncodeType);
		if(secondAxisGlyph != null) {
			secondAxisGlyph.dealPlotBoundsWithAxisTitle(plotBounds, zEncodeType);			
		}
		if(thirdAxisGlyph != null) {
			thirdAxisGlyph.dealPlotBoundsWithAxisTitle(plotBounds, zEncodeType);			
		}
		threeDBase.setCubicWidthHeight(plotBounds.getWidth(), plotBounds.getHeight());
		threeDBase.setCubicPosition(plotBounds.getX(), plotBounds.getY());
		
		if(secondAxisGlyph != null) {
			secondAxisGlyph.dealPlotBoundsWithLabel(plotBounds, zEncodeType);
			((ValueAxisGlyph)secondAxisGlyph).dealPlotBoundsWithAlert(plotBounds, zEncodeType);
		}
		if(thirdAxisGlyph != null) {
			thirdAxisGlyph.dealPlotBoundsWithLabel(plotBounds, zEncodeType);
			((ValueAxisGlyph)thirdAxisGlyph).dealPlotBoundsWithAlert(plotBounds, zEncodeType);			
		}
		
		boolean isHorizontal = false;
		// Only a Bar3DPlotGlyph can make the plot horizontal; all others use the vertical branch.
		if(this instanceof Bar3DPlotGlyph) {
		    isHorizontal = ((Bar3DPlotGlyph)this).isHorizontal;
		}
		// Before shrinks by two gaps and after grows back by two gaps, shifted one gap back. With
		// x=100, width 500 and a width gap of 10, the axes are computed on x=120, width 480, and
		// the final bounds are x=110, width 500.
		dealPlotBoundsBefore(plotBounds, isHorizontal);
		calculateAxisGlyphAttr(firstAxisGlyph, plotBounds);
		calculateAxisGlyphAttr(secondAxisGlyph, plotBounds);
		calculateAxisGlyphAttr(thirdAxisGlyph, plotBounds);
		dealPlotBoundsAfter(plotBounds, isHorizontal);
		
		dealAxisGridLength(secondAxisGlyph, thirdAxisGlyph);
		setBounds(plotBounds);
    }
    
    private void dealAxisGridLength(AxisGlyph secondAxisGlyph, AxisGlyph thirdAxisGlyph) {
        if(secondAxisGlyph != null && thirdAxisGlyph != null) {
		    // Both value axes get the same grid length, shortened by the third axis's label width.
		    double gridLength = secondAxisGlyph.getAxisGridLength() - thirdAxisGlyph.getAxisLabelWidth();
		    secondAxisGlyph.setAxisGridLength(gridLength);
		    thirdAxisGlyph.setAxisGridLength(gridLength);
		}
    }
    /*
     * isHorizontal 表示绘图面板形状
     */
    //3D 前面两端坐标进行处理
    private void dealPlotBoundsBefore(Rectangle2D plotBounds, boolean isHorizontal) {
        //轴、图面高度、宽度差
        double tmpHeightDis = threeDBase.getGapHeight();
        double tmpWidthDis = threeDBase.getGapWidth();
        if(isHorizontal) {
    		plotBounds.setRect(plotBounds.getX(), plotBounds.getY() + 2 * tmpHeightDis,
    						   plotBounds.getWidth(), plotBounds.getHeight() - 2 * tmpHeightDis);
    	} else {
    		plotBounds.setRect(plotBounds.getX() + 2 * tmpWidthDis, plotBounds.getY(),
    						   plotBounds.getWidth() - 2 * tmpWidthDis, plotBounds.getHeight());
    	}
	}
    
    //3D 后面两端坐标进行处理
    private void dealPlotBoundsAfter(Rectangle2D plotBounds, boolean isHorizontal) {
        //轴、图面高度、宽度差
        double tmpHeightDis = threeDBase.getGapHeight();
        double tmpWidthDis = threeDBase.getGapWidth();
    	if(isHorizontal){    					
            plotBounds.setRect(plotBounds.getX(), plotBounds.getY() -  tmpHeightDis,
            		plotBounds.getWidth() , plotBounds.getHeight() + 2 * tmpHeightDis);
        } else {
            plotBounds.setRect(plotBounds.getX() - tmpWidthDis, plotBounds.getY(),
            		plotBounds.getWidth() + 2 * tmpWidthDis, plotBounds.getHeight());
        }		
	}

    protected int get3DDeep(Plot3DGlyph plot3DGlyph) {
		int deep = plot3DGlyph.getDeep();
		// A deep of -1 means "derive it from the deep base through the projection".
		if(deep == -1) {
			deep = plot3DGlyph.getProjection().projecteeDeep(plot3DGlyph.getDeepBase());        			
		}
		// A subclass that needs a default deep gets 100, overriding both the set and the derived
		// value.
		if(isNeedDefaultDeep()) {
			deep = 100;
		}
		return deep;
	}
	
	protected void drawAxisGlyph4ThreeD(AxisGlyph axisGlyph, Graphics g, int zEncodeType) {
		if(axisGlyph != null) {
			axisGlyph.draw4ThreeD(g, zEncodeType);
		}
	}

	public void draw3DInfo(Graphics g, int zEncodeType) {
		// Only draws once the 3D layout has created the cube.
		if(threeDBase != null) {
			paint(g);
			threeDBase.draw3DBase(g, zEncodeType);
		}
	}

	// P:区域填充 坐标 
	public Shape getOutline4Fill() {
		// The 3D fill starts right of the y axis width at the cube's base point; this branch
		// assumes threeDBase has already been built.
		if(is3DPlotGlyph()) {
			Point2D basePoint = threeDBase.getBasePoint();
			double middleWidth = getyAxisGlyph().getBounds().getWidth();//3D y轴可能有宽度
			double width = threeDBase.getWidth() - middleWidth;
			double height = threeDBase.getHeight();
			return new Rectangle2D.Double(basePoint.getX() + middleWidth, basePoint.getY(), width, height);
		} else {
			return super.getOutline4Fill();
		}
	}
	
	/**
	 * Line stacking uses the same running sum as area stacking.
	 */
	public double getPreSum4Line(int seriesIndex, int categoryIndex){
		return getPreSum4Area(seriesIndex, categoryIndex);
	}
	
	/**
	 * Sums the (possibly percentage) values of every earlier series at this category, e.g.
	 * seriesIndex 2 adds series 0 and 1; seriesIndex 0 gives 0.
	 */
	public double getPreSum4Area(int seriesIndex, int categoryIndex){
		double preSumValue = 0.0;
        for(int i = seriesIndex - 1; i >= 0; i--){
        	preSumValue += getDataPointPercentValue(getSeries(i), categoryIndex);
        }
        return preSumValue;
	}
	
	public double getPreSum4Bar(int seriesIndex, int categoryIndex, boolean isDataPointLessThanZero){
		double positivePreSum = 0.0;
        double negativePreSum = 0.0;
        for(int i = seriesIndex - 1; i >= 0; i--){
        	double dataPointValue = getDataPointPercentValue(getSeries(i), categoryIndex);
        	// Positive and negative values are summed apart so that negative bars stack down from
        	// zero and positive bars stack up; zero values go to the negative sum, where they
        	// change nothing.
        	if(dataPointValue > 0)
        		positivePreSum += dataPointValue;
        	else
        		negativePreSum += dataPointValue;
        }
		return isDataPointLessThanZero ? negativePreSum : positivePreSum;
	}
	
	/**
	 * 柱型图占一个类别的百分比
	 * @param seriesCount
	 */
	public double getBarPercent(int seriesCount) {
		// The category width in bar units is seriesCount bars, minus the overlaps between them,
		// plus the interval. For 3 series with overlap -0.25 and interval 1.0, that is
		// 3+0.5+1=4.5, so each bar is about 0.222 of a category.
		return 1.0 / ( (double)seriesCount - (double)(seriesCount - 1) * getSeriesOverlapPercent() + getCategoryIntervalPercent());		
	}
	
	/**
	 * 柱型图的开始位置
	 * @param barPercent barPercent
	 * @param categoryIndex 类别index
	 * @param barDataGlyph bar图的shape
	 */
	public double getBarStartPercent(double barPercent, int categoryIndex, BarDataWithAxisGlyph barDataGlyph) {
		// Each bar steps by barPercent*(1-overlap) after half the interval. With the numbers above
		// the step is about 0.278; bar 2 starts at 0.667 and ends at 0.889, leaving the other half
		// interval, 0.111, at the end.
		return barPercent * (1 - getSeriesOverlapPercent()) * barDataGlyph.barIndex 
				+ 0.5 * getCategoryIntervalPercent() * barPercent
				+ barDataGlyph.xAxisGlyph.getTickIndex4Value(categoryIndex);
	}
	
	/**
     * 获取某一数据点的百分比
     * @param seriesIndex 系列的index合法。
     * @param categoryIndex 合法
     * @return 某点的百分比, 一般在0~1之间。
     */
	public double getDataPointPercentValue(int seriesIndex, int categoryIndex){
		DataSeries gs = getSeries(seriesIndex);
    	return getDataPointPercentValue(gs, categoryIndex);
	}
			
    /**
     * In percentage mode the value is divided by the sum of absolute values over all series at the
     * category, e.g. 3, -1 and 6 give -1/10 = -0.1 for the second. An all-zero category returns 0
     * instead of dividing by zero.
     */
    private double getDataPointPercentValue(DataSeries gs, int categoryIndex){
    	double dataValue = gs.getDataPoint(categoryIndex).getValue();
    	
    	if(!getyAxisGlyph().isPercentage()){
    		return dataValue;
    	}
    	
    	double dataSum = 0;
    	
    	for(int iseries = 0; iseries < getSeriesSize(); iseries++) {
    		gs = getSeries(iseries);
    		double sumValue = Math.abs(gs.getDataPoint(categoryIndex).getValue());
    		dataSum += sumValue;
    	}   
    	
    	if(dataSum == 0){
            return 0;
        }
    	
    	return dataValue / dataSum;    	
    }
	
    /**
     * Doubles are compared with ==, so the percents must match exactly for two plots to be equal.
     */
    public boolean equals(Object comp) {
    	return 
    		(comp instanceof CategoryPlotGlyph)
    		&& super.equals(comp)
    		&& ((CategoryPlotGlyph)comp).isStacked() == this.isStacked
    		&& ((CategoryPlotGlyph)comp).seriesOverlapPercent == this.seriesOverlapPercent
    		&& ((CategoryPlotGlyph)comp).categoryIntervalPercent == this.categoryIntervalPercent;
    }
    
    public boolean isNeedDefaultDeep() {
    	return false;
    }

	
	public JSONObject getPlotOptionsJSON(Repository repo, boolean isMobile, ChartWebPara chartWebPara) throws JSONException {
		JSONObject plotJSON = super.getPlotOptionsJSON(repo, isMobile, chartWebPara);	
		
		//类别间的间隔
        plotJSON.put("categoryGap", getCategoryIntervalPercent() * CATEGORY_GAP + "%");		
        // A positive overlap (bars overlapping) is sent as a zero gap; a negative one is sent as
        // its absolute value.
        double tmpGap = getSeriesOverlapPercent() > 0 ? 0 : Math.abs(getSeriesOverlapPercent());
		plotJSON.put("gap", tmpGap * SERIES_GAP + "%");		
		plotJSON.put("stack", isStacked());
		plotJSON.put("stackByPercent", getyAxisGlyph().isPercentage());
		return plotJSON;
	}
	
    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        // Only the stacked flag is added here; the overlap and interval percents are not written.
        JSONObject plotJSON = super.toJSONObject(repo);
        plotJSON.put("isStacked", isStacked);
        return plotJSON;
    }
	
	
	/**
	 * 鼠标放上时的value值
	 */
	@Override
	protected String getExtraTooltipValue() {
		// Template placeholders that the tooltip fills with the category and series names.
		return "${CATEGORY}${SERIES}";
	}
}
