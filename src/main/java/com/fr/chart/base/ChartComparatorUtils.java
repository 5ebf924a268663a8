/*
 * Compares chart geometry by value: equals settles identity and nulls first, then compares two
 * rectangles by their four doubles and two GeneralPaths through pathEquals. Every other pair,
 * including mixed kinds, goes to ComparatorUtils.
 */
package com.fr.chart.base;

import com.fr.general.ComparatorUtils;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Equality of chart geometry: rectangles by their frame, paths segment by segment, anything else
 * through ComparatorUtils.
 */
public class ChartComparatorUtils {

    /**
     * Six doubles fit the largest segment, a cubic curve of three points.
     */
    private static final int SEGMENT_COORDS = 6;

    private ChartComparatorUtils() {
    }

    public static boolean equals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Rectangle2D && b instanceof Rectangle2D) {
            Rectangle2D r1 = (Rectangle2D) a;
            Rectangle2D r2 = (Rectangle2D) b;
            // Compares exact doubles, so a Float and a Double rectangle with the same frame are
            // equal.
            return r1.getX() == r2.getX() && r1.getY() == r2.getY()
                    && r1.getWidth() == r2.getWidth() && r1.getHeight() == r2.getHeight();
        }
        if (a instanceof GeneralPath && b instanceof GeneralPath) {
            return pathEquals((Shape) a, (Shape) b);
        }
        return ComparatorUtils.equals(a, b);
    }

    private static boolean pathEquals(Shape s1, Shape s2) {
        PathIterator it1 = s1.getPathIterator(null);
        PathIterator it2 = s2.getPathIterator(null);
        // The same segments under different winding rules fill differently, so the paths count as
        // unequal.
        if (it1.getWindingRule() != it2.getWindingRule()) {
            return false;
        }
        double[] c1 = new double[SEGMENT_COORDS];
        double[] c2 = new double[SEGMENT_COORDS];
        while (!it1.isDone() && !it2.isDone()) {
            // Clearing both buffers matters because a line fills only two slots. Stale coordinates
            // left by an earlier curve would otherwise make equal segments differ.
            Arrays.fill(c1, 0);
            Arrays.fill(c2, 0);
            if (it1.currentSegment(c1) != it2.currentSegment(c2) || !Arrays.equals(c1, c2)) {
                return false;
            }
            it1.next();
            it2.next();
        }
        // One iterator still going here means one path has extra segments.
        return it1.isDone() && it2.isDone();
    }
}
