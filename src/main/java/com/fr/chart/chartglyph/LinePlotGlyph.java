/*
 * Lays out line-chart series. For each series it turns the non-null data points into screen
 * coordinates, joins them into a GeneralPath (straight or curved per series), attaches a marker
 * glyph and label to each point, and passes the collected coordinates to trend-line fitting.
 * layoutDataSeriesGlyph runs dealLine4PlotGlyph once per series, then orders the labels.
 * dealLine4AllSeries walks the points while dealLinePoint4EveryDataPoint extends the path, and the
 * two share isStartPoint to know where a new sub-path begins. Per-series conditions can override
 * the plot-wide curve and null-break settings.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.ChartWebPara;
import com.fr.chart.base.AttrCurveLine;
import com.fr.chart.base.AttrNullValueBreak;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 折线图PlotGlyph
 */
public class LinePlotGlyph extends CategoryPlotGlyph {


	private static final long serialVersionUID = -1824689734124193168L;
	/**
	 * Half the side of the square marker bounds around each point, in pixels.
	 */
	private static final double MARKERRAD = 5D;
    private boolean isCurve = false; //是否是曲线图

    //当前点是否是一条线的起点
    private boolean isStartPoint = true;

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve(DataSeries ds) {
        // A series-level AttrCurveLine condition wins; the plot-wide isCurve field is only the
        // fallback.
        DataSeriesCondition att = conditionCollection.getDataSeriesCondition(AttrCurveLine.class, ds);
        if (att != null) {
            return ((AttrCurveLine) att).isCurve();
        } else {
            return isCurve;
        }
    }

    public boolean isNullValueBreak(DataSeries ds) {
        // Same override rule for AttrNullValueBreak, falling back to the plot-wide setting.
        DataSeriesCondition att = conditionCollection.getDataSeriesCondition(AttrNullValueBreak.class, ds);
        if (att != null) {
            return ((AttrNullValueBreak) att).isNullValueBreak();
        } else {
            return isNullValueBreak();
        }
    }

