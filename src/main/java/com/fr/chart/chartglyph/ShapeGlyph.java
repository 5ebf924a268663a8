package com.fr.chart.chartglyph;

import com.fr.data.condition.Result;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.RectangularShape;

/**
 * A general glyph over any shape: the fill of a bar, a pie slice, an area or a map region.
 */
public class ShapeGlyph extends GeneralGlyph {

    private static final long serialVersionUID = -8818811127838000418L;

    private Shape shape;

    public ShapeGlyph() {
    }

    public ShapeGlyph(Shape shape) {
        this.shape = shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    /**
     * Takes colour, alpha, background and border from the conditions that apply to the result.
     *
     * @param collection 条件集合
     * @param result     数据点或系列
     * @param colors     系列的默认配色
     */
    public void dealCondition(ConditionCollection collection, Result result, Color[] colors) {
        // Without a collection, the glyph's style stays as it is.
        if (collection != null) {
            collection.changeStyleConditionWithInfo(this, result, colors);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Shapes are compared by their own equals. GeneralPath keeps the identity check from
        // Object, so two glyphs with separate but identical paths compare unequal, while
        // rectangles compare by their coordinates.
        return obj instanceof ShapeGlyph && super.equals(obj)
                && ComparatorUtils.equals(((ShapeGlyph) obj).shape, shape);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ShapeGlyph cloned = (ShapeGlyph) super.clone();
        // Only paths and rectangular shapes are copied. Any other shape type stays the same
        // instance in the clone and the original, so changing it affects both.
        if (shape instanceof GeneralPath) {
            cloned.shape = (Shape) ((GeneralPath) shape).clone();
        } else if (shape instanceof RectangularShape) {
            cloned.shape = (Shape) ((RectangularShape) shape).clone();
        }
        return cloned;
    }
}
