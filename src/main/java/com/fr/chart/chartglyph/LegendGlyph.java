/*
 * Sizes, lays out, draws and serialises a legend made of LegendItem entries. preferredDimension
 * measures the items for the space offered. Once the owner has set the legend bounds, layoutItems
 * places each item relative to the legend's top-left corner and tells it where that corner lies.
 * draw then translates to the same corner, so the background and every item paint in local
 * coordinates. Top and bottom positions flow the items into wrapping rows; all other positions,
 * top right included, stack them in one column, and both sizing and layout first push the legend
 * font onto every item.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.chart.base.TextAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The legend: items in a row (top or bottom) or a column (left or right). Positions: 1 top,
 * 2 left, 3 bottom, 4 right, 5 top right.
 */
public class LegendGlyph extends RectangleGlyph {

    private static final long serialVersionUID = -8219339548575416758L;
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;
    public static final int RIGHT_TOP = 5;
    /**
     * Space kept on every side between the legend edge and its items.
     */
    private static final double PADDING = 4;
    /**
     * Gap between items in a row; rows, and entries of a column, are separated by half of it.
     */
    private static final double ITEM_GAP = 8;

    private LegendItem[] items = new LegendItem[0];
    private FRFont font = FRFont.getInstance();
    private int position = RIGHT;

    public LegendGlyph() {
    }

    public LegendGlyph(LegendItem[] items) {
        setItems(items);
    }

    public void setItems(LegendItem[] items) {
        // A null array becomes an empty one so the loops need no null check; a given array is
        // stored as is, so later changes to it show through.
        this.items = items == null ? new LegendItem[0] : items;
    }