	/**
     *	根据规则展开条目在plotbounds中布置图形 
     */
	@Override
	public void layoutDataSeriesGlyph(int position) {
        for (int i = 0; i < getSeriesSize(); i++) {
            dealLine4PlotGlyph(getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), position);
        }
        // 数据表中的顺序
        dealLabelBoundsInOrder();
	}
	
	/**
	 * 画线
	 * @param ds 数据系列
	 * @param bg bg
	 * @param ag ag
	 * @param ag_y ag_y
	 * @param position：标签显示的位置
	 */
	public void dealLine4PlotGlyph(DataSeries ds,CategoryPlotGlyph bg,AxisGlyph ag,AxisGlyph ag_y,int position){
		// gp receives the drawn line; gp_curve collects the raw points of the current curved
		// segment before they are turned into curves.
		GeneralPath gp = new GeneralPath(GeneralPath.WIND_NON_ZERO);//一条线对应一个实例
		GeneralPath gp_curve = new GeneralPath(GeneralPath.WIND_NON_ZERO);
		dealLine4AllSeries(ds, bg, ag, ag_y, gp, gp_curve,position);
        // In curve mode the last segment is still held in gp_curve when dealCurveLinePath receives
        // both paths.
        if (isCurve(ds)) {
			dealCurveLinePath(gp, gp_curve, ds);
		}else{
			dealCommonLinePath(gp,ds);
		}		
	}

    private void dealLine4AllSeries(DataSeries ds, CategoryPlotGlyph bg, AxisGlyph ag, AxisGlyph ag_y, GeneralPath gp,
                                    GeneralPath gp_curve, int position) {
        //预先存储点坐标，用于趋势线拟合
        int dci = calculateLineDataCount(ds);
        // Sized by the number of non-null points, the most that can be stored. li advances only
        // for stored points, so it never exceeds this length.
        double[] daX = new double[dci];
        double[] daY = new double[dci];
        int li = 0;// li计数，对daX,daY赋值
        isStartPoint = true;//当前点是否是一个线条的第一个点
        for (int k = 0; k < ds.getDataPointCount(); k++) {//循环此系列的所有条目
            DataPoint dp = ds.getDataPoint(k);//取出个数据点
            // A null value adds no point. Without null break, the next point joins the previous
            // one across the gap; with it, the next point starts a new sub-path.
            if (dp.isValueIsNull()) {// 是否是空值
                // 是否是空值打断
                if (isNullValueBreak(ds)) {
                    isStartPoint = true;
                }
                continue;
            }
            double percentValue = bg.getDataPointPercentValue(ds.getSeriesIndex(), k);
            // The +0.5 puts the point in the middle of category k's tick slot; slot 2 maps to axis
            // position 2.5.
            float point_x = (float) ag.getPoint2D(ag.getTickIndex4Value(k) + 0.5).getX();
            //不在范围内则跳过
            if (isDataPointXNotInPlotBounds(point_x)) {
                continue;
            }
            float point_y = calculatePoint_y(ds, bg, ag_y, percentValue, k);
            // x and y of the same point share index li - 1.
            daX[li++] = point_x;
            daY[li - 1] = point_y;
            dealLinePoint4EveryDataPoint(gp, gp_curve, point_x, point_y, isCurve(ds));
            initMarkerGlyph(dp, point_x, point_y);//存储MarkerGlyph，用于画点
            dealDataPointLabel(dp, position);//对于每个点，添加标签
        }
        trendLineFitting(daX, daY, ds);
    }

    private void dealLinePoint4EveryDataPoint(GeneralPath gp, GeneralPath gp_curve, float point_x, float point_y, boolean isCurve) {
        if (isCurve) {
            // Starting a new segment first hands the previous segment's points in gp_curve to
            // ChartUtils.curveTo with gp, then resets gp_curve so it holds only the new segment.
            if (isStartPoint) {
                ChartUtils.curveTo(gp, gp_curve);
                gp_curve.reset();
                gp_curve.moveTo(point_x, point_y);
                gp.moveTo(point_x, point_y);
                isStartPoint = false;
            } else {
                gp_curve.lineTo(point_x, point_y);
            }
        } else {
            // In straight mode, moveTo opens a new sub-path so a break stays open, and lineTo
            // extends the current one.
            if (isStartPoint) {
                gp.moveTo(point_x, point_y);
                isStartPoint = false;
            } else {
                gp.lineTo(point_x, point_y);
            }
        }
    }

    private int calculateLineDataCount(DataSeries ds) {
        int dci = 0;
        for (int i = 0; i < ds.getDataPointCount(); i++) {
            if (!ds.getDataPoint(i).isValueIsNull()) {
                dci++;
            }
        }
        return dci;
    }

    private float calculatePoint_y(DataSeries ds, CategoryPlotGlyph bg, AxisGlyph ag_y, double percentValue, int k) {
        // The point's y within the y axis is shifted by the top of the axis bounds into plot
        // coordinates; an axis top of 30 and a local y of 120 give 150.
        return (float)ag_y.getBounds().getY() + (float) ag_y.getPoint2D(percentValue).getY();
    }

    @Override
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D pixSize, Rectangle2D pointBounds, int position) {
        return getDataPointLabelBoundsWithPosition4Line(pixSize, pointBounds, position);
    }

    private void initMarkerGlyph(DataPoint dp, float point_x, float point_y) {
        MarkerGlyph md = new MarkerGlyph();
        // AttrMarker条件属性的覆盖
        md.dealCondition4Line(getConditionCollection(), dp, createColors4Series());
        // 创建此标记后也方便legend画一个点
        md.getMarker().setPlotBackground((getBackground() != null ? getBackground() : getWholeChartBackground()));
        // A 10 by 10 square centred on the point: point (100, 40) gives (95, 35, 10, 10).
        Rectangle2D r = new Rectangle2D.Double(point_x - MARKERRAD, point_y - MARKERRAD,
                2 * MARKERRAD, 2 * MARKERRAD);//存储MarkerGlyph
        md.setShape(r);//以数据点为中心
        dp.setDrawImpl(md);//DataPoint的Shape用于画点
    }

	/**
	 * 判等
	 */
	@Override
	public boolean equals(Object obj) {
        // Adds the plot-wide curve flag on top of the superclass equality.
        return obj instanceof LinePlotGlyph && super.equals(obj) && ((LinePlotGlyph) obj).isCurve == this.isCurve;
	}
	
	/**
	 * 克隆
	 */
	public Object clone() 
		throws CloneNotSupportedException{
		return super.clone();
	}

    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);

        // The plot-wide flag is exported, not the per-series condition values.
        jo.put("isCurve", isCurve);

        return jo;
    }

    /**
     * 导出图表options js
     */
    public JSONObject getPlotOptionsJSON(Repository repo, boolean isStripNull, ChartWebPara para) throws JSONException {
        JSONObject jo = super.getPlotOptionsJSON(repo, isStripNull, para);

        // The same flag appears under "curve" in the plot options, and under "isCurve" in
        // toJSONObject.
        jo.put("curve", isCurve);

        return jo;
    }

    /**
     * 返回plotGlyph类型
     * @return LinePlotGlyph
     */
    public String getPlotGlyphType() {
        return "LinePlotGlyph";
    }

    public String getChartType() {
        return "Line";
    }

    public String getVanChartType() {
        return "line";
    }
}
