/*
 * Paints one series of a 3-D area chart from a 2-D outline built with moveTo and lineTo. The first
 * topSize points form the top edge and the rest form the bottom edge. face projects the whole
 * outline at a given depth, and strip projects one edge segment as a quadrilateral between the
 * front depth z and the back depth z - deep. draw paints these back to front in shades of the
 * series colour and then restores the graphics state. getShape returns the front face.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ColorInfo;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A 3-D area of one series: the outline (top edge left to right, then the bottom edge back) in
 * the plot plane at depth z, extruded deep backwards; painted as its top faces, the bottom face
 * for the first series, and the front face.
 */
public class Area3D extends SpecialGlyph implements Object3D {

    /**
     * Shade factor per step: the back face uses 0.8 × 0.8 = 0.64 of the colour and the side strips
     * use 0.8.
     */
    private static final double DARKER = 0.8;

    private final double z;
    private final double deep;
    /**
     * Count of leading outline points that make up the top edge.
     */
    private int topSize;
    /**
     * Only the first series paints strips along its bottom edge.
     */
    private boolean isFirst = false;
    private ColorInfo colorInfo = new ColorInfo();
    private final List<Point2D> points = new ArrayList<Point2D>();

    /**
     * @param z    the depth of the front face
     * @param deep how far the area reaches backwards
     */
    public Area3D(double z, double deep) {
        this.z = z;
        this.deep = deep;
        setProjection(new Projection());
    }

    public void setTopSize(int topSize) {
        this.topSize = topSize;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    public void moveTo(float x, float y) {
        // Clearing here makes each moveTo start a new outline instead of adding to the old one.
        points.clear();
        points.add(new Point2D.Float(x, y));
    }

    public void lineTo(float x, float y) {
        points.add(new Point2D.Float(x, y));
    }

    public void closePath() {
        // the outline is closed when painted
    }

    private GeneralPath face(double depth) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.size(); i++) {
            Point2D p = getProjection().projectee(points.get(i).getX(), points.get(i).getY(), depth);
            if (i == 0) {
                path.moveTo((float) p.getX(), (float) p.getY());
            } else {
                path.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        path.closePath();
        return path;
    }

    private GeneralPath strip(Point2D a, Point2D b) {
        Point2D p1 = getProjection().projectee(a.getX(), a.getY(), z);
        Point2D p2 = getProjection().projectee(b.getX(), b.getY(), z);
        Point2D p3 = getProjection().projectee(b.getX(), b.getY(), z - deep);
        Point2D p4 = getProjection().projectee(a.getX(), a.getY(), z - deep);
        GeneralPath path = new GeneralPath();
        path.moveTo((float) p1.getX(), (float) p1.getY());
        path.lineTo((float) p2.getX(), (float) p2.getY());
        path.lineTo((float) p3.getX(), (float) p3.getY());
        path.lineTo((float) p4.getX(), (float) p4.getY());
        path.closePath();
        return path;
    }

    /**
     * Each channel is clamped at 255 and alpha is kept: (200, 100, 50) × 0.8 gives (160, 80, 40).
     */
    private static Color scale(Color c, double factor) {
        return new Color((int) Math.min(255, c.getRed() * factor), (int) Math.min(255, c.getGreen() * factor),
                (int) Math.min(255, c.getBlue() * factor), c.getAlpha());
    }

    @Override
    public void draw(Graphics g, int resolution) {
        // A single point has no edge to extrude, so nothing is painted.
        if (points.size() < 2) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Color base = colorInfo != null && colorInfo.getSeriesAttrColor() != null ? colorInfo.getSeriesAttrColor().getSeriesColor() : null;
        if (base == null) {
            base = Color.GRAY;
        }
        Composite oldComposite = g2d.getComposite();
        Color oldColor = g2d.getColor();
        if (colorInfo != null && colorInfo.getSeriesAttrAlpha() != null) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, colorInfo.getSeriesAttrAlpha().getAlpha()));
        }
        // Painting goes from back to front, with the back face first, then the strips, then the
        // front face, so nearer surfaces cover farther ones.
        g2d.setColor(scale(base, DARKER * DARKER));
        g2d.fill(face(z - deep));
        // The clamp keeps a topSize larger than the outline from indexing past its end.
        int top = Math.min(topSize, points.size());
        g2d.setColor(scale(base, DARKER));
        for (int i = 0; i + 1 < top; i++) {
            g2d.fill(strip(points.get(i), points.get(i + 1)));
        }
        // With 6 points and topSize 3, the top strips are 0–1 and 1–2 and the bottom strips are
        // 3–4 and 4–5.
        if (isFirst && points.size() > top + 1) {
            for (int i = top; i + 1 < points.size(); i++) {
                g2d.fill(strip(points.get(i), points.get(i + 1)));
            }
        }
        g2d.setColor(base);
        g2d.fill(face(z));
        g2d.setColor(scale(base, DARKER * DARKER));
        // The darkest shade outlines the front face over its fill.
        g2d.draw(face(z));
        g2d.setComposite(oldComposite);
        g2d.setColor(oldColor);
    }

    @Override
    public Shape getShape() {
        return points.isEmpty() ? null : face(z);
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("z", z);
        jo.put("deep", deep);
        jo.put("topSize", topSize);
        return jo;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Area3D cloned = (Area3D) super.clone();
        if (colorInfo != null) {
            cloned.colorInfo = (ColorInfo) colorInfo.clone();
        }
        return cloned;
    }
}
