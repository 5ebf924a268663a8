/*
 * Builds a 3D fold line from a recorded sequence of moveTo/lineTo points and paints it as solid
 * faces. Each segment between consecutive points is turned into a quad: the front edge is
 * projected at z and the back edge at z - deep through the shared Projection. draw first runs
 * calculatePaths, which sorts the top-edge quads by whether y falls, rises or stays level, and
 * stores them in the instance lists that the paint methods read. It then paints these layers in
 * order: side faces, level runs, falling and rising segments, an optional bottom, and finally a
 * translucent front polygon.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.ColorInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 三维折线图形
 */
public class FoldLine3D extends SpecialGlyph implements Object3D {

    private static final long serialVersionUID = -5271643180557390028L;
    /**
     * Marker stored in type_list for an entry that starts a new subpath; a segment is only built
     * into a quad when the entry after its start point is not this marker.
     */
    private static String MOVE_TO = "moveTo";
    private static String LINE_TO = "lineTo";
    /**
     * Depth of the front face; the back face of every quad is projected at z - deep.
     */
    private float z = 0;
    private float deep = 60;

    private Projection projection = new Projection();

    /**
     * Parallel to type_list: entry i of type_list says whether point i was reached by a move or a
     * line, so both lists must always grow together.
     */
    private List point_list = new ArrayList();
    private List type_list = new ArrayList();
    private ColorInfo colorInfo = new ColorInfo();

    /**
     * Number of leading points that form the top edge; calculatePaths only looks at segments among
     * these, and paintLeftRight and paintBottom index with it, so it must be at least 1 and below
     * the point count before draw.
     */
    private int topSize = 0;//除去最下面的那两个dependencyLine的前面path数目;
    /**
     * Only when true does draw add the bottom face.
     */
    private boolean isFirst = false;
    /**
     * Each inner list is one run of adjacent level segments; paintFlat fills each run as one
     * merged shape.
     */
    private ArrayList<ArrayList<GeneralPath>> flatPathArray = new ArrayList<ArrayList<GeneralPath>>();
    /**
     * positivePaths, positiveStartPoint and positiveEndPoint are parallel: quad i gets a gradient
     * anchored at start point i and end point i, and the same holds for the three back lists.
     */
    private ArrayList<GeneralPath> positivePaths = new ArrayList<GeneralPath>();
    private ArrayList<Point2D> positiveStartPoint = new ArrayList<Point2D>();
    private ArrayList<Point2D> positiveEndPoint = new ArrayList<Point2D>();
    private ArrayList<GeneralPath> backPaths = new ArrayList<GeneralPath>();
    private ArrayList<Point2D> backStartPoint = new ArrayList<Point2D>();
    private ArrayList<Point2D> backEndPoint = new ArrayList<Point2D>();

    public FoldLine3D() {
    }

    /**
     * 构造函数
     *
     * @param zValue  z坐标值
     * @param dValue  3D图深度
     */
    public FoldLine3D(float zValue, float dValue) {
        setZ(zValue);
        setDeep(dValue);
    }

    /**
     * Narrows both values to float, so very precise doubles lose digits.
     */
    public FoldLine3D(double z,double deep){
        setZ((float)z);
        setDeep((float)deep);
    }
    /**
     * 移动画笔
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void moveTo(float x, float y) {
        getType_list().add(MOVE_TO);
        getPoint_list().add(new Point2D.Float(x, y));
    }

    /**
     * 画线到指定点
     *
     * @param x x坐标
     * @param y y坐标
     */
    public void lineTo(float x, float y) {
        getType_list().add(LINE_TO);
        getPoint_list().add(new Point2D.Float(x, y));
    }

