/*
 * Base for glyphs occupying a rectangular area: it holds a bounds shape and a visibility flag,
 * hands out the shape itself for drawing and fill outlines, and carries both into equality and
 * cloning, while JSON output gets only visibility.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

/**
 * 矩形形状.
 *  
 */

public abstract class RectangleGlyph extends GeneralGlyph {

    private static final long serialVersionUID = -3506981313101696057L;

    /**
     * Transient, so Java serialization skips it; starts as the shared empty NULL_SHAPE rather than
     * null.
     */
    protected transient RectangularShape bounds = NULL_SHAPE;

    protected boolean visible = true;// 矩形是否可见

    /**
     * Shared empty rectangle whose getBounds2D returns the instance itself.
     */
    private static RectangularShape NULL_SHAPE = new Rectangle() {
        private static final long serialVersionUID = -6980848876079559525L;

        /**
         * 返回定界框
         * 
         * @return 定界框
         */
        public Rectangle2D getBounds2D() {
            return this;
        }
    };

    /**
     * 设置矩形的边界Rectangle2D
     * 
     * @param r
     *            矩形的边界
     */
    public void setBounds(RectangularShape r) {
        // Stored by reference, so later changes to the caller's shape move this glyph.
        bounds = r;
    }

    /**
     * 获得矩形的边界Rectangle2D
     * 
     * @return 矩形的边界
     */
    public Rectangle2D getBounds() {
        // Null when bounds was set to null; otherwise the shape's bounding box, so an elliptical
        // shape reports its enclosing rectangle.
        return bounds == null ? null : bounds.getBounds2D();
    }

    /**
     * 设置是否可见
     * 
     * @param b
     *            如果为true,可见；为假时不可见
     */
    public void setVisible(boolean b) {
        visible = b;
    }

    /**
     * 是否可见
     * 
     * @return 如果为true,可见；为假时不可见
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * 是否不可见
     * 
     * @return 如果为true,不可见；为假时可见
     */
    public boolean isInvisible() {
        return !visible;
    }

    /**
     * 获取填充色和渐变色需要参照的Outline
     * 
     * @return Outline
     */
    public Shape getOutline4Fill() {
        return bounds;
    }

    /**
     * 获得矩形的形状
     * 
     * @return 矩形的边界
     */
    public Shape getShape() {
        return bounds;
    }

    /**
     * 等于
     * 
     * @param obj
     *            判等对象
     * @return 是否等于
     */
    public boolean equals(Object obj) {
		return obj instanceof RectangleGlyph
				&& super.equals(obj)
				&& ChartComparatorUtils.equals(((RectangleGlyph) obj).getBounds(),getBounds())
				&& ((RectangleGlyph) obj).isVisible() == isVisible();
    }

    /**
     * 克隆
     * 
     * @return 克隆后的图表对象
     */
    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph r = (RectangleGlyph) super.clone();
        if (bounds != null) {
            // The shape is cloned so resizing the copy leaves this glyph unchanged.
            r.bounds = (RectangularShape) bounds.clone();
        }
        return r;
    }
    
	/**
	 * To Json Object.
	 * @return json object.
	 */
	public JSONObject toJSONObject(Repository repo) throws JSONException {
		JSONObject jo = super.toJSONObject(repo);
		
		jo.put("visible", visible);
		
		return jo;
	}
    
}
