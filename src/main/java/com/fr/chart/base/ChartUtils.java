/*
 * Holds static helpers for chart drawing and setup: text-to-image rendering, pie-arc label
 * anchors, color derivation, open border paths, polyline smoothing, and turning a cell-reference
 * string into a formula. It also maps numeric style and position codes to names, and looks up the
 * current preset color scheme in ChartPreStyleConfig, converting it to an AttrFillStyle. Its
 * public arrays are fixed sample categories, series and values; the localized ones are built once,
 * when the class loads. The methods keep no state between calls, apart from the localized sample
 * labels fixed at that time.
 */
package com.fr.chart.base;

import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.ChartColorMatching;
import com.fr.base.ChartPreStyleConfig;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChartUtils {
    private static final double CENTER = 0.5;
    private static final int FONT_SIZE_NORENDER = 14;
    private static final float SCALE = 0.6F;
    private static final float CIRCLE = 360.0F;
    /**
     * Maps position codes to names; getPositionString returns "" for a code that is not listed
     * here, such as 7.
     */
    private static final HashMap<Integer, String> POS_STRING = new HashMap() {
        {
            this.put(0, "center");
            this.put(2, "left");
            this.put(4, "right");
            this.put(1, "top");
            this.put(3, "bottom");
            this.put(8, "right-top");
            this.put(5, "inside");
            this.put(6, "outside");
        }
    };
    /**
     * Codes 0 and 1 both give "fill" and 2 gives "gradient"; these are the two codes set by
     * chartColorMatching2AttrFillStyle.
     */
    private static final HashMap<Integer, String> FILL_STYLE = new HashMap() {
        {
            this.put(0, "fill");
            this.put(1, "fill");
            this.put(2, "gradient");
        }
    };
    /**
     * Code 3 has no entry here, so getPlotStyleString returns "" for it.
     */
    private static final HashMap<Integer, String> PLOT_STYLE = new HashMap() {
        {
            this.put(1, "3D");
            this.put(2, "highlight");
            this.put(4, "gradient");
            this.put(5, "transparent");
        }
    };
    /**
     * Keys are localization keys, values are fixed identifiers; getConditionName matches a key's
     * localized text back to its identifier.
     */
    public static final HashMap<String, String> CONDITION_NAME = new HashMap() {
        {
            this.put("Fine-Engine_Chart_Series_Index", "SeriesIndex");
            this.put("Fine-Engine_Chart_Series_Name", "SeriesName");
            this.put("Fine-Engine_Chart_Category_Index", "CategoryIndex");
            this.put("Fine-Engine_Chart_Category_Name", "CategoryName");
            this.put("Fine-Engine_Chart_Series_Value", "Value");
            this.put("Fine-Engine_Chart_Project_ID", "ProjectID");
            this.put("Fine-Engine_Chart_Step_Name", "StepName");
            this.put("Fine-Engine_Chart_Step_Index", "StepIndex");
            this.put("Fine-Engine_Chart_Area_Name", "AreaName");
            this.put("Fine-Engine_Chart_Area_Value", "AreaValue");
        }
    };
    /**
     * Matched by position to the names in ChartPreStyleConfig order: the name at index k yields
     * entry k. Names past index 9 yield "".
     */
    private static final String[] DEFINED_COLORS = new String[]{"bright", "elegant", "soft", "simple", "retro", "business", "fresh", "classic", "gradual", "nostalgia"};
    /**
     * Sample labels are localized through Inter once, during class initialization, so they keep
     * the language in effect at that moment.
     */
    public static final Object[] CATEGORY_STRING = new Object[]{Inter.getLocText("Fine-Engine_Chart_Category_Name") + "1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "2", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "3"};
    public static final Object[] MORE_SECOND_CATE = new Object[]{Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y2", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y3", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y2", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y3"};
    public static final Object[] SECOND_CATE = new Object[]{Inter.getLocText("Fine-Engine_Chart_Category_Name") + "X1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "X2"};
    public static final Object[] MORE_SERIES = new Object[]{Inter.getLocText("Fine-Engine_Chart_Series") + "1", Inter.getLocText("Fine-Engine_Chart_Series") + "2", Inter.getLocText("Fine-Engine_Chart_Series") + "3"};
    /**
     * Three rows, one per entry of MORE_SERIES, each with six values, one per MORE_SECOND_CATE
     * label; the values are strings, not numbers.
     */
    public static final Object[][] MORE_SECOND_VALUES = new Object[][]{new Object[]{"40", "50", "30", "40", "50", "30"}, new Object[]{"25", "45", "55", "25", "45", "55"}, new Object[]{"25", "45", "55", "25", "45", "55"}};
    public static final Object[] MORE_THIRD_CATE = new Object[]{Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z2", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z2", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z2", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Z2"};
    public static final Object[] THIRD_SECOND_CATE = new Object[]{Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "Y2"};
    public static final Object[] THIRD_CATE = new Object[]{Inter.getLocText("Fine-Engine_Chart_Category_Name") + "X1", Inter.getLocText("Fine-Engine_Chart_Category_Name") + "X2"};
    /**
     * Three rows of eight values, matching the three series and the eight MORE_THIRD_CATE labels.
     */
    public static final Object[][] MORE_THIRD_VALUES = new Object[][]{new Object[]{"40", "50", "30", "40", "50", "30", "40", "50"}, new Object[]{"25", "45", "55", "25", "45", "55", "40", "50"}, new Object[]{"25", "45", "55", "25", "45", "55", "25", "45"}};
    /**
     * These final fields are assigned in the static block at the end of the class.
     */
    public static final Object[] CATEGORY_DATE;
    public static final Object[] LONG_CATEGORY_STRING;
    public static final Object[] LONG_CATEGORY_DATE;
    public static final Object[] STOCK_CATEGORY_DATE;
    public static final String[] STOCK_CATEGORY_STRING;

    private ChartUtils() {
    }

    /**
     * Passing null, or a TextAttr without a font, falls back to FRFont.getInstance(); in the
     * second case the caller's TextAttr is modified.
     */
    public static final Image string2Image(String str, TextAttr textAttribute) {
        if (textAttribute == null) {
            textAttribute = new TextAttr(FRFont.getInstance());
        }

        if (textAttribute.getFRFont() == null) {
            textAttribute.setFRFont(FRFont.getInstance());
        }

        FRFont frFont = textAttribute.getFRFont();
        // Measures str in SimSun one size above the requested font, not in the font actually
        // drawn. For size 12 it measures at 13; a 50 by 15 box then gives a 53 by 16 image.
        Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(str, new TextAttr(FRFont.getInstance("SimSun", 0, frFont.getSize() + 1)), 72);
        BufferedImage image = new BufferedImage((int)d.getWidth() + 3, (int)d.getHeight() + 1, 6);
        Graphics2D g2d = image.createGraphics();
        // Antialiasing is switched off for fonts of size 14 or below; larger fonts keep the
        // graphics default.
        if (frFont.getSize() <= 14) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        g2d.setPaint(frFont.getForeground());
        g2d.setFont(frFont);
        // The baseline sits at y equal to the font size and x at 2, inside the 3-pixel extra width
        // added to the image.
        g2d.drawString(str, 2, frFont.getSize());
        g2d.dispose();
        image.flush();
        return image;
    }

    /**
     * Returns null for any shape that is not an Arc2D.
     */
    public static Point2D getArc2DCenterAnglePoint(Shape shape) {
        if (!(shape instanceof Arc2D)) {
            return null;
        } else {
            Arc2D arc = (Arc2D)shape;
            // Arc2D angles run counterclockwise while screen y grows downward, so the mid angle is
            // negated before the cosine and sine.
            double a = Math.toRadians(-arc.getAngleStart() - arc.getAngleExtent() / 2.0);
            // Gives the boundary point at the middle of the sweep. For a 100 by 100 frame at the
            // origin, with start 0 and extent 90, a = -45 degrees, so x = 85.4 and y = 14.6, the
            // upper right.
            double x = arc.getX() + (0.5 + 0.5 * Math.cos(a)) * arc.getWidth();
            double y = arc.getY() + (0.5 + 0.5 * Math.sin(a)) * arc.getHeight();
            return new Point2D.Double(x, y);
        }
    }

    /**
     * Returns null unless the preset stored under the current style name is a ChartColorMatching.
     * The result carries that name as its fill style name.
     */
    public static AttrFillStyle getColorFillStyleInPre() {
        ChartPreStyleConfig preStyleConfig = ChartPreStyleConfig.getInstance();
        Object fillStyle = preStyleConfig.getPreStyle(preStyleConfig.getCurrentStyle());
        if (fillStyle instanceof ChartColorMatching) {
            AttrFillStyle attrFillStyle = chartColorMatching2AttrFillStyle((ChartColorMatching)fillStyle);
            if (attrFillStyle != null) {
                attrFillStyle.setFillStyleName(preStyleConfig.getCurrentStyle());
                return attrFillStyle;
            }
        }

        return null;
    }

    /**
     * Each channel is divided by factor and capped at 255; i is the floor of 1/(1-factor).
     */
    public static Color brighterWithFactor(Color c, double factor) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        int i = (int)(1.0 / (1.0 - factor));
        // Pure black would stay black under division, so it becomes gray (i,i,i) instead; a factor
        // of 0.7 gives i = 3.
        if (r == 0 && g == 0 && b == 0) {
            return new Color(i, i, i);
        } else {
            // Small nonzero channels are first raised to i so that division visibly brightens
            // them. With factor 0.7, (100,0,2) becomes (142,0,4), and a zero channel stays zero.
            if (r > 0 && r < i) {
                r = i;
            }

            if (g > 0 && g < i) {
                g = i;
            }

            if (b > 0 && b < i) {
                b = i;
            }

            return new Color(Math.min((int)((double)r / factor), 255), Math.min((int)((double)g / factor), 255), Math.min((int)((double)b / factor), 255));
        }
    }

    /**
     * Draws the left, bottom and right sides, leaving the path open so a stroke omits the top
     * edge, with y growing downward. A non-positive width or height gives an empty path.
     */
    public static GeneralPath getBoundsWithoutTop(Rectangle2D rec) {
        float x = (float)rec.getX();
        float y = (float)rec.getY();
        float w = (float)rec.getWidth();
        float h = (float)rec.getHeight();
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y);
            path.lineTo(x, y + h);
            path.lineTo(x + w, y + h);
            path.lineTo(x + w, y);
            return path;
        } else {
            return new GeneralPath();
        }
    }

    /**
     * Draws the left, top and right sides, starting at the bottom-left corner so the bottom edge
     * is left out.
     */
    public static GeneralPath getBoundsWithoutBottom(Rectangle2D rec) {
        float x = (float)rec.getX();
        float y = (float)rec.getY();
        float w = (float)rec.getWidth();
        float h = (float)rec.getHeight();
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y + h);
            path.lineTo(x, y);
            path.lineTo(x + w, y);
            path.lineTo(x + w, y + h);
            return path;
        } else {
            return new GeneralPath();
        }
    }

    /**
     * Draws the top, right and bottom sides, leaving the left edge out.
     */
    public static GeneralPath getBoundsWithoutLeft(Rectangle2D rec) {
        float x = (float)rec.getX();
        float y = (float)rec.getY();
        float w = (float)rec.getWidth();
        float h = (float)rec.getHeight();
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y);
            path.lineTo(x + w, y);
            path.lineTo(x + w, y + h);
            path.lineTo(x, y + h);
            return path;
        } else {
            return new GeneralPath();
        }
    }

    /**
     * Draws the bottom, left and top sides, starting at the bottom-right corner so the right edge
     * is left out.
     */
    public static GeneralPath getBoundsWithoutRight(Rectangle2D rec) {
        float x = (float)rec.getX();
        float y = (float)rec.getY();
        float w = (float)rec.getWidth();
        float h = (float)rec.getHeight();
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x + w, y + h);
            path.lineTo(x, y + h);
            path.lineTo(x, y);
            path.lineTo(x + w, y);
            return path;
        } else {
            return new GeneralPath();
        }
    }

    /**
     * Two separate subpaths, one per vertical side, joined by moveTo so no line connects them.
     */
    public static GeneralPath getBoundsLeftAndRight(Rectangle2D rec) {
        float x = (float)rec.getX();
        float y = (float)rec.getY();
        float w = (float)rec.getWidth();
        float h = (float)rec.getHeight();
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y);
            path.lineTo(x, y + h);
            path.moveTo(x + w, y);
            path.lineTo(x + w, y + h);
            return path;
        } else {
            return new GeneralPath();
        }
    }

    /**
     * Two separate subpaths for the top and bottom edges only.
     */
    public static GeneralPath getBoundsTopAndBottom(Rectangle2D rec) {
        float x = (float)rec.getX();
        float y = (float)rec.getY();
        float w = (float)rec.getWidth();
        float h = (float)rec.getHeight();
        if (!(w <= 0.0F) && !(h <= 0.0F)) {
            GeneralPath path = new GeneralPath();
            path.moveTo(x, y);
            path.lineTo(x + w, y);
            path.moveTo(x, y + h);
            path.lineTo(x + w, y + h);
            return path;
        } else {
            return new GeneralPath();
        }
    }

    // Appends a smoothed version of the polyline in shape to gp, using control points
    // derived from segment midpoints.
    public static void curveTo(GeneralPath gp, GeneralPath shape) {
        List list = new ArrayList();
        // Keeps only the first coordinate pair of each segment, so the shape is read as a list of
        // polyline points.
        for(PathIterator pit = shape.getPathIterator(new AffineTransform()); !pit.isDone(); pit.next()) {
            double[] pos = new double[2];
            pit.currentSegment(pos);
            list.add(pos);
        }

        // With two points or fewer there is nothing to smooth, so the shape is appended unchanged.
        if (list.size() <= 2) {
            gp.append(shape, true);
        } else {
            float[] x = new float[list.size()];
            float[] y = new float[list.size()];

            int i;
            for(i = 0; i < list.size(); ++i) {
                double[] pos = (double[])list.get(i);
                x[i] = (float)pos[0];
                y[i] = (float)pos[1];
            }

            // nextX and nextY hold the midpoints of consecutive points, one fewer than the points.
            float[] nextX = new float[list.size() - 1];
            float[] nextY = new float[list.size() - 1];

            for(i = 0; i < nextX.length; ++i) {
                nextX[i] = (x[i] + x[i + 1]) / 2.0F;
                nextY[i] = (y[i] + y[i + 1]) / 2.0F;
            }

            // Each interior point gets two control points, one before and one after it, hence
            // 2*(n-2) slots.
            float[] nextControlX = new float[(x.length - 2) * 2];
            float[] nextControlY = new float[(y.length - 2) * 2];

            for(i = 1; i < nextX.length; ++i) {
                // c shifts both neighboring midpoints so that their average lands on the point
                // itself. The controls are then pulled 0.6 of the way from the point toward each
                // shifted midpoint. For (0,0),(10,10),(20,0): the midpoints are (5,5) and (15,5),
                // c = (0,5), and the controls are (7,10) and (13,10).
                float cx = x[i] - (nextX[i - 1] + nextX[i]) / 2.0F;
                float cy = y[i] - (nextY[i - 1] + nextY[i]) / 2.0F;
                nextControlX[(i - 1) * 2] = x[i] + (nextX[i - 1] + cx - x[i]) * 0.6F;
                nextControlY[(i - 1) * 2] = y[i] + (nextY[i - 1] + cy - y[i]) * 0.6F;
                nextControlX[(i - 1) * 2 + 1] = x[i] + (nextX[i] + cx - x[i]) * 0.6F;
                nextControlY[(i - 1) * 2 + 1] = y[i] + (nextY[i] + cy - y[i]) * 0.6F;
            }

            GeneralPath curve = new GeneralPath(1);
            curve.moveTo(x[0], y[0]);

            // The first and last segments are quadratic, using the single control available at
            // their inner end. Middle segments are cubic, using the previous point's trailing
            // control and this point's leading one. In the example this gives a horizontal tangent
            // at (10,10).
            for(i = 1; i < x.length; ++i) {
                if (i == 1) {
                    curve.quadTo(nextControlX[0], nextControlY[0], x[i], y[i]);
                } else if (i == x.length - 1) {
                    curve.quadTo(nextControlX[nextControlX.length - 1], nextControlY[nextControlY.length - 1], x[i], y[i]);
                } else {
                    curve.curveTo(nextControlX[(i - 1) * 2 - 1], nextControlY[(i - 1) * 2 - 1], nextControlX[(i - 1) * 2], nextControlY[(i - 1) * 2], x[i], y[i]);
                }
            }

            // Appending with connect set to true joins the curve to gp's current point, if there
            // is one, instead of starting a new subpath.
            gp.append(curve, true);
        }
    }

    /**
     * Null or blank input gives "". Comma-separated elements whose colon-separated parts all pass
     * ColumnRow.validate stay as bare references. Any other element is wrapped in double quotes.
     */
    public static Object string2FormulaStr(String formulaStr) {
        if (formulaStr != null && formulaStr.trim().length() != 0) {
            String targetStr = "";
            String[] elems = StableUtils.splitString(formulaStr.trim(), ',');
            if (elems != null && elems.length > 0) {
                for(int i = 0; i < elems.length; ++i) {
                    String[] steps = StableUtils.splitString(elems[i].trim(), ':');
                    if (steps != null && steps.length > 0) {
                        boolean valid = true;

                        for(int s = 0; s < steps.length; ++s) {
                            if (!ColumnRow.validate(BaseUtils.convertCellStringToColumnRow(steps[s].trim()))) {
                                valid = false;
                            }
                        }

                        if (valid) {
                            if (i == 0) {
                                targetStr = elems[i].trim();
                            } else {
                                targetStr = targetStr + ", " + elems[i].trim();
                            }
                        } else if (i == 0) {
                            targetStr = "\"" + elems[i].trim() + "\"";
                        } else {
                            targetStr = targetStr + ", \"" + elems[i].trim() + "\"";
                        }
                    }
                }

                // Several elements become one array formula: "A1:B2, foo" builds the formula
                // [A1:B2, "foo"].
                if (elems.length > 1) {
                    return BaseFormula.createFormulaBuilder().build("[" + targetStr + "]");
                } else {
                    // A single element is built as a formula only when it was not quoted. A lone
                    // non-reference such as foo is returned as the plain trimmed String, not as a
                    // formula.
                    return elems.length == 1 && (!targetStr.startsWith("\"") || !targetStr.endsWith("\"")) ? BaseFormula.createFormulaBuilder().build(targetStr) : elems[0].trim();
                }
            } else {
                return targetStr;
            }
        } else {
            return "";
        }
    }

    /**
     * Compares the overlap of both extents with <=, so rectangles that only touch count as
     * overlapping: (0,0,10,10) and (10,0,5,5) give true. A null argument also gives true.
     */
    public static boolean rectangleOverlapped(Rectangle2D rect1, Rectangle2D rect2) {
        if (rect1 != null && rect2 != null) {
            double lx = Math.max(rect1.getX(), rect2.getX());
            double ly = Math.max(rect1.getY(), rect2.getY());
            double hx = Math.min(rect1.getX() + rect1.getWidth(), rect2.getX() + rect2.getWidth());
            double hy = Math.min(rect1.getY() + rect1.getHeight(), rect2.getY() + rect2.getHeight());
            return lx <= hx && ly <= hy;
        } else {
            return true;
        }
    }

    /**
     * Shifts the color in HSB space, where hue, saturation and brightness from RGBtoHSB each lie
     * in 0 to 1. HSB2RGB then clamps the shifted values.
     */
    public static Color getColorFromBaseColor(Color baseColor, double hGap, double sGap, double bGap) {
        float[] baseHSB = Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), new float[3]);
        baseHSB[0] += (float)hGap;
        baseHSB[1] += (float)sGap;
        baseHSB[2] += (float)bGap;
        return HSB2RGB(baseHSB[0], baseHSB[1], baseHSB[2]);
    }

    /**
     * Saturation and brightness are clamped to 0..1 and a negative hue to 0. Color.getHSBColor
     * uses only the fractional part of hue, so a hue of 1.2 acts like 0.2.
     */
    private static Color HSB2RGB(float h, float s, float b) {
        if (h < 0.0F) {
            h = 0.0F;
        } else if (h >= 360.0F) {
            h = 360.0F;
        }

        if (s < 0.0F) {
            s = 0.0F;
        } else if (s > 1.0F) {
            s = 1.0F;
        }

        if (b < 0.0F) {
            b = 0.0F;
        } else if (b > 1.0F) {
            b = 1.0F;
        }

        return Color.getHSBColor(h, s, b);
    }

    /**
     * Per channel, values up to 0.5 are scaled by 2(1-alpha) and higher values are mirrored toward
     * 1. With alpha 0.3, channel 0.2 becomes 0.28 and 0.8 becomes 0.88. Alpha must stay in 0..1 so
     * that each result remains in the range the float Color constructor accepts.
     */
    public static Color getShadeStartColor(Color sc, float alpha) {
        float[] rgb = sc.getRGBColorComponents(new float[3]);
        float[] result = new float[3];

        for(int i = 0; i < rgb.length; ++i) {
            if (rgb[i] <= 0.5F) {
                result[i] = 2.0F * rgb[i] * (1.0F - alpha);
            } else {
                result[i] = 1.0F - 2.0F * (1.0F - rgb[i]) * alpha;
            }
        }

        return new Color(result[0], result[1], result[2]);
    }

    /**
     * Mirror of getShadeStartColor with alpha and 1-alpha swapped. With alpha 0.3, channel 0.2
     * becomes 0.12 and 0.8 becomes 0.72; at alpha 0.5 both methods return the input color.
     */
    public static Color getShadeEndColor(Color sc, float alpha) {
        float[] rgb = sc.getRGBColorComponents(new float[3]);
        float[] result = new float[3];

        for(int i = 0; i < rgb.length; ++i) {
            if (rgb[i] <= 0.5F) {
                result[i] = 2.0F * rgb[i] * alpha;
            } else {
                result[i] = 1.0F - 2.0F * (1.0F - rgb[i]) * (1.0F - alpha);
            }
        }

        return new Color(result[0], result[1], result[2]);
    }

    public static String getPositionString(int n) {
        return POS_STRING.get(n) == null ? "" : POS_STRING.get(n);
    }

    public static String getColorStyleString(int n) {
        return FILL_STYLE.get(n) == null ? "fill" : FILL_STYLE.get(n);
    }

    public static String getPlotStyleString(int n) {
        return PLOT_STYLE.get(n) == null ? "" : PLOT_STYLE.get(n);
    }

    /**
     * Builds the list of preset names in the config's iteration order, converted with
     * Utils.objectToString. The position of styleName in that list selects the entry from
     * DEFINED_COLORS.
     */
    public static String getDefinedColorsByName(String styleName) {
        Iterator it = ChartPreStyleConfig.getInstance().names();
        ArrayList list = new ArrayList();

        while(it.hasNext()) {
            list.add(Utils.objectToString(it.next()));
        }

        int index = list.indexOf(styleName);
        int length = DEFINED_COLORS.length;
        return index < 0 || index >= length ? "" : DEFINED_COLORS[index];
    }

    public static AttrFillStyle chartColorMatching2AttrFillStyle(ChartColorMatching chartColorMatching) {
        AttrFillStyle attrFillStyle = new AttrFillStyle();
        // A gradient scheme gets color style 2 and any other scheme gets 1, which FILL_STYLE names
        // "gradient" and "fill".
        attrFillStyle.setColorStyle(chartColorMatching.getGradient() ? 2 : 1);
        List colors = chartColorMatching.getColorList();
        // A null or empty color list falls back to ChartConstants.CHART_COLOR_ARRAY, so the result
        // always carries colors.
        if (colors == null || colors.size() == 0) {
            colors = Arrays.asList(ChartConstants.CHART_COLOR_ARRAY);
        }

        attrFillStyle.setColorList(colors);
        return attrFillStyle;
    }

    /**
     * Compares key against the current localized text of each CONDITION_NAME key and returns the
     * matching identifier, or "" when no localized text equals key.
     */
    public static String getConditionName(String key) {
        String[] names = CONDITION_NAME.keySet().toArray(new String[0]);

        for(int i = 0; i < names.length; ++i) {
            if (ComparatorUtils.equals(Inter.getLocText(names[i]), key)) {
                return CONDITION_NAME.get(names[i]);
            }
        }

        return "";
    }

    static {
        // Runs after all the inline field initializers above, and completes the sample arrays
        // before any caller can read them.
        CATEGORY_DATE = new Object[]{DateUtils.createDate(2001, 1, 1), DateUtils.createDate(2001, 1, 2), DateUtils.createDate(2001, 1, 3)};
        LONG_CATEGORY_STRING = new Object[]{"Apple", "Banana", "Pear", "Orange", "Grape", "Plum"};
        // Six instants spaced 86,400,000 ms apart, beginning at Date(0L).
        LONG_CATEGORY_DATE = new Object[]{new Date(0L), new Date(86400000L), new Date(172800000L), new Date(259200000L), new Date(345600000L), new Date(432000000L)};
        STOCK_CATEGORY_DATE = new Object[]{new Date(0L), new Date(86400000L), new Date(172800000L), new Date(259200000L), new Date(345600000L), new Date(432000000L), new Date(518400000L), new Date(604800000L), new Date(691200000L), new Date(777600000L), new Date(864000000L), new Date(950400000L), new Date(1036800000L), new Date(1123200000L), new Date(1209600000L), new Date(1296000000L), new Date(1382400000L), new Date(1468800000L), new Date(1555200000L), new Date(1641600000L), new Date(1728000000L), new Date(1814400000L), new Date(1900800000L), new Date(1987200000L), new Date(2073600000L)};
        STOCK_CATEGORY_STRING = new String[]{"2010-08-23", "2010-08-24", "2010-08-25", "2010-08-26", "2010-08-27", "2010-08-28", "2010-08-29", "2010-08-30", "2010-08-31", "2010-09-01", "2010-09-02", "2010-09-03", "2010-09-04", "2010-09-05", "2010-09-06", "2010-09-07", "2010-09-08", "2010-09-08", "2010-09-10", "2010-09-11", "2010-09-12", "2010-09-13", "2010-09-14", "2010-09-15", "2010-09-16", "2010-09-17", "2010-09-18", "2010-09-19", "2010-09-20", "2010-09-21", "2010-09-22", "2010-09-23"};
    }
}