    public LegendItem[] getItems() {
        return items;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public FRFont getFont() {
        return font;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    private boolean isHorizontalLayout() {
        return position == TOP || position == BOTTOM;
    }

    /**
     * Replaces each item's text attributes with new ones built from the legend font, so a font set
     * on an item itself is lost here; with no legend font the items keep their own.
     */
    private void applyFont() {
        for (LegendItem item : items) {
            if (item != null && font != null) {
                item.setTextAttr(new TextAttr(font));
            }
        }
    }

    /**
     * @return the size the legend needs: one row (wrapped to maxWidth) or one column
     */
    public Dimension2D preferredDimension(int resolution, double maxWidth, double maxHeight) {
        applyFont();
        double width = 0;
        double height = 0;
        if (isHorizontalLayout()) {
            double rowWidth = 0;
            double rowHeight = 0;
            for (LegendItem item : items) {
                if (item == null) {
                    continue;
                }
                Dimension2D d = item.preferredDimension(resolution);
                // Wraps before an item that would overflow the width left after padding, but never
                // on the first item of a row, so an item wider than the space still gets a row
                // alone. Example: maxWidth 200 and three items 80 wide and 16 high leave 192; the
                // second item makes 80+8+80=168, and the third would make 256, so it starts a new
                // row, giving width 168 and height 16+4+16=36.
                if (rowWidth > 0 && rowWidth + ITEM_GAP + d.getWidth() > maxWidth - 2 * PADDING) {
                    width = Math.max(width, rowWidth);
                    height += rowHeight + ITEM_GAP / 2;
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? ITEM_GAP : 0) + d.getWidth();
                rowHeight = Math.max(rowHeight, d.getHeight());
            }
            // Closes the last row, which the loop itself never flushes.
            width = Math.max(width, rowWidth);
            height += rowHeight;
        } else {
            for (LegendItem item : items) {
                if (item == null) {
                    continue;
                }
                Dimension2D d = item.preferredDimension(resolution);
                width = Math.max(width, d.getWidth());
                // In a column the widest item sets the width, and the heights add up with half a
                // gap between entries.
                height += (height > 0 ? ITEM_GAP / 2 : 0) + d.getHeight();
            }
        }
        // Adds padding on both sides and caps the result at the offered space, so the example
        // above gives 176 by 44 when that fits.
        return new DoubleDimension2D(Math.min(width + 2 * PADDING, maxWidth), Math.min(height + 2 * PADDING, maxHeight));
    }

    /**
     * Places the items inside the legend bounds.
     */
    public void layoutItems(int resolution) {
        // Without bounds the owner has not placed the legend yet, so nothing is laid out.
        Rectangle2D b = getBounds();
        if (b == null) {
            return;
        }
        applyFont();
        // Item positions are relative to the legend's own origin, matching the translation done in
        // draw.
        double x = PADDING;
        double y = PADDING;
        double rowHeight = 0;
        for (LegendItem item : items) {
            if (item == null) {
                continue;
            }
            Dimension2D d = item.preferredDimension(resolution);
            if (isHorizontalLayout()) {
                // Uses the same wrap rule as preferredDimension, but tests it against the bounds
                // actually given rather than the offered width.
                if (x > PADDING && x + d.getWidth() > b.getWidth() - PADDING) {
                    x = PADDING;
                    y += rowHeight + ITEM_GAP / 2;
                    rowHeight = 0;
                }
                item.setBounds(new Rectangle2D.Double(x, y, d.getWidth(), d.getHeight()));
                x += d.getWidth() + ITEM_GAP;
                rowHeight = Math.max(rowHeight, d.getHeight());
            } else {
                item.setBounds(new Rectangle2D.Double(x, y, d.getWidth(), d.getHeight()));
                y += d.getHeight() + ITEM_GAP / 2;
            }
            // Passes the legend origin to the item so that its image map area can be given in
            // chart coordinates.
            item.setLegendOffset(b.getX(), b.getY());
        }
    }

    @Override
    public void draw(Graphics g, int resolution) {
        Rectangle2D b = getBounds();
        if (b == null || !isVisible()) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        // The translation is undone at the end; between the two calls, the outline from
        // getOutline4Fill and the item bounds line up at the legend corner.
        g2d.translate(b.getX(), b.getY());
        super.draw(g2d, resolution);
        for (LegendItem item : items) {
            if (item != null) {
                item.draw(g2d, resolution);
            }
        }
        g2d.translate(-b.getX(), -b.getY());
    }

    @Override
    public java.awt.Shape getOutline4Fill() {
        // The outline sits at 0,0 because draw has already moved the origin to the legend corner.
        Rectangle2D b = getBounds();
        return b == null ? null : new Rectangle2D.Double(0, 0, b.getWidth(), b.getHeight());
    }

    @Override
    public Iterator selectableChildren() {
        // Null entries are passed on here too, unlike in toJSONObject.
        return Arrays.asList(items).iterator();
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("position", position);
        JSONArray array = new JSONArray();
        for (LegendItem item : items) {
            if (item != null) {
                array.put(item.toJSONObject(repo));
            }
        }
        jo.put("items", array);
        return jo;
    }

    @Override
    public JSONObject toVanJSONObject(Repository repo) throws JSONException {
        JSONObject jo = JSONObject.create();
        jo.put("enabled", isVisible());
        // Indexed by position: 0 and 1 both give "top", 5 gives "right-top", and any value outside
        // 0 to 5 gives "right".
        String[] names = {"top", "top", "left", "bottom", "right", "right-top"};
        jo.put("position", position >= 0 && position < names.length ? names[position] : "right");
        putBackgroundJSON(jo, repo);
        return jo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LegendGlyph && super.equals(o)
                && Arrays.equals(((LegendGlyph) o).items, items)
                && ((LegendGlyph) o).position == position
                && ComparatorUtils.equals(((LegendGlyph) o).font, font);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        LegendGlyph cloned = (LegendGlyph) super.clone();
        // Items are cloned one by one, so laying out the copy does not move the original's items;
        // the font object is shared.
        cloned.items = new LegendItem[items.length];
        for (int i = 0; i < items.length; i++) {
            cloned.items[i] = items[i] == null ? null : (LegendItem) items[i].clone();
        }
        return cloned;
    }
}
