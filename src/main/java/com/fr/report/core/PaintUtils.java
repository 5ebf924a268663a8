/*
 * Paints the designer grid view of a report cell: small coloured corner triangles, a widget icon
 * and an expand-direction arrow that flag cell attributes, followed by the cell content itself. It
 * also paints float elements, HTML content and barcodes, estimates line counts and preferred cell
 * width and height from font metrics at 96 DPI, and clips wrapped text to the lines visible inside
 * a paint rectangle. Each marker painter returns whether it drew, and paintGridCellContent keeps
 * one counter per corner from those results, so a later triangle in the same corner is shifted by
 * CELL_MARK_SIZE instead of covering an earlier one. A static initializer runs two signature
 * checks when the class loads and throws if either fails. fontAttributeMapCache is the only
 * mutable static state.
 */
package com.fr.report.core;

import com.fr.base.AutoChangeLineAndDrawManager;
import com.fr.base.BaseFormula;
import com.fr.base.BaseUtils;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.result.WebChartIDInfo;
import com.fr.code.BarcodeImpl;
import com.fr.code.bar.BarcodeException;
import com.fr.code.bar.core.BarCodeUtils;
import com.fr.code.bar.core.BarcodeAttr;
import com.fr.data.DataUtils;
import com.fr.data.PresentationType;
import com.fr.data.condition.ListCondition;
import com.fr.file.ResultChangeWhenExport;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.ImageWithSuffix;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.script.Calculator;
import com.fr.stable.CoreConstants;
import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.fun.AutoChangeLineAndDrawProcess;
import com.fr.stable.fun.FontProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * Paint helper.
 */
public class PaintUtils {

    //标记的大小
    public static final int CELL_MARK_SIZE = 6;

    /**
     * Each flagged attribute gets its own colour, so triangles stacked in one corner can still be
     * told apart.
     */
    public static final Color CELL_HIGHT_LIGHT_MARK_COLOR = new Color(0xff, 0x0, 0x37);
    public static final Color CELL_PRESENT_MARK_COLOR = new Color(0x0, 0xff, 0xc8);
    public static final Color CELL_PAGINATION_MARK_COLOR = new Color(0x37, 0xff, 0);
    public static final Color CELL_RESULT_MARK_COLOR = new Color(0xc8, 0, 0xff);
    public static final Color CELL_CONDITION_FILTER_MARK_COLOR = new Color(0xff, 0xc8, 0);
    public static final Color CELL_PARAMETER_FILTER_MARK_CONLR = new Color(0, 0x37, 0xff);
    public static final Color CELL_DIRECTION_MARK_COLOR = Color.gray;

    /**
     * Arm length of the expand-direction arrow. It is also the extra pixel allowance added to a
     * measured preferred width.
     */
    private static final int UNIT_SIZE = 4;
    /**
     * Size of the widget icon drawn in the bottom-right corner. The same sizes also cap the
     * sub-report placeholder image.
     */
    private static final int WIDGET_WIDTH = 16;
    private static final int WIDGET_HEIGHT = 16;
    /**
     * Synchronized map from Font to its attribute map. No method here removes entries, so each
     * distinct font stays cached for the life of the class.
     */
    private static Hashtable fontAttributeMapCache = new Hashtable();

    static {
        // Runs once at class load, with verifyFineAssist first. If either check throws,
        // initialization fails and the class cannot be used at all.
        verifyFineAssist();
        verifyLicense();
    }

    /**
     * Only static helpers, so instances are never created.
     */
    private PaintUtils() {
    }

