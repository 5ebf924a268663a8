package com.fr.plugin.chart.glyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrBackground;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.plugin.chart.base.AttrBorderWithAlpha;
import com.fr.plugin.chart.base.AttrLabel;
import com.fr.plugin.chart.base.AttrNode;
import com.fr.plugin.chart.base.AttrTooltip;
import com.fr.plugin.chart.base.VanChartAttrMarker;
import com.fr.plugin.chart.bubble.attr.VanChartAttrBubble;
import com.fr.plugin.chart.map.data.MapAreaNameValue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A data point of a VanChart: the point of the classic chart plus the VanChart attributes the
 * conditions give it (marker, colour, alpha, border, label, tooltip, bubble, tree node), its size
 * (bubbles), its map area and value (maps), and the glyphs and label bounds it is drawn with.
 */
public class VanChartDataPoint extends DataPoint {

    private static final long serialVersionUID = 1L;

    private VanChartAttrMarker attrMarker;
    private AttrBackground color;
    private AttrAlpha alpha;
    private AttrBorderWithAlpha border;
    protected AttrLabel label;
    protected AttrLabel defaultAttrLabel;
    private AttrTooltip attrTooltip;
    private VanChartAttrBubble attrBubble;
    private AttrNode attrNode;
    private com.fr.plugin.chart.base.AttrEffect attrEffect;
    private double sizeValue;
    /**
     * True until a number or a numeric text is set. This flag tells a size of 0 apart from no size
     * at all.
     */
    private boolean sizeIsNull = true;
    private boolean forceBubble;
    private MapAreaNameValue mapAreaNameValue;
    private Object mapValue;
    private Color defaultColor;
    private Color rangeLegendColor;
    private Object zoomListener;
    /**
     * Every glyph the point is drawn with. Only the first Glyph added also becomes the draw
     * implementation.
     */
    private final List<Object> drawImps = new ArrayList<Object>();
    /**
     * Null bounds are never added to this list.
     */
    private final List<Rectangle2D> labelBounds = new ArrayList<Rectangle2D>();

    public VanChartAttrMarker getAttrMarker() {
        return attrMarker;
    }

    public void setAttrMarker(VanChartAttrMarker attrMarker) {
        this.attrMarker = attrMarker;
    }

    public AttrBackground getColor() {
        return color;
    }

    public void setColor(AttrBackground color) {
        this.color = color;
    }

    public AttrAlpha getAlpha() {
        return alpha;
    }

    public void setAlpha(AttrAlpha alpha) {
        this.alpha = alpha;
    }

    public AttrBorderWithAlpha getBorder() {
        return border;
    }

    public void setBorder(AttrBorderWithAlpha border) {
        this.border = border;
    }

    /**
     * @return the label of this point; the default label of the plot when none is set
     */
    public AttrLabel getLabel() {
        // The default only fills in here. toJSONObject writes the point's own label and nothing
        // else.
        return label != null ? label : defaultAttrLabel;
    }

    public void setLabel(AttrLabel label) {
        this.label = label;
    }

    public void setDefaultAttrLabel(AttrLabel defaultAttrLabel) {
        this.defaultAttrLabel = defaultAttrLabel;
    }

    public AttrTooltip getAttrTooltip() {
        return attrTooltip;
    }

    public void setTooltip(AttrTooltip tooltip) {
        this.attrTooltip = tooltip;
    }

    public VanChartAttrBubble getAttrBubble() {
        return attrBubble;
    }

    public void setAttrBubble(VanChartAttrBubble attrBubble) {
        this.attrBubble = attrBubble;
    }

    public AttrNode getAttrNode() {
        return attrNode;
    }

    public void setAttrNode(AttrNode attrNode) {
        this.attrNode = attrNode;
    }

    public com.fr.plugin.chart.base.AttrEffect getAttrEffect() {
        return attrEffect;
    }

    public void setAttrEffect(com.fr.plugin.chart.base.AttrEffect attrEffect) {
        this.attrEffect = attrEffect;
    }

    public double getSizeValue() {
        return sizeValue;
    }

    /**
     * Sets the bubble size from a number or a numeric text; anything else leaves the size empty.
     */
    public void setSizeValue(Object size) {
        // A Number is taken as it is, so NaN or infinity also counts as a set size.
        if (size instanceof Number) {
            sizeValue = ((Number) size).doubleValue();
            sizeIsNull = false;
            return;
        }
        try {
            // A null size becomes the text "null", which fails to parse and leaves the size empty.
            // Surrounding spaces are trimmed, so " 2.5 " gives 2.5.
            sizeValue = Double.parseDouble(String.valueOf(size).trim());
            sizeIsNull = false;
        } catch (NumberFormatException e) {
            // Both fields are reset, so a failed parse also clears a size set earlier.
            sizeValue = 0;
            sizeIsNull = true;
        }
    }

