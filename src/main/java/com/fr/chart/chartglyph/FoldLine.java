/*
 * Draws a connecting line along a stored GeneralPath, painted with a LineStyleInfo. The path
 * serves as both the drawn line and the glyph's shape. Equality compares the path and the style,
 * and export writes each one when it is not null.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartComparatorUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

/**
 * 连接线
 */
public class FoldLine extends SpecialGlyph {
    private static final long serialVersionUID = -1373367876731556523L;
    
    /**
     * Held by reference: the setter stores the given path as is, so later changes to it show up
     * when the line is drawn.
     */
    private GeneralPath generalPath;
	
	/**
     * 样式
     */
    private LineStyleInfo lineStyleInfo = new LineStyleInfo();

	public FoldLine() {
		super();
	}

	public FoldLine(GeneralPath gp) {
		super();
		this.setGeneralPath(gp);
	}

	
    /**
     * 画模块
     * @param g 图形
     */
	public void draw(Graphics g, int plotStyle){
		// plotStyle is not used; all painting goes to the style object.
		lineStyleInfo.paint(g, this.getGeneralPath());
	}
	
	/**
	 * 获取模块区域形状
	 * @return 模块区域形状
	 */
	public Shape getShape(){
		return this.getGeneralPath();
	}
	
	/**
     * 设置Shape
     **/
    public void setGeneralPath(GeneralPath gp){
    	this.generalPath = gp;
    }
    
    /**
	 * 获得连接线的形状
	 * @return  General Path
	 */
	public GeneralPath getGeneralPath() {
		return generalPath;
	}

	/**
     * 设置样式
     **/
    public void setLineStyleInfo(LineStyleInfo lineStyleInfo){
        this.lineStyleInfo = lineStyleInfo;
    }
    
    /**
     * 获得样式
     **/
    public LineStyleInfo getLineStyleInfo(){
        return lineStyleInfo;
    }
    
    /**
      * 判断两个对象是否相等
      *@param   o 另一个对象
      *@return 两个对象是否相等
      */
    public boolean equals(Object o){
        if (!(o instanceof FoldLine)) {
            return false;
        }
    	
    	FoldLine fl = (FoldLine)o;
    	
        // Paths are compared with the chart comparator, not with GeneralPath equality.
        if (!ChartComparatorUtils.equals(this.getGeneralPath(), fl.getGeneralPath())) {
        	return false;
        }
        
        if (!ComparatorUtils.equals(fl.lineStyleInfo, this.lineStyleInfo)) {
            return false;
        }
    	
        return true;
    }

	/**
	 * 导出配置
	 * @return 配置
	 * @throws JSONException 
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = super.toJSONObject(repo); 

		if (generalPath != null) {
			// The path object itself is written, while the style is written as its own JSON.
			jo.put("generalPath", generalPath);
		}

		if (lineStyleInfo != null) {
			jo.put("lineStyleInfo", lineStyleInfo.toJSONObject(repo));
		}
		
		return jo;
	}
    
}