    /**
     * 显示在网格中的单元格.
     *
     * @param g             图形区
     * @param cellElement   单元格元素
     * @param columnSize    列宽
     * @param rowSize       行高
     * @param currentResolution 当前分辨率
     */
    public static void paintGridCellContent(Graphics2D g, TemplateCellElement cellElement, int columnSize, int rowSize, int currentResolution) {
        // Markers in the same corner are counted so that each new triangle starts CELL_MARK_SIZE
        // pixels past the previous one. No marker is ever placed in the bottom-right corner,
        // because the widget icon occupies it.
        int topLeftCount = 0, topRightCount = 0, bottomLeftCount = 0;

        GraphHelper.applyRenderingHints(g);

        // Top-left holds the highlight triangle and then the present triangle. If the highlight
        // was drawn, topLeftCount becomes 1 and the present triangle spans x 6 to 12 instead of 0
        // to 6.
        if (paintHighlightGroupMarkWhenExsit(g, cellElement, topLeftCount)) {
            topLeftCount++;
        }

        if (paintPresentMarkWhenExsit(g, cellElement, topLeftCount)) {
            topLeftCount++;
        }

        // Top-right starts with the pagination triangle. The result mark drawn later moves left by
        // one mark when pagination was drawn.
        if (paintPaginationMarkWhenExsit(g, cellElement, columnSize, topRightCount)) {
            topRightCount++;
        }

        // These two marks do not touch any counter. The widget icon sits in the bottom-right
        // corner and the arrow is a few grey lines in the top-left corner.
        paintWidgetMarkWhenExsit(g, cellElement, columnSize, rowSize);
        paintExpandMarkWhenExsit(g, cellElement);

        Object obj = cellElement.getValue();

        // The result, parameter and condition marks all depend on the value. An empty cell
        // therefore shows only the attribute markers drawn above.
        if (obj == null) {
            return;
        }

        // With pagination already drawn on an 80 px wide cell, the result triangle runs from x 73
        // to 67 rather than 79 to 73.
        if (paintResultMarkWhenExsit(g, obj, columnSize, topRightCount)) {
            topRightCount++;
        }

        // Bottom-left holds the parameter mark first and then the condition mark, which shifts
        // right when both exist.
        if (paintDSColumnParametermarkWhenExsit(g, obj, rowSize, bottomLeftCount)) {
            bottomLeftCount++;
        }

        if (paintDSColumnConditionmarkWhenExsit(g, obj, rowSize, bottomLeftCount)) {
            bottomLeftCount++;
        }

        // Formulas are shown by their content rather than by a computed value, because the grid
        // shows the template.
        if (obj instanceof BaseFormula) {
            obj = ((BaseFormula) obj).getContent();
        }
        if (obj instanceof ImageWithSuffix) {
            obj = ((ImageWithSuffix) obj).getFineImage();
        }
        // Charts become a painter sized to the cell, built with a fresh calculator and empty
        // designer chart info, so formulas inside the chart are not evaluated.
        if (obj instanceof BaseChartCollection) {
            // 不操作公式.
            obj = ((BaseChartCollection) obj).
                    createResultChartPainterWithOutDealFormula(Calculator.createCalculator(), WebChartIDInfo.createEmptyDesignerInfo(), columnSize, rowSize);
        }

        // A sub-report shows a fixed placeholder image, limited to 16×16 or to the cell size if
        // that is smaller, and aligned by the cell style.
        if (obj instanceof ResultSubReport) {
            String imageURL = "/com/fr/base/images/report/painter/subReport.png";
            BufferedImage image = BaseUtils.readImage(imageURL);

            GraphHelper.paintImage(g, columnSize, rowSize, image, 1,
                    BaseUtils.getAlignment4Horizontal(cellElement.getStyle(), image),
                    cellElement.getStyle().getVerticalAlignment(),
                    columnSize > WIDGET_WIDTH ? WIDGET_WIDTH : columnSize,
                    rowSize > WIDGET_HEIGHT ? WIDGET_HEIGHT : rowSize);
        } else {
            // All other values, including the converted image and chart painter, are drawn by the
            // style's own content painter.
            Style.paintContent(g, obj, cellElement.getStyle(), columnSize, rowSize, currentResolution);
        }
    }

    // Paint highlight group mark when exsit.

    /**
     * 判断是否需要画高亮
     *
     * @param g            画家
     * @param cellElement  元素
     * @param width        宽度
     * @return 画了则返回true.
     */
    private static boolean paintHighlightGroupMarkWhenExsit(Graphics2D g, TemplateCellElement cellElement, int width) {
        // A filled right triangle with legs of CELL_MARK_SIZE at the cell origin. It always sits
        // at position 0, whatever the counter says, and the previous paint is restored afterwards.
        if ((cellElement.getHighlightGroup() != null) && (cellElement.getHighlightGroup().size() > 0)) {
            Paint prev = g.getPaint();
            g.setPaint(CELL_HIGHT_LIGHT_MARK_COLOR);
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            path.moveTo(0, 0);
            path.lineTo(0, CELL_MARK_SIZE);
            path.lineTo(CELL_MARK_SIZE, 0);
            GraphHelper.fill(g, path);
            g.setPaint(prev);
            return true;
        }
        return false;
    }

    // Paint present mark when exsit.

    /**
     * 画Present
     *
     * @param g            画家
     * @param cellElement  元素
     * @param width        已画的标记数
     * @return 画了则返回true.
     */
    private static boolean paintPresentMarkWhenExsit(Graphics2D g, TemplateCellElement cellElement, int width) {
        // The triangle is shifted right by width marks. With width 1 its corners are (6,0), (6,6)
        // and (12,0).
        if ((cellElement.getPresent() != null)) {
            Paint paint = g.getPaint();
            g.setPaint(CELL_PRESENT_MARK_COLOR);
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            path.moveTo(width * CELL_MARK_SIZE, 0);
            path.lineTo(width * CELL_MARK_SIZE, CELL_MARK_SIZE);
            path.lineTo(CELL_MARK_SIZE + width * CELL_MARK_SIZE, 0);
            GraphHelper.fill(g, path);
            g.setPaint(paint);
            return true;
        }

        return false;
    }

    // Paint pagination mark when exsit.

    /**
     * 画分页标志
     *
     * @param g            画家
     * @param cellElement  元素
     * @param width        宽度
     * @return 画了则返回true.
     */
    private static boolean paintPaginationMarkWhenExsit(Graphics2D g, TemplateCellElement cellElement, int width, int shiftWidth) {
        // The right edge sits at width − 1 so the triangle stays inside the cell. For an 80 px
        // column with shiftWidth 0 the corners are (79,0), (79,6) and (73,0).
        if (isRightTopMarker(cellElement)) {
            Paint paint = g.getPaint();
            g.setPaint(CELL_PAGINATION_MARK_COLOR);
            //在单元格右上角画一个小三角
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            path.moveTo(width - 1 - shiftWidth * CELL_MARK_SIZE, 0);
            path.lineTo(width - 1 - shiftWidth * CELL_MARK_SIZE, CELL_MARK_SIZE);
            path.lineTo(width - 1 - (shiftWidth + 1) * CELL_MARK_SIZE, 0);
            GraphHelper.fill(g, path);
            g.setPaint(paint);
            return true;
        }

        return false;
    }

