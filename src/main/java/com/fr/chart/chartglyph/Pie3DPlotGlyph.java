/*
 * Draws each category as a 3-D pie. The flat layout inherited from the pie plot supplies the
 * centres and radius, and each series value becomes a cylinder slice, flattened by the
 * projection's elevation and limited in thickness by the depth. Layout rebuilds the transient list
 * of pies, one per category. Drawing paints those pies in order and then the series labels, with
 * no lead lines.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.ColorInfo;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 3-D pies: each category a pie of cylinder slices seen through the projection's elevation,
 * with the plot's depth as its thickness.
 */
public class Pie3DPlotGlyph extends PiePlotGlyph implements Object3D {

    private static final long serialVersionUID = 3326829633305549711L;
    private static final int DEFAULT_DEPTH = 20;
    private static final double MIN_FLATTEN = 0.3;

    private int depth = DEFAULT_DEPTH;
    /**
     * Shared by every Pie3D built during layout. It is never null, because the setter replaces
     * null with a default.
     */
    private Projection projection = new Projection();
    private transient List<Pie3D> pies = new ArrayList<Pie3D>();

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public Projection getProjection() {
        return projection;
    }

    @Override
    public void setProjection(Projection projection) {
        this.projection = projection == null ? new Projection() : projection;
    }

    @Override
    public boolean is3DPlotGlyph() {
        return true;
    }

    @Override
    public void layoutDataSeriesGlyph(int resolution) {
        layoutPies();
        pies = new ArrayList<Pie3D>();
        Color[] colors = createColors4Series();
        // Vertical squash of the ellipse. An elevation of 30 gives sin 30° = 0.5, while 0 or a
        // negative elevation falls back to the floor of 0.3.
        double flatten = Math.max(MIN_FLATTEN, Math.sin(Math.toRadians(Math.max(projection.getElevation(), 0))));
        // With radius 80 and flatten 0.5 the cap is 40, so the default depth of 20 is kept, but a
        // depth of 200 would be cut to 40.
        double thickness = Math.min(depth, radius * flatten);
        for (int c = 0; c < centers.length; c++) {
            Pie3D pie = new Pie3D();
            pie.setProjection(projection);
            double total = getTotalValue(c);
            double start = START_ANGLE;
            // The top face is raised by half the thickness so the whole pie stays centred on its
            // cell.
            Point2D center = new Point2D.Double(centers[c].getX(), centers[c].getY() - thickness / 2);
            for (int s = 0; s < getSeriesSize(); s++) {
                DataSeries series = getSeries(s);
                if (c >= series.getDataPointCount()) {
                    continue;
                }
                DataPoint dp = series.getDataPoint(c);
                // Values 30, -10 and 60 give 108, 36 and 216 degrees. A zero total or a null value
                // gives an empty slice, and the negative extent below sweeps clockwise.
                double extent = total <= 0 || dp.isValueIsNull() ? 0 : Math.abs(dp.getValue()) / total * FULL;
                Cylinder cylinder = new Cylinder(center.getX(), center.getY(), radius, radius * flatten, thickness, start, -extent);
                cylinder.setColorInfo(createColorInfo(dp, colors));
                pie.addCylinder(cylinder);
                // The point keeps the cylinder outline as its shape, and its existing ShapeGlyph
                // is given a fully transparent background.
                dp.setShape(cylinder.getShape());
                ((ShapeGlyph) dp.getDrawImpl()).setBackground(ColorBackground.getInstance(new Color(0, 0, 0, 0)));
                // Labels use the raised centre and the unflattened radius, so they sit just
                // outside the full circle.
                placeLabel(dp, center, radius, start - extent / 2, resolution);
                start -= extent;
            }
            pies.add(pie);
        }
        dealLabelBoundsInOrder();
    }

    /**
     * Runs the conditions on a throwaway ShapeGlyph and takes its colour when its background is a
     * plain colour. Otherwise it uses the palette colour for the point's series index, wrapping
     * when there are more series than colours. The alpha comes from the same holder.
     */
    private ColorInfo createColorInfo(DataPoint dp, Color[] colors) {
        ShapeGlyph holder = new ShapeGlyph();
        holder.dealCondition(getConditionCollection(), dp, colors);
        ColorInfo info = new ColorInfo();
        Background background = holder.getBackground();
        Color color = background instanceof ColorBackground ? ((ColorBackground) background).getColor() : colors[dp.getSeriesIndex() % colors.length];
        info.setSeriesAttrColor(new AttrColor(color));
        info.setSeriesAttrAlpha(new AttrAlpha(holder.getAlpha()));
        return info;
    }

    /**
     * Paints every pie bottom to top, then the labels.
     */
    @Override
    protected void drawSeries(Graphics g, int resolution) {
        for (Pie3D pie : pies) {
            pie.draw(g, resolution);
        }
        for (int s = 0; s < getSeriesSize(); s++) {
            getSeries(s).drawLabel(g, resolution);
        }
    }

    @Override
    public String getPlotGlyphType() {
        return "Pie3DPlotGlyph";
    }

    @Override
    public JSONObject toJSONObject(Repository repo) throws JSONException {
        JSONObject jo = super.toJSONObject(repo);
        jo.put("depth", depth);
        jo.put("projection", projection.toJSONObject());
        return jo;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Pie3DPlotGlyph && super.equals(obj)
                && ((Pie3DPlotGlyph) obj).depth == depth
                && ComparatorUtils.equals(((Pie3DPlotGlyph) obj).projection, projection);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Pie3DPlotGlyph cloned = (Pie3DPlotGlyph) super.clone();
        cloned.projection = (Projection) projection.clone();
        // The copy gets its own list, but it holds the same Pie3D objects.
        cloned.pies = new ArrayList<Pie3D>(pies);
        return cloned;
    }
}
