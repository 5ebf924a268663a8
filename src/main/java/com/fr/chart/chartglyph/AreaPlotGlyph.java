/*
 * Builds and draws 2D area charts on a category plot, with straight or curved edges. For each
 * series, layout builds three GeneralPaths: a top line wrapped in a FoldLine, a fill outline
 * wrapped in a ShapeGlyph, and a scratch path used only when curving. Points run left to right for
 * the top edge, then the stacked base values run right to left to close the fill; null points and
 * points outside the plot are skipped in both passes. Styles, markers and labels are attached per
 * series and per point, and getDrawSequence decides the paint order.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrCurveLine;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 面积图
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {

	public static final String XML_TAG = "AreaPlotGlyph";
	private static final long serialVersionUID = -8812027062679027417L;
	/**
	 * Half the side of the square marker shape, so markers are 10 by 10 pixels.
	 */
	private static final double MARKERRAD = 5;
	/**
	 * 是否在连线时画曲线
	 */
	private boolean isCurve = false;

	public AreaPlotGlyph() {
	}

	/**
	 * 设定是否画曲线.
	 * @param isCurve 若画曲线, 为true, 否则为false
	 */
	public void setCurve(boolean isCurve) {
		this.isCurve = isCurve;
	}

	/**
	 * 此sery是否画曲线.
	 * @return 是否画曲线.
	 */
	public boolean isCurve (DataSeries ds) {
        // A per-series AttrCurveLine condition takes precedence over the plot-wide flag.
        AttrCurveLine infoCurve = (AttrCurveLine)conditionCollection.getDataSeriesCondition(AttrCurveLine.class, ds);
        if (infoCurve != null) {
            return infoCurve.isCurve();
        }
        else {
            return this.isCurve;
        }
	}
	
	/**
	 * 画series
	 * @param g 画笔
	 * @param fontOverturn 是否为转化字体的图
	 */
	public void drawShape4Series(Graphics g, int fontOverturn) {
		// Series are painted in the order from getDrawSequence; later entries paint over earlier
		// ones.
		int[] drawSequence = getDrawSequence();
		
		for (int i = 0, count = getSeriesSize(); i < count; i++) {
			getSeries(drawSequence[i]).draw(g, fontOverturn);
		}
	}

	/**
	 * 布局DataSeries
	 */
	public void layoutDataSeriesGlyph(int fontLimitHeight) {
		for (int i = 0; i < getSeriesSize(); i++) {
			DataSeries4Area areaSeries = (DataSeries4Area)getSeries(i);
			// Each series is laid out against its own value axis from getSeriesAxisGlyph, and it
			// must be a DataSeries4Area or the cast fails.
			dealAreaShape4PlotGlyph(areaSeries, this, getxAxisGlyph(), getSeriesAxisGlyph(i), fontLimitHeight);
		}
		
		dealLabelBoundsInOrder();
	}
	
	/**
	 * 对数据点进行布局
	 * @param areaSeries 区域型数据列
	 * @param categoryGlyph 区域型绘图容器
	 * @param xAxisGlyph x轴轴线
	 * @param valueAxisGlyph 值轴轴线
	 * @param fontLimitHeight 数据标签的最小字体高度
	 */
	public void dealAreaShape4PlotGlyph(DataSeries4Area areaSeries, CategoryPlotGlyph categoryGlyph, 
			AxisGlyph xAxisGlyph, AxisGlyph valueAxisGlyph, int fontLimitHeight) {
		
		if (areaSeries == null){
			return ;
		}

		GeneralPath topFoldLine = new GeneralPath(GeneralPath.WIND_NON_ZERO); //面积图最上面的折线
		LineStyleInfo lineStyle = new LineStyleInfo();
		// The line style object is shared: fillLineStyleInfo gives it glow and shadow now, and
		// dealLineStyle sets its colour later, once the conditions have set the fill colour.
		fillLineStyleInfo(areaSeries, topFoldLine, lineStyle);
		
		GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		GeneralPath topStickLine = new GeneralPath(GeneralPath.WIND_NON_ZERO); //底端线
		ShapeGlyph shapeGlyph = new ShapeGlyph(path);
		areaSeries.setDrawImpl(shapeGlyph);
		//根据条件设置shapeGlyph的属性
		shapeGlyph.dealCondition(getConditionCollection(), areaSeries, createColors4Series());
		
		// Opacity defaults to 0.5 only when no AttrAlpha applies to this series.
		if (!isExistAttrByResult(areaSeries, AttrAlpha.class)) {
			//如果用户没有设置透明度 
			shapeGlyph.setAlpha(0.5f);
		}
		
		dealLineStyle(shapeGlyph, lineStyle);//线的颜色取填充色
		// The fill path is passed as the last path argument. Inside dealPath4DataSeriese the
		// parameter named topStickLine is therefore this method's path, and the one named path is
		// this method's topStickLine.
		dealPath4DataSeriese(areaSeries, categoryGlyph, xAxisGlyph, valueAxisGlyph, topFoldLine, topStickLine, path, fontLimitHeight);
		
		addChartStyle4DataSeries(plotStyle, areaSeries, shapeGlyph, path);
	}
	
	private void addChartStyle4DataSeries(int plotStyle, DataSeries4Area areaSeries, ShapeGlyph shapeGlyph, GeneralPath path) {
		// Only a solid colour fill picks a chart style; any other background keeps the series'
		// current style.
		if (shapeGlyph.getBackground() instanceof ColorBackground) {
			Color ruler = ((ColorBackground) shapeGlyph.getBackground()).getColor();
			ChartStyle chartStyle = null;
			// The reversal flag is read from the y axis.
			boolean isXReverse = getyAxisGlyph().hasAxisReversed();

			// Styles 1, 2, 4 and 5 each recolour the top line with the fill colour; style 1 uses
			// line style 0 and the others use 5. Any other value sets no chart style.
			if (plotStyle == 1) {
				LineStyleInfo lineStyleInfo = new LineStyleInfo();
				lineStyleInfo.setAttrLineColor(new AttrColor(ruler));
				lineStyleInfo.setAttrLineStyle(new AttrLineStyle(0));
				areaSeries.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
				chartStyle = new AreaPlane3DStyle(ruler, true, path, isXReverse);
			} else if (plotStyle == 2) {
				LineStyleInfo lineStyleInfo = new LineStyleInfo();
				lineStyleInfo.setAttrLineColor(new AttrColor(ruler));
				lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
				areaSeries.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
				chartStyle = new AreaHighLightChartStyle(ruler, true, path, isXReverse);
			} else if (plotStyle == 4) {
				LineStyleInfo lineStyleInfo = new LineStyleInfo();
				lineStyleInfo.setAttrLineColor(new AttrColor(ruler));
				lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
				areaSeries.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
				chartStyle = new AreaTopDownShadeStyle(ruler, true, path, isXReverse);
			} else if (plotStyle == 5) {
				LineStyleInfo lineStyleInfo = new LineStyleInfo();
				lineStyleInfo.setAttrLineColor(new AttrColor(ruler));
				lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
				areaSeries.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
				// Unlike the other styles, the transparent style takes no reversal flag.
				chartStyle = new AreaTransparentChartStyle(ruler, true, path);
			}
			if(chartStyle != null){
				areaSeries.setDataSeriesStyle(chartStyle);
			}
		}
	}

	private void fillLineStyleInfo(DataSeries4Area areaSeries, GeneralPath topFoldLine, LineStyleInfo lineStyle) {
		// The top line is registered on the series before any points exist; points are appended to
		// the same GeneralPath later.
		FoldLine foldLine = new FoldLine(topFoldLine); //面积图最上面的折线
		areaSeries.setTopFoldLine(foldLine);
		foldLine.setLineStyleInfo(lineStyle);
		// Gives the top line a gray outer glow (alpha 0.4, size 10) and a gray shadow (alpha 0.2,
		// size 4).
		OuterLight outerLight = new OuterLight();
		outerLight.setOuterAlpha(0.4f);
		outerLight.setOutSize(10);
		outerLight.setOuterColor(Color.gray);
		lineStyle.setOuterLight(outerLight);
		Shadow shadow = new Shadow();
		shadow.setShadowAlpha(0.2f);
		shadow.setShadowColor(Color.gray);
		shadow.setShadowSize(4);
		lineStyle.setShadow(shadow);
	}

	private void dealLineStyle(ShapeGlyph shapeGlyph, LineStyleInfo lineStyle) {
		// Blue is used when the fill is not a plain colour.
		Color fillColor = Color.blue;
		Background background = shapeGlyph.getBackground();
		if(background instanceof ColorBackground){
			fillColor = ((ColorBackground)background).getColor();
		}
		lineStyle.setAttrLineColor(new AttrColor(fillColor));
		lineStyle.setAttrLineStyle(new AttrLineStyle(5));
	}

	private void dealPath4DataSeriese(DataSeries areaSeries, CategoryPlotGlyph categoryGlyph, 
			AxisGlyph xAxisGlyph, AxisGlyph valueAxisGlyph, GeneralPath topFoldLine, 
			GeneralPath path, GeneralPath topStickLine, int fontLimitHeight) {
		// By what they hold, topFoldLine is the top line, path is the caller's scratch path, and
		// topStickLine is the ShapeGlyph fill.
		boolean isCurve = isCurve(areaSeries); //是否画曲线
		
		float x = 0;
		float y = 0;
		double preY = 0;

		// 记录各个节点对应y值的数组
		double[] preValues = new double[areaSeries.getDataPointCount()];
		//面积图其实是从0开始填充的
		float preTopY = (float) valueAxisGlyph.getPoint2D(valueAxisGlyph.getCrossValueInPlot()).getY();
		
		for (int i = 0; i < areaSeries.getDataPointCount(); i++) {
			DataPoint dataPoint = areaSeries.getDataPoint(i);
			// A null point adds no vertex, so the edges join its neighbours directly.
			if (dataPoint.isValueIsNull()) {
				continue;
			}
			
			double value = categoryGlyph.getDataPointPercentValue(areaSeries.getSeriesIndex(), i);

			x = (float) xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX();
			if (isDataPointXNotInPlotBounds(x)) {
				//如果x不在图像绘制范围内，不绘制
				continue;
			}
			
			// Example: if getPreSum4Area returns 4 and the value is 3, the top edge sits at the
			// axis position of 7 and the base at 4, both shifted by the y of the axis bounds.
			preY = categoryGlyph.getPreSum4Area(areaSeries.getSeriesIndex(), i);
			y = (float)(valueAxisGlyph.getBounds().getY() + (float) valueAxisGlyph.getPoint2D(preY + value).getY());
			preValues[i] = valueAxisGlyph.getBounds().getY() + (float) valueAxisGlyph.getPoint2D(preY).getY();
			
			// By argument order this call gets the scratch path, the top line and the fill. Curve
			// mode collects points in the scratch path, while straight mode extends the top line
			// and the fill.
			movePathWithEveryDataPoint(path, topFoldLine, topStickLine, i, x, y, isCurve);
			// A 6-pixel circle around the point is stored as the point's shape.
			dataPoint.setShape(new Arc2D.Double(x - 3, y - 3, 6, 6, 0, 360, Arc2D.PIE));

			//新的markerGlyph
			initMarkerGlyph(dataPoint, x, y);
			dealDataPointLabel(dataPoint, fontLimitHeight);
		}
		
		//如果是曲线连线，则path的最终值
		completionCurve(path, topFoldLine, topStickLine, isCurve);

		areaAndCurvePathMove(areaSeries, path, topStickLine, xAxisGlyph, preValues, preTopY, isCurve);
	}

	/** 生成DataSeriesGlyph*/
	private void initMarkerGlyph(DataPoint dataPoint, float x, float y) {
		// Makes sure the default condition has a marker type before the marker reads the
		// conditions.
		checkComMarker();
		MarkerGlyph markGlyph = new MarkerGlyph();
		markGlyph.dealCondition4Area(getConditionCollection(), dataPoint, createColors4Series());
		markGlyph.setShape(new Rectangle2D.Double(x - MARKERRAD, y - MARKERRAD, 2 * MARKERRAD, 2 * MARKERRAD));
		// Falls back to the whole chart's background when the plot has none.
		markGlyph.getMarker().setPlotBackground(getBackground() != null ? getBackground() : getWholeChartBackground());
		dataPoint.setDrawImpl(markGlyph);
	}

	private void checkComMarker() {
        ConditionAttr defaultCondition = getConditionCollection().getDefaultAttr();
        if(defaultCondition.getExisted(AttrMarkerType.class) == null){  //若marker为空则加为NullMarker
        	defaultCondition.addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
	}
	
	private void movePathWithXAxisGlyph(DataSeries areaSeries, AxisGlyph xAxisGlyph, 
			GeneralPath topFoldLine, GeneralPath path, int i, float y) {
		// Draws flat runs at height y around category i: from i-1 to i, and on to i+1 when the
		// series has more than one point. At i = 0 the top line starts at index -1.
		if (i == 0) {
			topFoldLine.moveTo((float) xAxisGlyph.getPoint2D(i - 1).getX(), y);
		}
		
		if (i > 0) {
			topFoldLine.lineTo((float) xAxisGlyph.getPoint2D(i - 1).getX(), y);
			path.lineTo((float) xAxisGlyph.getPoint2D(i - 1).getX(), y);
		}
		topFoldLine.lineTo((float) xAxisGlyph.getPoint2D(i).getX(), y);
		path.lineTo((float) xAxisGlyph.getPoint2D(i).getX(), y);
		
		if (i < areaSeries.getDataPointCount() && areaSeries.getDataPointCount() > 1) {
			path.lineTo((float) xAxisGlyph.getPoint2D(i + 1).getX(), y);
			topFoldLine.lineTo((float) xAxisGlyph.getPoint2D(i + 1).getX(), y);
		}
	}

	/** 曲线时点加到第一条路径上, 否则加到后两条路径上 */
	private void movePathWithEveryDataPoint(GeneralPath topFoldLine, GeneralPath path, GeneralPath topStickLine, 
			int i, float x, float y, boolean isCurve) {
		// The first drawn point starts with moveTo, even when index 0 was skipped and the path is
		// still empty.
		if (isCurve) {
			if (i == 0 || topFoldLine.getCurrentPoint() == null) {
				topFoldLine.moveTo(x, y);
			} else {
				topFoldLine.lineTo(x, y);
			}
		} else {
			if (i == 0 || path.getCurrentPoint() == null) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			if (i == 0 || topStickLine.getCurrentPoint() == null) {
				topStickLine.moveTo(x, y);
			} else {
				topStickLine.lineTo(x, y);
			}
		}
	}
	
	/** 如果是曲线连线，则path的最终值*/
	private void completionCurve(GeneralPath topFoldLine, GeneralPath path, GeneralPath topStickLine, boolean isCurve) {
		if (isCurve) {
			ChartUtils.curveTo(path, topFoldLine);
			ChartUtils.curveTo(topStickLine, topFoldLine);
			topFoldLine.reset();		
		}
	}

	private void areaAndCurvePathMove(DataSeries areaSeries, GeneralPath path, GeneralPath topStickLine, 
			AxisGlyph xAxisGlyph, double[] preValues, float preTopY, boolean isCurve) {
		pathMoveWithStacked(areaSeries, path, topStickLine, xAxisGlyph, preValues, isCurve);
	}
	
	 /** area最终的move */
	private void pathMoveWithStacked(DataSeries areaSeries, GeneralPath path, GeneralPath topStickLine, 
			AxisGlyph xAxisGlyph, double[] preValues, boolean isCurve) {
		// Curve mode gathers the base points right to left into the scratch path, passes them with
		// the fill to ChartUtils.curveTo, and then clears the scratch path. Straight mode appends
		// the base points to the fill directly, closing its outline back toward the first point.
		if (isCurve) {
			for (int i = (preValues.length - 1); i >= 0; i--) {
				//跳过空值的点
				if (areaSeries.getDataPoint(i).isValueIsNull()) {
					continue;
				}
				float x = (float) xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX();
				if (isDataPointXNotInPlotBounds(x)) {
					continue;
				}
				if (i == preValues.length - 1 || path.getCurrentPoint() == null) {
					path.moveTo(x, (float) preValues[i]);
				} else {
					path.lineTo(x, (float) preValues[i]);
				}
			}
			ChartUtils.curveTo(topStickLine, path);
			path.reset();
		} else {
			for (int i = (preValues.length - 1); i >= 0; i--) {
				//跳过空值的点
				if (areaSeries.getDataPoint(i).isValueIsNull()) {
					continue;
				}
				float x = (float) xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i)).getX();
				if (isDataPointXNotInPlotBounds(x)) {
					continue;
				}
				topStickLine.lineTo(x, (float) preValues[i]);
			}
		}
	}
	
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D d, Rectangle2D bounds, int position) {
    	return getDataPointLabelBoundsWithPosition4Line(d, bounds, position);
	}

	public int[] getDrawSequence() {
		// Stacked plots use reverse index order; for example, 3 series give [2, 1, 0].
		if (isStacked()) {
			int[] result = new int[getSeriesSize()];
			
			for (int i = 0; i < getSeriesSize(); i++) {
				result[i] = getSeriesSize() - i - 1;
			}

			return result;
		}

		// Otherwise series are ordered by their largest absolute non-null value, largest first, so
		// larger areas are painted before smaller ones. Example: maxima 4, 9, 1 give [1, 0, 2]. A
		// series with no non-null value keeps -1 and goes last, and Arrays.sort on objects is
		// stable, so ties keep index order.
		Integer[] result = new Integer[getSeriesSize()];
		final double[] maxValues = new double[getSeriesSize()];
		
		for (int i = 0; i < getSeriesSize(); i++) {
			result[i] = new Integer(i);
			maxValues[i] = -1;
			DataSeries s = getSeries(i);
			
			for (int j = 0; j < s.getDataPointCount(); j++) {
				if (!s.getDataPoint(j).isValueIsNull()) {
					if (Math.abs(s.getDataPoint(j).getValue()) > maxValues[i]) {
						maxValues[i] = Math.abs(s.getDataPoint(j).getValue());
					}
				}
			}
		}
		
		Arrays.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				Integer it1 = (Integer)o1;
				Integer it2 = (Integer)o2;
				return maxValues[it1.intValue()] > maxValues[it2.intValue()] ? -1 :
					maxValues[it1.intValue()] < maxValues[it2.intValue()] ? 1 : 0;
			}
		});
		
		int[] ret = new int[result.length];
		
		for (int i = 0; i < result.length; i++) {
			ret[i] = result[i].intValue();
		}

		return ret;
	}

	public boolean equals(Object obj) {
		// Equality adds only isCurve to the parent's check.
		return obj instanceof AreaPlotGlyph && super.equals(obj) && ((AreaPlotGlyph)obj).isCurve == isCurve;
	}
	
	public Object clone()  throws CloneNotSupportedException {
		return (AreaPlotGlyph)super.clone();
	}
	
	public JSONObject toJSONObject(Repository data) throws JSONException {
		JSONObject jo = super.toJSONObject(data);

		jo.put("isCurve", isCurve);

		return jo;
	}

	public String getPlotDetailType() {
		String type = "AreaPlotGlyph";

		// Example: a stacked plot on a percentage axis gives "AreaPlotGlyph-Stack-Percent".
		if (isStacked()) {
			type += "-Stack";
		}

		if (getyAxisGlyph().isPercentage()) {
			type += "-Percent";
		}

		return type;
	}

	@Override
	public String getPlotGlyphType() {
		return "AreaPlotGlyph";
	}

    @Override
    public String getChartType() {
        return "Area";
    }

	@Override
	public JSONObject getPlotOptionsJSON(Repository data, boolean isbar, ChartWebPara webPara) throws JSONException {
		JSONObject jo = super.getPlotOptionsJSON(data, isbar, webPara);
		// Adds the plot-wide curve flag under the key "curve".
		jo.put("curve", isCurve);
		return jo;
	}

	public String getVanChartType() {
		return "area";
	}
}