    /**
     * 是否是右上角的分页标识
     */
    private static boolean isRightTopMarker(TemplateCellElement cellElement) {
        // Any one of the four page-break flags on the cell's page attribute is enough. A cell with
        // no page attribute has no marker.
        return cellElement.getCellPageAttr() != null && (cellElement.getCellPageAttr().isPageAfterColumn()
                || cellElement.getCellPageAttr().isPageBeforeColumn()
                || cellElement.getCellPageAttr().isPageAfterRow()
                || cellElement.getCellPageAttr().isPageBeforeRow());
    }

    // Paint result mark when exsit.

    /**
     * 画结果标志
     *
     * @param g            画家
     * @param obj          对象
     * @param width        宽度
     * @return 画了则返回true.
     */
    private static boolean paintResultMarkWhenExsit(Graphics2D g, Object obj, int width, int depth) {
        // Drawn only for a data column whose result setting is non-null and not the literal "$$$".
        // The triangle uses the same right-edge geometry as the pagination mark, shifted left by
        // depth marks.
        if ((obj instanceof DSColumn)
                && (((DSColumn) obj).getResult() != null)
                && !ComparatorUtils.equals(((DSColumn) obj).getResult(), "$$$")) {
            Paint paint = g.getPaint();
            g.setPaint(CELL_RESULT_MARK_COLOR);
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            path.moveTo(width - depth * CELL_MARK_SIZE - 1, 0);
            path.lineTo(width - depth * CELL_MARK_SIZE - 1, CELL_MARK_SIZE);
            path.lineTo(width - (depth + 1) * CELL_MARK_SIZE - 1, 0);
            GraphHelper.fill(g, path);
            g.setPaint(paint);

            return true;
        }

        return false;
    }


    /**
     * 画Widget
     *
     * @param g            画家
     * @param cellElement  元素
     * @param columnSize   宽度
     * @param rowSize      高度
     */

    private static void paintWidgetMarkWhenExsit(Graphics2D g, TemplateCellElement cellElement, int columnSize, int rowSize) {
        if ((cellElement.getWidget() != null)) {
            // The icon is chosen from the widget's runtime class and cast to ImageIcon.
            Class widgetClass = cellElement.getWidget().getClass();
            Image image = ((ImageIcon) ReportUtils.createWidgetIcon(widgetClass)).getImage();
            // The icon is drawn at 0.67 alpha so the content stays visible beneath it. The
            // composite is then set to plain SRC_OVER rather than back to whatever it was before.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, (float) 0.67));
            // Bottom-right placement: in an 80×20 cell the 16×16 icon is drawn at (65,5).
            g.drawImage(image, columnSize - WIDGET_WIDTH + 1, rowSize - WIDGET_HEIGHT + 1, WIDGET_WIDTH, WIDGET_HEIGHT, null);
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        }
    }


    //以下，cell expand attribute paint 方向标志

    private static void paintExpandMarkWhenExsit(Graphics2D g, TemplateCellElement cellElement) {
        // Direction 0 draws a downward arrow from (2,0) to (2,5) with two head strokes. Direction
        // 1 draws the same arrow pointing right. Any other direction draws nothing.
        CellExpandAttr cellExpandAttr = cellElement.getCellExpandAttr();
        if (cellExpandAttr != null) {
            if (cellExpandAttr.getDirection() == 0) {
                Paint paint = g.getPaint();
                g.setPaint(CELL_DIRECTION_MARK_COLOR);
                GraphHelper.drawLine(g, 2, 0, 2, UNIT_SIZE + 1);
                GraphHelper.drawLine(g, 2, UNIT_SIZE + 1, 0, 2);
                GraphHelper.drawLine(g, 2, UNIT_SIZE + 1, UNIT_SIZE, 2);
                g.setPaint(paint);
            } else if (cellExpandAttr.getDirection() == 1) {
                Paint paint = g.getPaint();
                g.setPaint(CELL_DIRECTION_MARK_COLOR);
                GraphHelper.drawLine(g, 0, 2, UNIT_SIZE + 1, 2);
                GraphHelper.drawLine(g, UNIT_SIZE + 1, 2, 2, 0);
                GraphHelper.drawLine(g, UNIT_SIZE + 1, 2, 2, UNIT_SIZE);
                g.setPaint(paint);
            }
        }
    }


    // Paint icon when the component is DSColumn and has condition filter.

    /**
     * 画条件过滤标志
     *
     * @param g            画家
     * @param obj          对象
     * @param height       高度
     * @return 画了则返回true.
     */
    private static boolean paintDSColumnConditionmarkWhenExsit(Graphics2D g, Object obj, int height, int depth) {
        // Skipped when the condition is a ListCondition with no join conditions, so an empty
        // condition list shows no mark. The triangle's right angle is at the bottom-left: with
        // depth 1 and height 20 its corners are (6,19), (13,19) and (6,12).
        if ((obj instanceof DSColumn)
                && (((DSColumn) obj).getCondition() != null)
                && !((((DSColumn) obj).getCondition() instanceof ListCondition)
                && (((ListCondition) ((DSColumn) obj).getCondition()).getJoinConditionCount() == 0))) {
            Paint paint = g.getPaint();
            g.setPaint(CELL_CONDITION_FILTER_MARK_COLOR);
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            path.moveTo(depth * CELL_MARK_SIZE, height - 1);
            path.lineTo((depth + 1) * CELL_MARK_SIZE + 1, height - 1);
            path.lineTo(depth * CELL_MARK_SIZE, height - CELL_MARK_SIZE - 2);
            GraphHelper.fill(g, path);
            g.setPaint(paint);
            return true;
        }

        return false;
    }

