/*
 * One legend entry, sized as the marker icon plus a gap plus the text the text glyph measures,
 * with the icon and the text each centred vertically in the item bounds. The owning legend sets
 * those bounds and also passes its own origin, which getImageMapAreaTag adds so that the clickable
 * area lines up with the drawn chart.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * One entry of a legend: a marker icon followed by the series name. Its bounds are in legend
 * coordinates.
 */
public class LegendItem extends TextGlyph {

    private static final long serialVersionUID = 2840569620612512093L;
    public static final double ICON_SIZE = 12;
    public static final double ICON_GAP = 4;

    private LineMarkerIcon lineMarkerIcon;
    private boolean compositeItem = false;
    /**
     * Both offsets are transient, so after deserialisation they are 0 until the legend lays out
     * again.
     */
    private transient double legendOffsetX;
    private transient double legendOffsetY;

    public LegendItem() {
        this("");
    }

    public LegendItem(String label) {
        super(label, new TextAttr());
        this.position = 2;
    }

    public void setLabel(String label) {
        setText(label);
    }

    public String getLabel() {
        return getText();
    }

    public void setLineMarkerIcon(LineMarkerIcon lineMarkerIcon) {
        this.lineMarkerIcon = lineMarkerIcon;
    }

    public LineMarkerIcon getLineMarkerIcon() {
        return lineMarkerIcon;
    }

    public void setCompositeItem(boolean compositeItem) {
        this.compositeItem = compositeItem;
    }

    public boolean isCompositeItem() {
        return compositeItem;
    }

    /**
     * @return icon plus text size
     */
    @Override
    public Dimension2D preferredDimension(int resolution) {
        Dimension2D text = super.preferredDimension(resolution);
        // Example: text 50 by 10 gives 12+4+50=66 wide and max(12,10)=12 high, so the icon sets
        // the minimum height.
        return new DoubleDimension2D(ICON_SIZE + ICON_GAP + text.getWidth(), Math.max(ICON_SIZE, text.getHeight()));
    }

    /**
     * Remembers where the legend lies, so the hot area can be given in chart coordinates.
     */
    void setLegendOffset(double x, double y) {
        this.legendOffsetX = x;
        this.legendOffsetY = y;
    }

    @Override
    public void draw(Graphics g, int resolution) {
        Rectangle2D b = getBounds();
        if (b == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // Centres the 12-pixel icon in the item; for example, bounds at y 4 with height 16 give
        // iconY 6.
        double iconY = b.getY() + (b.getHeight() - ICON_SIZE) / 2;
        if (lineMarkerIcon != null) {
            // The icon paints at the current origin, so the graphics are moved to the icon corner
            // and back again.
            g2d.translate(b.getX(), iconY);
            lineMarkerIcon.paint(g2d, (int) ICON_SIZE);
            g2d.translate(-b.getX(), -iconY);
        }
        // Takes the plain text size from the superclass, not this class's size, which includes the
        // icon.
        Dimension2D text = super.preferredDimension(resolution);
        Rectangle2D textBounds = new Rectangle2D.Double(b.getX() + ICON_SIZE + ICON_GAP,
                b.getY() + (b.getHeight() - text.getHeight()) / 2, text.getWidth(), text.getHeight());
        com.fr.chart.base.GlyphUtils.drawStrings(g2d, getText() == null ? "" : getText(), getTextAttr(), textBounds, resolution);
    }

    /**
     * @return the image map area of this item in chart coordinates, an empty tag before layout
     */
    public Tag getImageMapAreaTag(ChartGlyph chart) {
        Rectangle2D b = getBounds();
        if (b == null) {
            return new Tag();
        }
        // The offsets stay 0 until setLegendOffset runs, so before layout the area is in legend
        // coordinates. Example: bounds 4,4,60,14 with offset 300,20 give coords "304,24,364,38",
        // and each part is truncated to int before it is added.
        int x1 = (int) (b.getX() + legendOffsetX);
        int y1 = (int) (b.getY() + legendOffsetY);
        Tag area = new Tag("area");
        area.attr("shape", "rect");
        area.attr("coords", x1 + "," + y1 + "," + (x1 + (int) b.getWidth()) + "," + (y1 + (int) b.getHeight()));
        area.attr("alt", getText() == null ? "" : getText());
        return area;
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("compositeItem", compositeItem);
        if (lineMarkerIcon != null) {
            jo.put("lineMarkerIcon", lineMarkerIcon.toJSONObject(repo));
        }
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LegendItem && super.equals(o)
                && ComparatorUtils.equals(((LegendItem) o).lineMarkerIcon, lineMarkerIcon)
                && ((LegendItem) o).compositeItem == compositeItem;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The superclass copy carries the flag and the offsets; only the icon is cloned, so the
        // copy's icon can change on its own.
        LegendItem cloned = (LegendItem) super.clone();
        if (lineMarkerIcon != null) {
            cloned.lineMarkerIcon = (LineMarkerIcon) lineMarkerIcon.clone();
        }
        return cloned;
    }
}