    public void setTopSize(int topSize) {
        this.topSize = topSize;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * 闭合路径
     */
    public void closePath() {
        // Walks back over trailing line entries to the most recent MOVE_TO and appends a line back
        // to that point. For types [M, L, L] on points A, B, C, the loop stops at 0 and appends a
        // line to A. If no MOVE_TO exists, i ends at -1 and nothing is added. The appended entry
        // is the same Point2D object, not a copy.
        int last = getType_list().size() - 1;
        int i = last;
        for (; i >= 0 && ComparatorUtils.equals(getType_list().get(i), LINE_TO); i--) {
        }
        if (i >= 0) {
            getType_list().add(LINE_TO);
            getPoint_list().add(getPoint_list().get(i));
        }

    }

    /**
     * 画出三维折线
     *
     * @param g 画笔
     * @param shapeType 形状类型
     */
    public void draw(Graphics g, int shapeType) {
        Graphics2D g2d = (Graphics2D)g;
        // The order of the paint calls is the painter's order: each later fill covers the earlier
        // ones, so the side faces sit underneath and the translucent front is on top.
        calculatePaths();
        paintLeftRight(g);
        paintFlat(g);
        paintPositive(g);
        paintBack(g);
        if (isFirst) {
            paintBottom(g);
        }
        paintFront(g);
    }

    private void paintBottom(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Paint backup = g2d.getPaint();
        Color baseColor = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            baseColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if (baseColor != null) {
            // The bottom quad spans from the second-to-last point to the point at index topSize.
            // It is extruded from z to z - deep like the segment quads, so the list needs at least
            // two points and more than topSize entries.
            double x1 = ((Point2D) point_list.get(point_list.size() - 2)).getX();
            double y1 = ((Point2D) point_list.get(point_list.size() - 2)).getY();
            double x2 = ((Point2D) point_list.get(topSize)).getX();
            double y2 = ((Point2D) point_list.get(topSize)).getY();
            Point2D p1 = projection.projectee(x1, y1, z);
            Point2D p2 = projection.projectee(x2, y2, z);
            Point2D p3 = projection.projectee(x2, y2, z - deep);
            Point2D p4 = projection.projectee(x1, y1, z - deep);
            GeneralPath shape = new GeneralPath();
            shape.moveTo((float) p1.getX(), (float) p1.getY());
            shape.lineTo((float) p2.getX(), (float) p2.getY());
            shape.lineTo((float) p3.getX(), (float) p3.getY());
            shape.lineTo((float) p4.getX(), (float) p4.getY());
            shape.closePath();
            g2d.setPaint(baseColor);
            g2d.fill(shape);
        }
        g2d.setPaint(backup);
    }

    private void paintBack(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Paint backup = g2d.getPaint();
        Color baseColor = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            baseColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if (baseColor != null) {
            // Both gradient ends are variants of the series colour, so falling segments are shaded
            // apart from rising ones, which start at the plain base colour.
            Color startColor = ChartUtils.getColorFromBaseColor(baseColor, 0, -0.05, 0.1);
            Color endColor = ChartUtils.getColorFromBaseColor(baseColor, 0, -0.2, 0.25);
            int len = backPaths.size();
            for (int i = 0; i < len; i++) {
                GeneralPath shape = backPaths.get(i);
                // The gradient is anchored at the unprojected segment end points taken from
                // point_list, not at the projected quad corners.
                g2d.setPaint(new GradientPaint(backStartPoint.get(i), startColor, backEndPoint.get(i), endColor));
                g2d.fill(shape);
            }
        }
        g2d.setPaint(backup);
    }

    private void paintPositive(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Paint backup = g2d.getPaint();
        Color baseColor = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            baseColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if (baseColor != null) {
            // Rising quads (end y smaller than start y, so higher on screen in Java 2D
            // coordinates) fade from the plain base colour at the start point to this variant at
            // the end point.
            Color endColor = ChartUtils.getColorFromBaseColor(baseColor, 0, -0.2, 0.35);
            int len = positivePaths.size();
            for (int i = 0; i < len; i++) {
                GeneralPath shape = positivePaths.get(i);
                g2d.setPaint(new GradientPaint(positiveStartPoint.get(i), baseColor, positiveEndPoint.get(i), endColor));
                g2d.fill(shape);
            }
        }
        g2d.setPaint(backup);
    }

    public void paintFlat(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Paint backup = g2d.getPaint();
        Color baseColor = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            baseColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if (baseColor != null) {
            // Level runs get one flat fill in the base colour with no gradient, so they read as a
            // single face per run.
            int len = flatPathArray.size();
            for (int i = 0; i < len; i++) {
                ArrayList<GeneralPath> tmpList = flatPathArray.get(i);
                g2d.setPaint(baseColor);
                g2d.fill(getLineShape(tmpList));
            }
        }
        g2d.setPaint(backup);
    }

    private GeneralPath getLineShape(ArrayList<GeneralPath> paths) {
        // Subpaths are appended with connect set to false, so separate quads are not joined by
        // extra edges.
        GeneralPath shape = new GeneralPath();
        int len = paths.size();
        for (int i = 0; i < len; i++) {
            shape.append(paths.get(i), false);
        }
        return shape;
    }

    private void paintLeftRight(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        Paint backup = g2d.getPaint();
        Color baseColor = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            baseColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if (baseColor != null) {
            // All quads are built here, including segments past topSize that calculatePaths leaves
            // out. When only the first entry is a MOVE_TO, quad k joins points k and k+1. So the
            // last quad is taken as the left side, and index topSize - 1 is the segment from point
            // topSize - 1 to point topSize. Both faces get the same colour.
            GeneralPath[] shapes = getGeneralPaths();
            GeneralPath left = shapes[shapes.length - 1];
            GeneralPath right = shapes[topSize - 1];
            Color leftColor = ChartUtils.getColorFromBaseColor(baseColor, 0, 0.1, -0.1);
            g2d.setPaint(leftColor);
            g2d.fill(left);
            g2d.fill(right);
        }
        g2d.setPaint(backup);
    }

    protected void paintFront(Graphics g) {
        GeneralPath shape = getFrontArea();
        Point2D startPoint = getTopPoint();
        Point2D endPoint = getBottomPoint();
        Graphics2D g2d = (Graphics2D)g;
        Paint backup = g2d.getPaint();
        // The composite is saved here and restored at the end, because this method switches to 80%
        // alpha and would otherwise leave the caller drawing translucently.
        Composite composite = g2d.getComposite();
        Color baseColor = null;
        if (getColorInfo() != null && getColorInfo().getSeriesAttrColor().getSeriesColor() != null) {
            baseColor = getColorInfo().getSeriesAttrColor().getSeriesColor();
        }
        if (baseColor != null) {
            Color endColor = ChartUtils.getColorFromBaseColor(baseColor, 0, -0.2, 0.25);
            // The gradient runs from the lowest point on screen (largest y) in the base colour to
            // the highest point in the variant colour.
            GradientPaint paint = new GradientPaint(endPoint, baseColor, startPoint, endColor);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            g2d.setPaint(paint);
            g2d.fill(shape);
        }
        g2d.setPaint(backup);
        g2d.setComposite(composite);
    }

    private void calculatePaths() {
        ArrayList<GeneralPath> tmpList = new ArrayList<GeneralPath>();
        int lastIndex = -1;
        // Segment i joins point i to point i + 1, so only segments up to index topSize - 2 are
        // visited, and a segment is skipped when point i + 1 opens a new subpath.
        for (int i = 0; i < topSize - 1; i++) {//去掉最下面的那两条 dependencyLine
            if (!ComparatorUtils.equals(getType_list().get(i + 1), MOVE_TO)) {
                double x1 = ((Point2D) getPoint_list().get(i)).getX();
                double y1 = ((Point2D) getPoint_list().get(i)).getY();
                double x2 = ((Point2D) getPoint_list().get(i + 1)).getX();
                double y2 = ((Point2D) getPoint_list().get(i + 1)).getY();
                Point2D p1 = getProjection().projectee(x1, y1, getZ());
                Point2D p2 = getProjection().projectee(x2, y2, getZ());
                Point2D p3 = getProjection().projectee(x2, y2, getZ() - getDeep());
                Point2D p4 = getProjection().projectee(x1, y1, getZ() - getDeep());

                GeneralPath shape = new GeneralPath();
                shape.moveTo((float) p1.getX(), (float) p1.getY());
                shape.lineTo((float) p2.getX(), (float) p2.getY());
                shape.lineTo((float) p3.getX(), (float) p3.getY());
                shape.lineTo((float) p4.getX(), (float) p4.getY());
                shape.closePath();
                // Screen y grows downward, so y1 > y2 means the segment rises toward its end
                // point; y1 < y2 means it falls; equal y means a level segment.
                if (y1 > y2) {
                    positivePaths.add(shape);
                    positiveStartPoint.add((Point2D) getPoint_list().get(i));
                    positiveEndPoint.add((Point2D) getPoint_list().get(i + 1));
                } else if (y1 < y2) {
                    backPaths.add(shape);
                    backStartPoint.add((Point2D) getPoint_list().get(i));
                    backEndPoint.add((Point2D) getPoint_list().get(i + 1));
                } else {
                    // lastIndex holds the index of the last level segment seen. When it equals i -
                    // 1, this segment continues the current run; at i == 0 this also holds because
                    // lastIndex starts at -1. Example with topSize 5 and level segments 0, 1 and
                    // 3: segments 0 and 1 join one run. At 3, lastIndex is 1, so [0, 1] is flushed
                    // and [3] starts. The check after the loop then stores [3], giving [[0, 1],
                    // [3]].
                    if (lastIndex == i - 1) {
                        tmpList.add(shape);
                        // The last visited segment closes its run here, leaving tmpList empty so
                        // the check after the loop does not add it twice.
                        if (i == topSize - 2) {
                            flatPathArray.add(tmpList);
                            tmpList = new ArrayList<GeneralPath>();
                        }
                    } else {
                        // The first level segment starts the first group. When a later,
                        // non-adjacent level run begins, the group before it is flushed. The shape
                        // that starts the new run opens the next group.
                        if (lastIndex == -1) {
                            tmpList.add(shape);
                            lastIndex = i;
                            continue;
                        }
                        flatPathArray.add(tmpList);//一个数组表示连续处于同一水平线的线段集合,前面是在一个新的数据上,出现那种两点处于同一水平面的数据
                        tmpList = new ArrayList<GeneralPath>();//这里是另一个开始出现同水平面的数据了
                        tmpList.add(shape);
                    }
                    lastIndex = i;
                }
            }
        }
        // Flushes a run that was still open when the loop ended, such as one started in the else
        // branch on the last segment.
        if (!tmpList.isEmpty()) {
            flatPathArray.add(tmpList);
        }
    }

    /**
     * 返回形状
     *
     * @return 路径
     */
    public Shape getShape() {
        // getFrontArea returns a new path on each call, so appending the quads to it here changes
        // no stored state.
        GeneralPath shape = this.getFrontArea();
        shape.append(this.getLineShape(), false);
        return shape;
    }

    /**
     * 返回三维线段的形状
     *
     * @return 形状
     */
    public Shape getLineShape() {
        GeneralPath totalShape = new GeneralPath();
        GeneralPath[] shapes = getGeneralPaths();
        for (int i = 0; i < shapes.length; i++) {
            totalShape.append(shapes[i], false);
        }
        return totalShape;
    }

    private GeneralPath[] getGeneralPaths() {
        List tmpList = new ArrayList();
        // Same quad construction as calculatePaths, but over every point rather than only the top
        // edge, and without any sorting by direction.
        for (int i = 0; i < getPoint_list().size() - 1; i++) {
            if (!ComparatorUtils.equals(getType_list().get(i + 1), MOVE_TO)) {
                double x1 = ((Point2D) getPoint_list().get(i)).getX();
                double y1 = ((Point2D) getPoint_list().get(i)).getY();
                double x2 = ((Point2D) getPoint_list().get(i + 1)).getX();
                double y2 = ((Point2D) getPoint_list().get(i + 1)).getY();
                Point2D p1 = getProjection().projectee(x1, y1, getZ());
                Point2D p2 = getProjection().projectee(x2, y2, getZ());
                Point2D p3 = getProjection().projectee(x2, y2, getZ() - getDeep());
                Point2D p4 = getProjection().projectee(x1, y1, getZ() - getDeep());
                GeneralPath shape = new GeneralPath();
                shape.moveTo((float) p1.getX(), (float) p1.getY());
                shape.lineTo((float) p2.getX(), (float) p2.getY());
                shape.lineTo((float) p3.getX(), (float) p3.getY());
                shape.lineTo((float) p4.getX(), (float) p4.getY());
                shape.closePath();
                tmpList.add(shape);
            }
        }
        return ((GeneralPath[]) tmpList.toArray(new GeneralPath[tmpList.size()]));
    }

    /**
     * 返回正面区域
     *
     * @return 正面区域的路径
     */
    private GeneralPath getFrontArea() {
        GeneralPath totalShape = new GeneralPath();
        // Every point is joined in list order, whatever its type marker, and the polygon is closed
        // back to the first point. An empty list gives an empty path.
        for (int i = 0; i < getPoint_list().size(); i++) {
            Point2D p = getProjection().projectee(((Point2D) getPoint_list().get(i)).getX(), ((Point2D) getPoint_list().get(i)).getY(), getZ());
            if (i == 0) {
                totalShape.moveTo((float) p.getX(), (float) p.getY());
            } else {
                totalShape.lineTo((float) p.getX(), (float) p.getY());
            }
        }
        totalShape.closePath();
        return totalShape;
    }

    private Point2D getBottomPoint() {
        // Returns the point with the largest y, which is the lowest point on screen; ties keep the
        // earliest point. Needs at least one point.
        Point2D point = (Point2D) getPoint_list().get(0);
        double max = point.getY();
        for (int i = 0; i < getPoint_list().size(); i++) {
            if (max < ((Point2D) getPoint_list().get(i)).getY()) {
                point = (Point2D) getPoint_list().get(i);
                max = point.getY();
            }
        }
        return point;
    }

    private Point2D getTopPoint() {
        // Mirror of getBottomPoint: returns the point with the smallest y, which is the highest on
        // screen, keeping the earliest on ties.
        Point2D point = (Point2D) getPoint_list().get(0);
        double min = point.getY();
        for (int i = 0; i < getPoint_list().size(); i++) {
            if (min > ((Point2D) getPoint_list().get(i)).getY()) {
                point = (Point2D) getPoint_list().get(i);
                min = point.getY();
            }
        }
        return point;
    }

    /**
     * 设置坐标z
     *
     * @param z 坐标值
     */
    public void setZ(float z) {
        this.z = z;
    }

    /**
     * 获取z坐标值
     *
     * @return z坐标值
     */
    public float getZ() {
        return z;
    }

    /**
     * 设置投影
     *
     * @param projection 投影
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    /**
     * 获取投影
     *
     * @return 投影
     */
    public Projection getProjection() {
        return projection;
    }

    /**
     * 设置3D图形深度
     *
     * @param deep 深度
     */
    public void setDeep(float deep) {
        this.deep = deep;
    }

    /**
     * 获取3D图形深度
     *
     * @return 深度
     */
    public float getDeep() {
        return deep;
    }

    /**
     * 设置点链表
     *
     * @param list 链表
     */
    public void setPoint_list(List list) {
        // Stores the caller's list itself, so later changes the caller makes to that list show up
        // here; it must stay parallel with type_list.
        this.point_list = list;
    }

    /**
     * 获取点链表
     *
     * @return 链表
     */
    public List getPoint_list() {
        return point_list;
    }

    /**
     * 设置类型链表
     *
     * @param list 链表
     */
    public void setType_list(List list) {
        this.type_list = list;
    }

    /**
     * 获取类型链表
     *
     * @return 链表
     */
    public List getType_list() {
        return type_list;
    }

    /**
     * 设置颜色
     *
     * @param colorInfo 颜色
     */
    public void setColorInfo(ColorInfo colorInfo) {
        this.colorInfo = colorInfo;
    }

    /**
     * 获取颜色
     *
     * @return 颜色信息类
     */
    public ColorInfo getColorInfo() {
        return colorInfo;
    }

    /**
     * 判断两个三维折线是否相等
     *
     * @param obj 三维折线
     * @return 如果相等返回true，否则返回false
     */
    public boolean equals(Object obj) {

        if (!(obj instanceof FoldLine3D)) {
            return false;
        }

        FoldLine3D formula = (FoldLine3D) obj;
        // Compares z, deep, projection, the points in order and then the type markers; colorInfo,
        // topSize and isFirst are not part of the comparison.
        if (formula.getZ() != this.getZ()) {
            return false;
        }

        if (formula.getDeep() != this.getDeep()) {
            return false;
        }

        if (!ComparatorUtils.equals(formula.getProjection(), this.getProjection())) {
            return false;
        }

        if (formula.getPoint_list().size() != this.getPoint_list().size()) {
            return false;
        }

        for (int i = 0; i < formula.getPoint_list().size(); i++) {
            if (!ComparatorUtils.equals(formula.getPoint_list().get(i), this.getPoint_list().get(i))) {
                return false;
            }
        }

        // This loop runs over the other object's type list size.
        for (int i = 0; i < formula.getType_list().size(); i++) {
            if (!ComparatorUtils.equals(formula.getType_list().get(i), this.getType_list().get(i))) {
                return false;
            }
        }

        return true;
    }

    public JSONObject toJSONObject(Repository repository) throws JSONException {
        JSONObject jo = super.toJSONObject(repository);

        jo.put("deep", deep);
        jo.put("z", z);

        // The point list is written as given, and the type markers are not written; projection and
        // colorInfo are added only when they are non-null.
        jo.put("point_list", point_list);

        if(projection != null){
            jo.put("projection", projection.toJSONObject());
        }

        if(colorInfo != null){
            jo.put("colorInfo", colorInfo.toJSONObject(repository));
        }

        return jo;
    }
}