    // 数据列带参数时在左下角画参数过滤标志
    private static boolean paintDSColumnParametermarkWhenExsit(Graphics2D g, Object obj, int height, int depth) {
        // Requires a non-empty parameter array. The shape matches the condition mark, and because
        // this mark is drawn first, the condition mark moves one position to the right.
        if ((obj instanceof DSColumn)
                && (((DSColumn) obj).getParameters() != null)
                && (((DSColumn) obj).getParameters().length > 0)) {
            Paint paint = g.getPaint();
            g.setPaint(CELL_PARAMETER_FILTER_MARK_CONLR);
            GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            path.moveTo(depth * CELL_MARK_SIZE, height - 1);
            path.lineTo((depth + 1) * CELL_MARK_SIZE + 1, height - 1);
            path.lineTo(depth * CELL_MARK_SIZE, height - CELL_MARK_SIZE - 2);
            GraphHelper.fill(g, path);
            g.setPaint(paint);

            return true;
        }
        return false;
    }


    /**
     * 向图片上画填报float单元格，浮动单元格的值未经公式处理，
     * @param g             图形区
     * @param floatElement  浮动单元格
     * @param width         宽度
     * @param height        高度
     * @param resolution    分辨率
     */
    public static void paintFloatElement(Graphics2D g, FloatElement floatElement, int width, int height, int resolution) {
        // The order is background, then content, then border, so the border stays on top. Formula
        // content is shown unevaluated and charts are built without formula evaluation, as in the
        // grid.
        Style.paintBackground(g, floatElement.getStyle(), width, height);
        Object valueObj = floatElement.getValue();
        if (valueObj instanceof BaseFormula) {
            valueObj = ((BaseFormula) valueObj).getContent();
        }

        if (valueObj instanceof BaseChartCollection) {
            valueObj = ((BaseChartCollection) valueObj).
                    createResultChartPainterWithOutDealFormula(Calculator.createCalculator(), WebChartIDInfo.createEmptyDesignerInfo(), width, height);
        }


        // Plain images are combined with the style background at the target size before the
        // content is painted.
        if (valueObj instanceof Image) {
            valueObj = CellUtils.value2ImageWithBackground(valueObj, resolution, floatElement.getStyle(), width, height);
        }
        Style.paintContent(g, valueObj, floatElement.getStyle(), width, height, resolution);
        Style.paintBorder(g, floatElement.getStyle(), width, height);
    }


    /**
     * 向图片上画填报float单元格
     *
     * @param g            图形区
     * @param floatElement 浮动单元格
     * @param imageSize    图片的尺寸
     * @param paintSize    画图的尺寸
     * @param resolution   分辨率
     */
    public static void paintFloatElement(Graphics2D g, FloatElement floatElement, Rectangle imageSize, Rectangle paintSize, int resolution) {
        // Same painting order, but separate image and paint rectangles allow painting a clipped
        // part of the element.
        Style.paintBackground(g, floatElement.getStyle(), imageSize, paintSize);

        Object valueObj = floatElement.getValue();
        // Values that change on export are replaced by their export form before painting.
        if (valueObj instanceof ResultChangeWhenExport) {
            valueObj = ((ResultChangeWhenExport) valueObj).changeThis();
        }
        Style.paintContent(g, valueObj, resolution, floatElement.getStyle(), imageSize, paintSize);

        Style.paintBorder(g, floatElement.getStyle(), imageSize, paintSize);
    }


    /**
     * paintHTMLContent
     * 向图片中指定区域画出HTML内容
     *
     * @param g          图片绘图区
     * @param content    HTML文本
     * @param pageDPI    页面分辨率
     * @param style      显示样式
     * @param cellBounds 单元格的实际尺寸，用于适应性确定单元格
     * @param paintBound 页面画图区域
     */
    public static void paintHTMLContent(Graphics2D g, String content, int pageDPI, Style style, Rectangle cellBounds, Rectangle paintBound) {
        // The HTML is first rendered to an image sized by cellBounds with the window at (0,0).
        // That image is then painted like ordinary content.
        Style.paintContent(g, createHTMLContentBufferedImage(content, cellBounds, 0, 0, style), pageDPI, style, cellBounds, paintBound);
    }

    /**
     * @param g          画笔
     * @param repository 控制
     * @param row        横坐标
     * @param col        纵坐标
     * @param tag        标签
     */
    public static void paintTag(Painter g, Repository repository, int row, int col, Style style, Tag tag) {
        // Delegates entirely to the painter.
        g.paintTag(repository, row, col, style, tag);
    }

    /**
     * createHTMLContentBufferedImage
     * 生成HTML内容图片
     *
     * @param content    HTML文本
     * @param bound      单元格的实际尺寸，用于适应性确定单元格
     * @param windowLeft 视图坐标左边
     * @param windowTop  视图坐标上边
     * @param style      单元格显示样式
     * @return 返回生成的图片
     */
    public static BufferedImage createHTMLContentBufferedImage(String content, Rectangle bound, int windowLeft, int windowTop, Style style) {
        // Delegates to Html2ImageUtils.
        return Html2ImageUtils.createHTMLContentBufferedImage(content, bound, windowLeft, windowTop, style);
    }

