/*
 * Fills shapes with a two-colour linear gradient and gives the same settings to browser CSS, a
 * JSON description and XML attributes. By default the gradient spans the shape's bounds, left to
 * right or top to bottom. When useCell is off and a valid range is set, it runs between beginPlace
 * and finishPlace on that axis instead. The field defaults (white to black, left to right,
 * spanning the cell) match the defaults readXML uses for missing attributes.
 */
package com.fr.base.background;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A background going from one colour to another, left to right or top to bottom.
 */
public class GradientBackground extends Background {

    public static final String TYPE = "GradientBackground";
    public static final int LEFT2RIGHT = 0;
    /**
     * Any direction other than TOP2BOTTOM is treated as left to right by paint and by the CSS.
     */
    public static final int TOP2BOTTOM = 1;

    private Color startColor = Color.white;
    private Color endColor = Color.black;
    private int direction = LEFT2RIGHT;
    private boolean useCell = true;
    /**
     * paint uses beginPlace and finishPlace as absolute coordinates in the Graphics space, not as
     * offsets from the shape's corner.
     */
    private float beginPlace;
    private float finishPlace;

    public GradientBackground() {
    }

    public GradientBackground(Color startColor, Color endColor) {
        this(startColor, endColor, LEFT2RIGHT);
    }

    public GradientBackground(Color startColor, Color endColor, int direction) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.direction = direction;
    }

    public Color getStartColor() {
        return startColor;
    }

    public void setStartColor(Color startColor) {
        this.startColor = startColor;
    }

    public Color getEndColor() {
        return endColor;
    }

    public void setEndColor(Color endColor) {
        this.endColor = endColor;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isUseCell() {
        return useCell;
    }

    public void setUseCell(boolean useCell) {
        this.useCell = useCell;
    }

    public float getBeginPlace() {
        return beginPlace;
    }

    public void setBeginPlace(float beginPlace) {
        this.beginPlace = beginPlace;
    }

    public float getFinishPlace() {
        return finishPlace;
    }

    public void setFinishPlace(float finishPlace) {
        this.finishPlace = finishPlace;
    }

    public String getBackgroundType() {
        return TYPE;
    }

    public void paint(Graphics g, Shape shape) {
        if (shape == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Rectangle2D b = shape.getBounds2D();
        float x1 = (float) b.getX();
        float y1 = (float) b.getY();
        // Left to right runs along the top edge from the left side to the right side; top to
        // bottom runs down the left edge. For bounds x=10, y=20, width 100, height 50, left to
        // right gives (10,20) to (110,20).
        float x2 = direction == TOP2BOTTOM ? x1 : (float) b.getMaxX();
        float y2 = direction == TOP2BOTTOM ? (float) b.getMaxY() : y1;
        // The fixed range applies only when finishPlace is greater than beginPlace. Equal values
        // (including both at the read default of 0) or reversed values fall back to the shape's
        // bounds.
        if (!useCell && finishPlace > beginPlace) {
            if (direction == TOP2BOTTOM) {
                y1 = beginPlace;
                y2 = finishPlace;
            } else {
                x1 = beginPlace;
                x2 = finishPlace;
            }
        }
        Paint old = g2.getPaint();
        // This GradientPaint constructor is acyclic, so beyond either endpoint the fill stays at
        // that end's colour.
        g2.setPaint(new GradientPaint(x1, y1, startColor, x2, y2, endColor));
        g2.fill(shape);
        g2.setPaint(old);
    }

    public JSONObject createJSONConfig(Repository repo, int width, int height) {
        JSONObject jo = new JSONObject();
        // With the default colours and direction this gives linear-gradient(to
        // right,rgb(255,255,255),rgb(0,0,0)).
        jo.put("background", "linear-gradient(" + (direction == TOP2BOTTOM ? "to bottom" : "to right") + ","
                + ColorBackground.toCss(startColor) + "," + ColorBackground.toCss(endColor) + ")");
        return jo;
    }

    public JSONObject toJSONObject(Repository repo, Dimension size) {
        JSONObject jo = new JSONObject();
        jo.put("type", getBackgroundType());
        jo.put("startColor", ColorBackground.toCss(startColor));
        jo.put("endColor", ColorBackground.toCss(endColor));
        // The direction goes out as the raw int, 0 or 1, rather than as the CSS keyword.
        jo.put("direction", direction);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            startColor = reader.getAttrAsColor("startColor", Color.white);
            endColor = reader.getAttrAsColor("endColor", Color.black);
            direction = reader.getAttrAsInt("direction", LEFT2RIGHT);
            useCell = reader.getAttrAsBoolean("useCell", true);
            // begin and finish are read as doubles and narrowed to float. writeXML writes them
            // back under the same names.
            beginPlace = (float) reader.getAttrAsDouble("begin", 0);
            finishPlace = (float) reader.getAttrAsDouble("finish", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // getRGB is called on both colours, so neither may be null when this is written.
        writer.attr("startColor", startColor.getRGB()).attr("endColor", endColor.getRGB())
                .attr("direction", direction).attr("useCell", useCell)
                .attr("begin", beginPlace).attr("finish", finishPlace);
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone shares the start and end Color objects with the original.
        return super.clone();
    }

    public boolean equals(Object o) {
        if (!(o instanceof GradientBackground)) {
            return false;
        }
        GradientBackground g = (GradientBackground) o;
        // The places are compared with float ==, so any difference at all makes two backgrounds
        // unequal.
        return ComparatorUtils.equals(g.startColor, startColor) && ComparatorUtils.equals(g.endColor, endColor)
                && g.direction == direction && g.useCell == useCell
                && g.beginPlace == beginPlace && g.finishPlace == finishPlace;
    }

    public int hashCode() {
        // Only the colours and the direction are hashed. Equal objects still get equal hashes,
        // because the fields left out only make equals stricter.
        return (startColor == null ? 0 : startColor.hashCode()) * 31 + (endColor == null ? 0 : endColor.hashCode()) + direction;
    }
}