    public boolean isSizeIsNull() {
        return sizeIsNull;
    }

    public boolean isForceBubble() {
        return forceBubble;
    }

    public void setForceBubble(boolean forceBubble) {
        this.forceBubble = forceBubble;
    }

    public MapAreaNameValue getMapAreaNameValue() {
        return mapAreaNameValue;
    }

    public void setMapAreaNameValue(MapAreaNameValue mapAreaNameValue) {
        this.mapAreaNameValue = mapAreaNameValue;
    }

    public Object getMapValue() {
        return mapValue;
    }

    public void setMapValue(Object mapValue) {
        this.mapValue = mapValue;
    }

    /**
     * @return the map value as a number (0 when it is none)
     */
    public double getDoubleMapValue() {
        // A text that does not parse also gives 0. A result of 0 does not tell a zero value from a
        // missing one.
        if (mapValue instanceof Number) {
            return ((Number) mapValue).doubleValue();
        }
        try {
            return mapValue == null ? 0 : Double.parseDouble(mapValue.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    public void setDefaultColor(Color defaultColor) {
        this.defaultColor = defaultColor;
    }

    public Color getRangeLegendColor() {
        return rangeLegendColor;
    }

    public void setRangeLegendColor(Color rangeLegendColor) {
        this.rangeLegendColor = rangeLegendColor;
    }

    public Object getZoomListener() {
        return zoomListener;
    }

    public void setZoomListener(Object zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * Adds a further glyph the point is drawn with (map points have one per shape).
     */
    public void addDrawImp(Object glyph) {
        drawImps.add(glyph);
        // A later Glyph, or any object that is not a Glyph, is only added to the list.
        if (glyph instanceof Glyph && getDrawImpl() == null) {
            setDrawImpl((Glyph) glyph);
        }
    }

    public List<Object> getDrawImps() {
        return drawImps;
    }

    public void clearDrawImp() {
        // The draw implementation set by addDrawImp is left in place.
        drawImps.clear();
    }

    public void addLabelBounds(Rectangle2D bounds) {
        if (bounds != null) {
            labelBounds.add(bounds);
        }
    }

    public void removeLabelBounds(Rectangle2D bounds) {
        // Removes one entry that is equal to the bounds. Bounds added twice stay in the list once.
        labelBounds.remove(bounds);
    }

    public void clearLabelBounds() {
        labelBounds.clear();
    }

    public List<Rectangle2D> getLabelBounds() {
        return labelBounds;
    }

    /**
     * Draws the label text with the font shrunk to fit; by default the label draws itself.
     */
    protected void drawAutoFontLabelText(com.fr.chart.chartglyph.TextGlyph dataSeriesLabel, java.awt.Graphics target, int resolution) {
        if (dataSeriesLabel != null) {
            dataSeriesLabel.draw(target, resolution);
        }
    }

    /**
     * The point as the browser draws it: its coordinates, then the attributes the conditions gave
     * it (colour, opacity, border, marker, label, tooltip) and its hyperlink.
     */
    @Override
    public com.fr.json.JSONObject toJSONObject(com.fr.stable.web.Repository repository, com.fr.chart.ChartWebPara para) throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = com.fr.json.JSONObject.create();
        // The attributes are put after x and y, so any attribute writing the same key replaces it.
        addXYJSON(jo);
        if (color != null) {
            color.putVanJSONConfig(jo, repository);
        }
        if (alpha != null) {
            alpha.putVanJSONConfig(jo, repository);
        }
        if (border != null) {
            border.putVanJSONConfig(jo, repository);
        }
        if (attrMarker != null) {
            jo.put("marker", attrMarker.toJSONObject(repository, para));
        }
        // This reads the field, not getLabel. A point with only the default label gets no
        // dataLabels entry; the plot options carry the default instead.
        if (label != null) {
            jo.put("dataLabels", label.toJSONObject(repository));
        }
        if (attrTooltip != null) {
            jo.put("tooltip", attrTooltip.toJSONObject(repository));
        }
        if (attrEffect != null) {
            jo.put("effect", attrEffect.toJSONObject(repository));
        }
        // The JSON hyperlink wins. The plain hyperlink is written only when there is no JSON
        // hyperlink.
        if (getHyperLinkJason() != null) {
            jo.put("jsonHyperlink", getHyperLinkJason());
        } else if (hyperlink != null) {
            jo.put("hyperlink", hyperlink);
        }
        return jo;
    }

    /**
     * Puts the point's coordinates into its JSON: x the category, y the value ("-" when null).
     */
    protected void addXYJSON(com.fr.json.JSONObject jo) throws com.fr.json.JSONException {
        jo.put("x", getCategoryName());
        jo.put("y", getOriginStringValue4JSON());
    }
}