    /**
     * Calculate how many lines that text will take up. 估计行数.
     *
     * @param text 文字
     * @param style 单元格样式
     * @param unit  长度单位类型
     * @return 行数
     */
    public static int getLineTextCount(String text, Style style, UNIT unit) {
        // 有旋转时按一行计
        if (style.getRotation() != 0) {
            // Rotated text is always counted as a single line.
            return 1;
        }

        // A non-zero text style splits only at explicit breaks. Style 0 also wraps text by
        // measured width.
        if (style.getTextStyle() != 0) {
            char textChar[] = text.toCharArray();

            return dealNotWrapTextCount(textChar);
        } else {
            return dealWrapTextCount(text, style, unit);
        }
    }

    /**
     * Counts the explicit breaks, plus one for a trailing non-empty segment. With a real newline
     * in "ab\ncd" the result is 2, "ab" followed by a newline gives 1, and an empty array gives 0.
     */
    private static int dealNotWrapTextCount(char[] textChar) {
        boolean hasSegment = false;
        int rowNumber = 0;
        for (int i = 0; i < textChar.length; i++) {
            // A backslash followed by n is a literal two-character break; the n is consumed with
            // it. Any other backslash is ordinary text.
            if (textChar[i] == '\\') {
                if ((i + 1 < textChar.length) && (textChar[i + 1] == 'n')) {
                    i++;
                    rowNumber++;
                    if (hasSegment) {
                        hasSegment = false;
                    }
                } else {
                    if (!hasSegment) {
                        hasSegment = true;
                    }
                }
            } else if (textChar[i] == '\n' ||
                    (textChar[i] == '\r' && (i + 1 < textChar.length - 1) && (textChar[i + 1] != '\n'))) {
                rowNumber++;
                if (hasSegment) {
                    hasSegment = false;
                }
            } else {
                if (!hasSegment) {
                    hasSegment = true;
                }
            }
        }
        if (hasSegment) {
            rowNumber++;
        }

        return rowNumber;
    }

    private static int dealWrapTextCount(String text, Style style, UNIT unit) {
        // A registered plugin process takes over counting completely.
        AutoChangeLineAndDrawProcess auto = AutoChangeLineAndDrawManager.getProcess();
        if (auto != null) {
            return auto.getAutoChangeLineCount(text, new ObjectHolder(style), unit);
        }
        int count = 0;
        char textChar[] = text.toCharArray();
        FontMetrics fontMetrics = getFontMetrics(style);
        // The usable width in pixels at 96 DPI, after subtracting left padding, right padding and
        // the left border width. A right padding of exactly 2 is treated as 0.
        double maxLineWidth = unit.toPixD(96)
                - style.getPaddingLeft()
                - ((style.getPaddingRight() == 2) ? 0 : style.getPaddingRight())
                - style.getBorderLeftWidth();
        //只在主单词时需要加一
        boolean hasMainWord = false;
        // lineWidth holds committed text on the current line and wordWidth holds the pending run.
        // Letters and digits that follow each other extend a word; any other character both ends
        // the pending run and starts a new one.
        int lineWidth = 0, wordWidth = 0;
        for (int i = 0, j = textChar.length; i < j; i++) {
            // If a word alone exceeds the width, any non-empty line is closed first and the word's
            // overflow counts as another line. Example with a 100 px limit, 10 px characters and
            // twelve letters: at the 11th letter the width of 110 overflows, giving count 1; the
            // final flush adds 1, for 2 lines.
            if (i != 0 && BaseUtils.isNumOrLetter(textChar[i]) && BaseUtils.isNumOrLetter(textChar[i - 1])) {
                if (wordWidth + fontMetrics.charWidth(textChar[i]) > maxLineWidth) {
                    if (lineWidth > 0) {
                        count++;
                        lineWidth = 0;
                        hasMainWord = false;
                    }

                    count++;
                    wordWidth = 0;
                }
                wordWidth += fontMetrics.charWidth(textChar[i]);
            } else if (isSwitchLine(textChar, i)
                    || isLN(textChar, i)) {
                // For a literal backslash-n the n is skipped.
                if (isLN(textChar, i)) {
                    i++;
                }
                // A break closes the current line. If the pending word overflowed that line, it
                // wraps and costs one extra line.
                if (lineWidth + wordWidth > maxLineWidth
                        && hasMainWord) {
                    count += 2;
                } else {
                    count++;
                }
                lineWidth = 0;
                hasMainWord = false;
                wordWidth = 0;
            } else {
                // A doubled backslash is treated as one character.
                if (textChar[i] == '\\' && (i + 1 < textChar.length) && (textChar[i + 1] == '\\')) {
                    i++;
                }
                // When the committed text plus the pending run overflows, a new line starts. Its
                // width restarts at 0, or at the width of the trailing punctuation carried onto
                // it.
                if (lineWidth + wordWidth > maxLineWidth && hasMainWord) {
                    count++;
                    lineWidth = isPunctuationAtLineHead(i, textChar) ? dealLineWidthWithPunctuation(i, textChar, fontMetrics)
                            : 0;
                }
                hasMainWord = true;
                lineWidth += wordWidth;
                wordWidth = fontMetrics.charWidth(textChar[i]);
            }
        }
        // The final flush follows the same rule as a break, so even empty text counts as 1 line.
        if (lineWidth + wordWidth > maxLineWidth
                && hasMainWord) {
            count += 2;
        } else {
            count++;
        }

        return count;
    }

