/*
 * Paints a data point's marker centred in the glyph's shape bounds, using the glyph's alpha.
 * dealCondition4Line and dealCondition4Area choose the marker, its colour and the alpha from the
 * point's series conditions. The two differ only in the marker used when no condition names one.
 * MarkerFactory turns the chosen type name into a marker.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.DataSeriesCondition;
import com.fr.general.ComparatorUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The marker of a data point, centred in its shape.
 */
public class MarkerGlyph extends ShapeGlyph {

    private static final long serialVersionUID = -8563587212658301463L;
    private static final String LINE_DEFAULT_MARKER = "RoundFilledMarker";
    private static final String AREA_DEFAULT_MARKER = "NullMarker";

    /**
     * Starts as a marker that draws nothing, until a condition or setMarker supplies another.
     */
    private Marker marker = new NullMarker();

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setShape(Rectangle2D shape) {
        super.setShape(shape);
    }

    /**
     * @return whether the marker is painted over a patch of the plot background, which sets it
     * off from the lines under it
     */
    protected boolean isNeedBorderBG() {
        // A subclass that returns false makes draw clear the marker's plot background before
        // painting.
        return true;
    }

    /**
     * Takes the marker type, colour and alpha of a line chart point from the conditions; without
     * a marker type the point gets a filled circle.
     */
    public void dealCondition4Line(ConditionCollection collection, DataPoint dataPoint, Color[] colors) {
        dealCondition(collection, dataPoint, colors, LINE_DEFAULT_MARKER);
    }

    /**
     * Like dealCondition4Line; area chart points have no marker unless a condition sets one.
     */
    public void dealCondition4Area(ConditionCollection collection, DataPoint dataPoint, Color[] colors) {
        dealCondition(collection, dataPoint, colors, AREA_DEFAULT_MARKER);
    }

    private void dealCondition(ConditionCollection collection, DataPoint dataPoint, Color[] colors, String defaultType) {
        // A condition without a marker type falls back to the default, and the marker is rebuilt
        // on every call.
        DataSeriesCondition type = collection.getExitedDataSeriesCondition(AttrMarkerType.class, dataPoint);
        String markerType = type instanceof AttrMarkerType && ((AttrMarkerType) type).getMarkerType() != null
                ? ((AttrMarkerType) type).getMarkerType() : defaultType;
        this.marker = MarkerFactory.createMarker(markerType);
        DataSeriesCondition color = collection.getDataSeriesCondition(AttrColor.class, dataPoint, colors);
        // Without a colour from the conditions, the marker keeps whatever background it was
        // created with.
        if (color instanceof AttrColor && ((AttrColor) color).getSeriesColor() != null) {
            this.marker.setBackground(ColorBackground.getInstance(((AttrColor) color).getSeriesColor()));
        }
        DataSeriesCondition alpha = collection.getDataSeriesCondition(AttrAlpha.class, dataPoint, colors);
        if (alpha instanceof AttrAlpha) {
            // Alpha is stored on the glyph, not on the marker, and draw applies it as a composite.
            setAlpha(((AttrAlpha) alpha).getAlpha());
        }
    }

    @Override
    public void draw(Graphics g, int resolution) {
        Rectangle2D bounds = getShape() == null ? null : getShape().getBounds2D();
        if (bounds == null || marker == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Composite old = g2d.getComposite();
        // AlphaComposite rejects values outside 0 to 1, so the alpha is clamped first; for
        // example, 1.5 becomes 1.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, getAlpha()))));
        if (!isNeedBorderBG()) {
            // This change stays on the marker after drawing.
            marker.setPlotBackground(null);
        }
        marker.paint(g2d, bounds.getCenterX(), bounds.getCenterY());
        // Restores the caller's composite so that later glyphs are not faded as well.
        g2d.setComposite(old);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MarkerGlyph && super.equals(obj)
                && ComparatorUtils.equals(((MarkerGlyph) obj).marker, marker);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        MarkerGlyph cloned = (MarkerGlyph) super.clone();
        if (marker != null) {
            // The marker is cloned so that the copy's marker can change on its own.
            cloned.marker = (Marker) marker.clone();
        }
        return cloned;
    }
}
