/*
 * One slice in a multi-level pie, linked into a tree: each point keeps its parent, its ordered
 * children, a 0-based level index and the plot glyph it belongs to. VanChartMultiPiePlot builds
 * the tree and attaches children through addDataPoint, which also sets the parent link. Drawing,
 * label drawing and JSON export walk the subtree depth-first from a top-level point, skipping a
 * point's own slice when its value is flagged null but still visiting its children. Condition and
 * hyperlink lookups report the level as 1-based.
 */
package com.fr.plugin.chart.multilayer;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.chart.ChartWebPara;
import com.fr.chart.base.ChartConstants;
import com.fr.data.condition.CommonCondition;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.chart.pie.VanChartPieDataPoint;
import com.fr.plugin.chart.type.ConditionKeyType;
import com.fr.stable.ParameterProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class VanChartMultiPieDataPoint extends VanChartPieDataPoint {

    /**
     * toOldResult compares a condition's column name against these two texts to decide whether it
     * asks for the level order or the level name.
     */
    public static final String LEVEL_NAME = Inter.getLocText("Fine-Engine_Chart_Level_Name");
    public static final String LEVEL_ORDER = Inter.getLocText("Fine-Engine_Chart_Level_Order");
    /**
     * 该数值点在第几层
     */
    private int levelIndex;
    
    private List<VanChartMultiPieDataPoint> childDataPointList = new ArrayList<VanChartMultiPieDataPoint>();
    
    /**
     * The plot glyph shared by every point built from the same chart data; the plot sets it on
     * each point it creates.
     */
    private VanChartMultiPiePlotGlyph root = null;

	private VanChartMultiPieDataPoint parent = null;

    public VanChartMultiPieDataPoint getParent() {
		return parent;
	}

	public void setParent(VanChartMultiPieDataPoint parent) {
		this.parent = parent;
	}

	public int getLevelIndex() {
        return levelIndex;
    }

    public void setLevelIndex(int levelIndex) {
        this.levelIndex = levelIndex;
    }

    public List<VanChartMultiPieDataPoint> getChildDataPointList() {
        return childDataPointList;
    }

    public void setChildDataPointList(List<VanChartMultiPieDataPoint> childDataPointList) {
        this.childDataPointList = childDataPointList;
    }

    /**
     * Appends at the end, so children keep the order in which they were added.
     */
    public void addDataPoint(VanChartMultiPieDataPoint dataPoint) {
    	childDataPointList.add(dataPoint);
    	dataPoint.setParent(this);
    }

    /**
     * Inserts before the first child with a strictly smaller magnitude (bigInFront) or a strictly
     * larger one, otherwise appends. For example, children [30, 10] with bigInFront and a new
     * value -20: 20 > 30 fails, 20 > 10 holds, so the list becomes [30, -20, 10]. Ties go after
     * existing equal values, and an empty list simply gets the point appended.
     */
    public void addDataPointInOder(VanChartMultiPieDataPoint dataPoint, boolean bigInFront) {
    	dataPoint.setParent(this);
    	for(int i = 0; i < childDataPointList.size(); i++) {
    		if(bigInFront) {
    			if(Math.abs(dataPoint.getValue()) > Math.abs(childDataPointList.get(i).getValue())) {
    				childDataPointList.add(i, dataPoint);
    				return;
    			}
    		} else {
    			if(Math.abs(dataPoint.getValue()) < Math.abs(childDataPointList.get(i).getValue())) {
    				childDataPointList.add(i, dataPoint);
    				return;
    			}
    		}
    	}
    	childDataPointList.add(dataPoint);
    }

	/**
	 * A null list also counts as a leaf, because the plot's pruning can replace the list with
	 * null.
	 */
	public boolean isLeafPoint () {
		return childDataPointList == null || childDataPointList.size() <= 0;
	}
    
    public VanChartMultiPiePlotGlyph getRoot() {
        return root;
    }

    public void setRoot(VanChartMultiPiePlotGlyph root) {
        this.root = root;
    }

	/**
	 * Level order is reported 1-based; any type not listed returns the point itself.
	 */
	protected Object toResult(ConditionKeyType type) {
		switch (type) {
			case LEVEL_ORDER:
				return getLevelIndex() + 1;
			case LEVEL_NAME:
				return getCategoryName();
			case VALUE:
				return getValue();
			default:
				return this;
		}
	}
    
    @Override
	public Object toOldResult(CommonCondition condition) {
        String columnName = condition.getColumnName();
        if (ComparatorUtils.equals(columnName, LEVEL_ORDER)) {
            return getLevelIndex() + 1;
        } else if (ComparatorUtils.equals(columnName, LEVEL_NAME)) {
            return getCategoryName();
        } else if (ComparatorUtils.equals(columnName, ChartConstants.VALUE)) {
            return getValue();
        }

        return this;
    }

    /**
     * 是否是根结点
     */
	public boolean isRootPoint() {
        return parent == null;
    }

	/**
	 * A null-valued point draws no slice of its own, but its children are drawn anyway, so a gap
	 * in one ring does not hide the rings beyond it.
	 */
	public void draw(Graphics g, int seriesIndex) {
		if(!isValueIsNull()) {
			super.draw(g, seriesIndex);
		}
		drawAllChildPoint(g, seriesIndex);
	}

	private void drawAllChildPoint(Graphics g, int seriesIndex) {
		if(!isLeafPoint()) {
			for(int i = 0; i < getChildDataPointList().size(); i++) {
				getChildDataPointList().get(i).draw(g, seriesIndex);
			}
		}
	}


	public void drawLabel(Graphics g, int seriesIndex) {
		if(!isValueIsNull()) {
			super.drawLabel(g, seriesIndex);
		}
		drawAllChildPointLabel(g, seriesIndex);
	}

	private void drawAllChildPointLabel(Graphics g, int seriesIndex) {
		if(!isLeafPoint()) {
			for(int i = 0; i < getChildDataPointList().size(); i++) {
				getChildDataPointList().get(i).drawLabel(g, seriesIndex);
			}
		}
	}

	/**
	 * Points that have children always report false, so only leaf points can place their labels
	 * outside.
	 */
	@Override
	public boolean isOutside() {
		return super.isOutside() && isLeafPoint();
	}

	@Override
	public JSONObject toJSONObject(Repository repository, ChartWebPara para) throws JSONException {
		JSONObject jo = super.toJSONObject(repository, para);
		JSONArray children = JSONArray.create();
		if (!isLeafPoint()) {
			for (int i = 0; i < childDataPointList.size(); i++) {
				children.put(childDataPointList.get(i).toJSONObject(repository, para));
			}
			jo.put("children", children);
		}
		return jo;
	}

	@Override
	protected void addXYJSON(JSONObject jo) throws JSONException {
		jo.put("name", getCategoryName());
		jo.put("value", getOriginStringValue4JSON());
		jo.put("level", getLevelIndex() + 1);
	}

	@Override
	public NameSpace getParas4Hyperlink() {
		return ParameterMapNameSpace.create(new ParameterProvider[]{
				new Parameter("NAME", getCategoryName()),
				new Parameter("SERIES", getSeriesName()),
				new Parameter("VALUE", new Double(getValue())),
				new Parameter("LEVEL", Integer.valueOf(getLevelIndex() + 1)),
		});
	}
}