    /**
     * True when the character before i is punctuation. Index 1 is excluded by the i > 1 guard.
     */
    private static boolean isPunctuationAtLineHead(int i, char[] textChar) {
        return ((i > 1) && (BaseUtils.isPunctuation(textChar[i - 1])));
    }

    // 回溯标点符号的宽度.
    private static int dealLineWidthWithPunctuation(int i, char[] textChar, FontMetrics fontMetrics) {
        // Sums widths backwards from i − 2 through a run of punctuation. The first non-punctuation
        // character is included before stopping, so if textChar[i − 2] is a letter the result is
        // just that letter's width.
        if (i < 2) {
            return 0;
        }
        int w = 0;
        for (int j = i - 2; j >= 0; j--) {
            w += fontMetrics.charWidth(textChar[j]);
            if (!BaseUtils.isPunctuation(textChar[j])) {
                break;
            }
        }
        return w;
    }

    /**
     * Whether switch line.
     *
     * @param textChar 字符数组
     * @param i        下标
     * @return 换行则返回true.
     */
    private static boolean isSwitchLine(char[] textChar, int i) {
        // Same break rule as the non-wrapping counter: a line feed always, a carriage return only
        // with at least two characters after it and no line feed next.
        return (textChar[i] == '\n' ||
                (textChar[i] == '\r' && (i + 1 < textChar.length - 1) && (textChar[i + 1] != '\n')));
    }

    /**
     * Whether \n
     *
     * @param textChar 字符数组
     * @param i        下标
     * @return String换行字符\n返回true
     */
    private static boolean isLN(char textChar[], int i) {
        // Detects the two-character literal backslash-n, not a real newline character.
        return (textChar[i] == '\\') && (i + 1 < textChar.length) && (textChar[i + 1] == 'n');
    }

    /**
     * 获取最佳宽度
     *
     * @param ele 单元格
     * @param unit 长度单位类型
     * @return 最佳宽度
     */
    public static UNIT getPreferredWidth(CellElement ele, UNIT unit) {
        // A null cell has zero width.
        if (ele == null) {
            return UNIT.ZERO;
        }
        Object preferredValue = ele.getShowValue();
        // Formulas are measured by their computed result. A null result counts as empty text.
        if (preferredValue instanceof BaseFormula) {
            if(((BaseFormula) preferredValue).getResult() != null){
                preferredValue = ((BaseFormula) preferredValue).getResult();
            } else {
                //公式计算结果为null时用空字符串
                preferredValue = "";
            }
        }

        Style prefer_style = ele.getStyle();
        if(prefer_style == null){
            prefer_style = Style.DEFAULT_STYLE;
        }

        // A cell without GUI attributes gets default ones, so the flag checks below never see
        // null.
        CellGUIAttr cellGUIAttr = ele.getCellGUIAttr() == null ? new CellGUIAttr() : ele.getCellGUIAttr();
        //可能是图片等,转换成文本
        Object other = Utils.resolveOtherValue(preferredValue, cellGUIAttr.isShowAsImage(), PresentationType.EXPORT);
        String prefer_text = Style.valueToText(other, prefer_style.getFormat());
        FontMetrics fontMetrics = getFontMetrics(prefer_style);

        //有paddingleft跟paddingright的缘故
        PT pt = new PT(prefer_style.getPaddingLeft() + prefer_style.getPaddingRight());

        //如果是HTML文本, 这里处理一下就特殊了
        if (cellGUIAttr.isShowAsHTML()) {
            return Html2ImageUtils.getHtmlWidth(prefer_text, unit, prefer_style);
        }

        // Pixel width of the formatted text plus UNIT_SIZE at 96 DPI, plus left and right padding
        // taken as points. For text 40 px wide that is 44 px plus the padding.
        return FU.valueOfPix(fontMetrics.stringWidth(prefer_text) + UNIT_SIZE, 96).add(pt);
    }

    private static FontMetrics getFontMetrics(Style style) {
        // Metrics are always taken for the font scaled to 96 DPI, matching the pixel conversions
        // at 96 used by the callers. A registered FontProcessor plugin may substitute the font.
        Font font = style.getFRFont().applyResolutionNP(96);
        FontProcessor processor = (FontProcessor)ExtraClassManager.getInstance().getSingle("FontProcessor");
        if(processor != null){
            font =  processor.readExtraFont(font);
        }
        return GraphHelper.getFontMetrics(font);
    }

    /**
     * 获取单元中报表的最佳高度
     *
     * @param ele  单元格
     * @param unit 计算单元
     * @return 最佳高度
     */
    public static UNIT analyzeCellElementPreferredHeight(CellElement ele, UNIT unit) {
        // ele must be non-null, because it is used without a check, unlike in getPreferredWidth.
        Object preferredValue = ele.getShowValue();
        Style prefer_style = ele.getStyle();

        if (preferredValue instanceof BaseFormula) {
            if(((BaseFormula) preferredValue).getResult() != null){
                preferredValue = ((BaseFormula) preferredValue).getResult();
            } else {
                //公式计算结果为null时用空字符串
                preferredValue = "";
            }
        }
        CellGUIAttr cellGUIAttr = ele.getCellGUIAttr() == null ? new CellGUIAttr() : ele.getCellGUIAttr();
        // Strings and Integers are formatted directly. Any other value is first resolved into a
        // displayable form, taking the image and download display flags into account.
        if(!(preferredValue instanceof String || preferredValue instanceof Integer)) {
            preferredValue = DataUtils.resolveOtherValue(preferredValue,
                    cellGUIAttr.isShowAsImage(), cellGUIAttr.isShowAsDownload(), null, true);
        }
        String preferredText = Style.valueToText(preferredValue, prefer_style.getFormat());

        //如果是html文本, 这里就特殊处理下
        if (cellGUIAttr.isShowAsHTML()) {
            return Html2ImageUtils.getHtmlHeight(preferredText, unit, prefer_style);
        }

        return analyzeCellElementPreferredHeight(
                preferredText, prefer_style, unit, cellGUIAttr.isShowAsHTML()
        );
    }

    /**
     * 获取单元中的公式/普通值的最佳高度
     *
     * @param text     文本值
     * @param style    单元样式
     * @param unit     计量单位
     * @param showHTML 是否展现HTML元素
     * @return 单元格最佳高度
     */
    private static UNIT analyzeCellElementPreferredHeight(String text,
                                                          Style style,
                                                          UNIT unit,
                                                          boolean showHTML) {
        // A null style falls back to the default. Empty or null text has zero height.
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }

        if (text == null || text.length() <= 0) {
            return PT.valueOf(0.0F);
        }
        if (style.getRotation() != 0) {
            // Rotated text uses the height of its rotated bounding box, measured with the style
            // font.
            return PT.valueOf((float) GraphHelper.stringDimensionWithRotation(text, style.getFRFont(), -style.getRotation(), CoreConstants.DEFAULT_FRC).getHeight());
        }
        int lineTextCount = getLineTextCount(text, style, unit);
        AutoChangeLineAndDrawProcess auto = AutoChangeLineAndDrawManager.getProcess();
        // A plugin process, if registered, computes the height from the line count.
        if (auto != null) {
            return auto.getLinedTextHeight(lineTextCount, new ObjectHolder(style));
        }
        // Spacing before and after plus per-line spacing, all in points, added to the font pixel
        // height times the line count at 96 DPI. With 3 lines, line spacing 2 and a 16 px font,
        // that is 6 pt plus 48 px.
        float height = style.getSpacingAfter() + style.getSpacingBefore() + style.getLineSpacing() * lineTextCount;
        return PT.valueOf(height).
                add(FU.valueOfPix(getFontMetrics(style).getHeight() * (lineTextCount), 96));
    }

    /**
     * clipBlockValue.
     *
     * @param blockValueO blockValueO
     * @param currentStyle  当前样式
     * @param pimg        图片
     * @param paint_bound 绘图区域
     * @param resolution  分辨率
     * @param huffiness   是否为HTML元素
     * @return 返回文本字符串
     */
    public static String clipBlockValue(Object blockValueO, Style currentStyle, Rectangle pimg, Rectangle paint_bound, int resolution, boolean huffiness) {
        //  这里得到的是普通字符串，如果是html，需要专门处理
        if (blockValueO == null) {
            return null;
        }

        // 要把blockValue转换成正常字串形式
        if (blockValueO instanceof BaseFormula) {
            // Formulas are replaced by their result. In the non-HTML path the value must then be a
            // String, because it is cast.
            blockValueO = ((BaseFormula) blockValueO).getResult();
        }

        // 绘图区域在纵向上与图片不相交
        if (paint_bound.y >= pimg.height || paint_bound.y + paint_bound.height <= 0) {
            return null;
        }
        int top = paint_bound.y > 0 ? paint_bound.y : 0;
        int bottom = (paint_bound.y + paint_bound.height) < pimg.height ? (paint_bound.y + paint_bound.height) : pimg.height;

        // 绘图区域在横向上与图片不相交
        if (paint_bound.x >= pimg.width || paint_bound.x + paint_bound.width <= 0) {
            return null;
        }

        if (huffiness) {
            return Html2ImageUtils.clipHtmlContent(blockValueO, currentStyle, pimg, resolution, top, bottom);
        } else {
            // The text is wrapped to the image width with the font scaled to the target
            // resolution.
            List lines = BaseUtils.getLineTextList((String) blockValueO,
                    currentStyle,
                    currentStyle.getFRFont().applyResolutionNP(resolution),
                    pimg.width,
                    resolution);
            if (lines.isEmpty()) {
                return null;
            }

            double upSpace = PT.pt2pix(currentStyle.getSpacingBefore(), resolution);
            double downSpace = PT.pt2pix(currentStyle.getSpacingAfter(), resolution);
            // One line's height is the line spacing converted to pixels plus the font's pixel
            // height. The text block starts below the space-before, or is pushed down so it ends
            // at the image bottom when bottom-aligned.
            double singleTextHeight = PT.pt2pix(currentStyle.getLineSpacing(), resolution)
                    + GraphHelper.getFontMetrics(currentStyle.getFRFont().applyResolutionNP(resolution)).getHeight();
            int allTextHeight = (int) (singleTextHeight * lines.size() + upSpace + downSpace);
            int beginY = (int) upSpace;
            if (currentStyle.getVerticalAlignment() == SwingConstants.BOTTOM) {
                beginY += (pimg.height - allTextHeight);
            }

            // Returns null if the visible band lies entirely above or below the text.
            if ((bottom <= beginY) || (top >= beginY + singleTextHeight * lines.size())) {
                return null;
            }

            int begin = getLineStart(lines, singleTextHeight, beginY, top);
            int end = getLineEnd(lines, singleTextHeight, bottom, beginY);

            // The selected lines are joined with no separator between them.
            String res = "";
            for (int i = begin; i <= end; i++) {
                res += lines.get(i);
            }

            return res;
        }
    }

    private static int getLineStart(List lines, double singleTextHeight, int beginY, int top) {
        int begin = 0;
        for (int i = 0; i < lines.size(); i++) {
            if ((beginY + singleTextHeight * i <= top)
                    && (beginY + singleTextHeight * (i + 1) > top)) {
                begin = (top - beginY - singleTextHeight * i > singleTextHeight / 2.0) ? i + 1 : i;
            }
        }
        return begin;
    }

    private static int getLineEnd(List lines, double singleTextHeight, int bottom, int beginY) {
        int end = lines.size() - 1;
        for (int i = 0; i < lines.size(); i++) {
            if ((beginY + singleTextHeight * i < bottom)
                    && (beginY + singleTextHeight * (i + 1)) >= bottom) {
                end = (bottom - beginY - singleTextHeight * i >= singleTextHeight / 2.0) ? i : i - 1;
            }
        }
        return end;
    }

    /**
     * 向报表指定的区域画条形码.
     *
     * @param g          画家
     * @param columnSize 列尺寸
     * @param rowSize    行尺寸
     * @param code       条形码的值
     * @param style      单元格文字显示样式
     * @param barcodeattr         条形码属性
     */
    public static void paintBarcode(Graphics2D g, int columnSize, int rowSize, String code, Style style, BarcodeAttr barcodeattr) {
        BarcodeImpl generator;
        try {
          // If the attributes or code are rejected, a default generator with no code is used
          // instead. If that also fails, the error is logged and nothing is drawn.
          generator = BarCodeUtils.getBarcodeImpl(barcodeattr, code);
        } catch (BarcodeException e) {
            try {
                generator = BarCodeUtils.getBarcodeImpl(new BarcodeAttr(), null);
            } catch (BarcodeException e1) {
                FineLoggerFactory.getLogger().error(e1.getMessage(), e1);
                return;
            }
        }
        // Font and foreground are taken from the style when it has a font. Only a solid colour
        // background is passed on; other background kinds leave the generator's default.
        if ((style.getFRFont() != null)) {
            generator.setFont(style.getFRFont());
            generator.setForeground(style.getFRFont().getForeground());
        }
        Background background = style.getBackground();
        if ((background != null) && (background instanceof ColorBackground)) {
            generator.setBackground(((ColorBackground) background).getColor());
        }
        // The barcode is centred in the cell. With a 100 px column and a 60 px barcode, x is 20. A
        // barcode larger than the cell gets a negative offset.
        generator.draw(g, ((columnSize - generator.getWidth()) / 2), ((rowSize - generator.getHeight()) / 2));
    }

    /**
     * 创建一个Map, 映射字体属性到属性值.
     *
     * @param font 字体
     * @return Map类型.
     */
    public static Map createFontAttributeMap(Font font) {
        // Later calls with an equal font return the same cached map object. The strikethrough
        // entry is put into that cached map, so it stays there for every later caller.
        Map map = (Map) fontAttributeMapCache.get(font);
        if (map == null) {
            map = font.getAttributes();
            fontAttributeMapCache.put(font, map);
        }
        if (font instanceof FRFont && ((FRFont) font).isStrikethrough()) {
            map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }

        return map;
    }

    //利用平方-乘法公式求a的n次幂模m
    //a^n=a^(2*(1/2)*n)=(a^2)^((1/2)*n)
    //a^n=a^(1+2*(n-1)/2)=a*(a^2)^((n-1)/2)
    private static long modPow(long a, long n, long m) {
        // Recursive square-and-multiply. An even n squares the base and halves the exponent, and
        // an odd n multiplies by a^(n−1). Example: modPow(3,4,5) reduces to modPow(4,2,5), then to
        // modPow(1,1,5), giving 1, which equals 81 mod 5. The product _a·_a must fit in a long,
        // which holds while m stays below about 3.03e9.
        long _a = a % m;
        if (n == 0) {
            return 1;
        } else if (n == 1) {
            return _a;
        } else if (n % 2 == 0) {
            return (modPow(_a * _a % m, n / 2, m)) % m;
        } else if (n % 2 == 1) {
            return (_a * (modPow(_a, n - 1, m))) % m;
        }
        return 0;
    }

    private static void verifyLicense() {
        // The license object's class must be exactly one of two classes loaded through
        // FineAssist's class loader. A subclass fails the check. If a class cannot be loaded, its
        // reference stays null and that alternative cannot match.
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if (!(fineLicense == license.getClass() || trailLicense == license.getClass())) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        // The license signature, raised to a fixed power modulo a fixed modulus, must equal the
        // current epoch seconds reduced modulo 20000000. Any mismatch throws.
        long sign = license.signature();
        long result = modPow(sign, 4922443L, 27578387L);
        if (System.currentTimeMillis() / 1000 % 20000000 != result) {
            throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        int Modifiers = 0;
        try {
            // A missing signature method is rethrown unchecked, which fails class initialization.
            Modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // 0x100 为 native 修饰符
        boolean isNative = ((Modifiers & (1 << 8)) != 0);
        // The current time in 10-second units modulo 10000 must equal the raised signature, and
        // the method must be native. Failing either condition throws.
        long t = System.currentTimeMillis() / 10000 % 10000;
        long sign = FineAssist.signature();
        long result = modPow(sign, 17690435L, 26693207L);
        if (!isNative || t != result) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + result + ",sign=" + sign + "}.");
        }
    }
}
