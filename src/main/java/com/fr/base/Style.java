/*
 * Holds a cell's look as value fields and turns it into three outputs: CSS maps and a border JSON
 * object for the browser, and Java2D painting of background, borders and content. Every change
 * goes through copy(), a field-by-field clone, so a derived style shares its font, background,
 * format and colour objects with its source. The static helpers take a Style, where null means no
 * background or border or the default style, and a target rectangle. modCellStyleString picks a
 * smaller font before text is drawn, and valueToText applies the style's format to a value. equals
 * compares every field, and hashCode mixes a subset of them.
 */
package com.fr.base;

import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONObject;

import javax.swing.SwingConstants;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.Format;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The look of a cell: font, background, format, alignment, borders, rotation, text handling and
 * padding. A Style never changes: every deriveXxx returns a new Style.
 */
public class Style implements Serializable, Cloneable {

    /**
     * Text handling modes. getContentStyleCssMap reads them: the two single-line modes give nowrap
     * and the others give break-word. modCellStyleString also reads them: the two adjust-font
     * modes shrink the font.
     */
    public static final int TEXTSTYLE_WRAPTEXT = 0;
    public static final int TEXTSTYLE_SINGLELINE = 1;
    public static final int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
    public static final int TEXTSTYLE_MULTILINEADJUSTFONT = 3;

    /**
     * Stored and compared by equals and hashCode; no painting or CSS code in this class reads it.
     */
    public static final int VERTICALTEXT = 1;
    public static final int HORIZONTALTEXT = 0;

    /**
     * Stored and compared by equals; no painting or CSS code in this class reads it, and hashCode
     * leaves it out.
     */
    public static final int LEFT_TO_RIGHT = 0;
    public static final int RIGHT_TO_LEFT = 1;

    /**
     * Left and right padding in pixels. It is written as CSS padding and subtracted from the cell
     * width in modCellStyleString, so by default a 50-wide cell has 46 pixels to fit its text in.
     */
    public static final int DEFAULT_PADDING = 2;

    /**
     * One shared default can be handed out because no method changes a Style in place; each derive
     * works on a copy.
     */
    public static final Style DEFAULT_STYLE = new Style();

    /**
     * Replaced by FRFont.getInstance() whenever deriveFRFont is given null.
     */
    private FRFont frFont = FRFont.getInstance();
    private Background background = null;
    private Format format = null;
    /**
     * Holds SwingConstants values, plus BaseUtils.DISTRIBUTED, which the CSS output maps to
     * justify.
     */
    private int horizontalAlignment = SwingConstants.LEFT;
    private int verticalAlignment = SwingConstants.CENTER;
    /**
     * Border line styles per side. 0 means no line, and the CSS, JSON and painting code all skip
     * that side.
     */
    private int borderTop = 0;
    private int borderLeft = 0;
    private int borderBottom = 0;
    private int borderRight = 0;
    /**
     * Colour of each side's line; a null colour is drawn and written as black.
     */
    private Color borderTopColor = Color.black;
    private Color borderLeftColor = Color.black;
    private Color borderBottomColor = Color.black;
    private Color borderRightColor = Color.black;
    private int rotation = 0;
    private int textStyle = TEXTSTYLE_WRAPTEXT;
    private int verticalText = HORIZONTALTEXT;
    private int textDirection = LEFT_TO_RIGHT;
    /**
     * Passed to GraphHelper.paintImage as the layout when the value is an image.
     */
    private int imageLayout = 1;
    private int paddingLeft = DEFAULT_PADDING;
    private int paddingRight = DEFAULT_PADDING;
    private int spacingBefore = 0;
    private int spacingAfter = 0;
    private int lineSpacing = 0;

    /**
     * Protected, so only subclasses and this package build styles directly; other code starts from
     * getInstance and derives.
     */
    protected Style() {
    }

    public static Style getInstance() {
        return DEFAULT_STYLE;
    }

    public static Style getInstance(FRFont frFont) {
        return DEFAULT_STYLE.deriveFRFont(frFont);
    }

    /**
     * Builds through three copies in turn, each derive starting from the previous result.
     */
    public static Style getInstance(FRFont frFont, Background background, Format format) {
        return DEFAULT_STYLE.deriveFRFont(frFont).deriveBackground(background).deriveFormat(format);
    }

    public static Style getInstance(Background background) {
        return DEFAULT_STYLE.deriveBackground(background);
    }

    /**
     * Object.clone copies field by field, so referenced objects stay shared. Style implements
     * Cloneable, so the catch only wraps the checked exception that Object.clone declares.
     */
    private Style copy() {
        try {
            return (Style) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * A null font falls back to the default font, so a style made here always has a font.
     */
    public Style deriveFRFont(FRFont frFont) {
        Style s = copy();
        s.frFont = frFont == null ? FRFont.getInstance() : frFont;
        return s;
    }

    public Background getBackground() {
        return background;
    }

    public Style deriveBackground(Background background) {
        Style s = copy();
        s.background = background;
        return s;
    }

    public Format getFormat() {
        return format;
    }

    public Style deriveFormat(Format format) {
        Style s = copy();
        s.format = format;
        return s;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Style deriveHorizontalAlignment(int horizontalAlignment) {
        Style s = copy();
        s.horizontalAlignment = horizontalAlignment;
        return s;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Style deriveVerticalAlignment(int verticalAlignment) {
        Style s = copy();
        s.verticalAlignment = verticalAlignment;
        return s;
    }

    public int getBorderTop() {
        return borderTop;
    }

    public int getBorderLeft() {
        return borderLeft;
    }

    public int getBorderBottom() {
        return borderBottom;
    }

    public int getBorderRight() {
        return borderRight;
    }

    public Color getBorderTopColor() {
        return borderTopColor;
    }

    public Color getBorderLeftColor() {
        return borderLeftColor;
    }

    public Color getBorderBottomColor() {
        return borderBottomColor;
    }

    public Color getBorderRightColor() {
        return borderRightColor;
    }

    /**
     * All eight values replace this style's values. The one-side variants below pass the current
     * values for the other three sides.
     */
    public Style deriveBorder(int top, Color topColor, int left, Color leftColor,
                              int bottom, Color bottomColor, int right, Color rightColor) {
        Style s = copy();
        s.borderTop = top;
        s.borderTopColor = topColor;
        s.borderLeft = left;
        s.borderLeftColor = leftColor;
        s.borderBottom = bottom;
        s.borderBottomColor = bottomColor;
        s.borderRight = right;
        s.borderRightColor = rightColor;
        return s;
    }

    /**
     * Puts the same line style and colour on all four sides; deriveBorder(0, c) removes every
     * border.
     */
    public Style deriveBorder(int lineStyle, Color color) {
        return deriveBorder(lineStyle, color, lineStyle, color, lineStyle, color, lineStyle, color);
    }

    public Style deriveBorderTop(int style, Color color) {
        return deriveBorder(style, color, borderLeft, borderLeftColor, borderBottom, borderBottomColor, borderRight, borderRightColor);
    }

    public Style deriveBorderLeft(int style, Color color) {
        return deriveBorder(borderTop, borderTopColor, style, color, borderBottom, borderBottomColor, borderRight, borderRightColor);
    }

    public Style deriveBorderBottom(int style, Color color) {
        return deriveBorder(borderTop, borderTopColor, borderLeft, borderLeftColor, style, color, borderRight, borderRightColor);
    }

    public Style deriveBorderRight(int style, Color color) {
        return deriveBorder(borderTop, borderTopColor, borderLeft, borderLeftColor, borderBottom, borderBottomColor, style, color);
    }

    /**
     * Width in pixels that GraphHelper gives for the left line style.
     */
    public int getBorderLeftWidth() {
        return GraphHelper.getLineStyleSize(borderLeft);
    }

    /**
     * The borders for the browser: for each side with a line, its line style, width and colour.
     */
    public JSONObject border2JSONObject() {
        // Sides are added in top, left, bottom, right order; with no lines the object stays empty.
        JSONObject jo = new JSONObject();
        putBorder(jo, "top", borderTop, borderTopColor);
        putBorder(jo, "left", borderLeft, borderLeftColor);
        putBorder(jo, "bottom", borderBottom, borderBottomColor);
        putBorder(jo, "right", borderRight, borderRightColor);
        return jo;
    }

    private static void putBorder(JSONObject jo, String side, int lineStyle, Color color) {
        if (lineStyle == 0) {
            return;
        }
        JSONObject b = new JSONObject();
        b.put("style", lineStyle);
        b.put("width", GraphHelper.getLineStyleSize(lineStyle));
        b.put("color", cssColor(color));
        jo.put(side, b);
    }

    /**
     * The CSS class of the content part; styles are written inline, so none.
     */
    public String getContentClsCss(Object symbol) {
        return "";
    }

    /**
     * The CSS class of the border part; styles are written inline, so none.
     */
    public String getBorderClsCss() {
        return "";
    }

    /**
     * The content part of the style as CSS: font, colour, decoration, alignment, padding and
     * wrapping.
     */
    public Map<String, String> getContentStyleCssMap() {
        // LinkedHashMap keeps insertion order, so the CSS comes out font first, then alignment,
        // padding and wrapping.
        Map<String, String> map = new LinkedHashMap<String, String>();
        FRFont f = frFont;
        if (f != null) {
            map.put("font-family", f.getName());
            map.put("font-size", cssNumber(f.getSize2D()) + "pt");
            map.put("color", cssColor(f.getForeground()));
            if (f.isBold()) {
                map.put("font-weight", "bold");
            }
            if (f.isItalic()) {
                map.put("font-style", "italic");
            }
            // Underline plus strikethrough gives "underline line-through". Underline alone leaves
            // a trailing space that trim removes. Neither gives an empty string and no entry.
            String deco = (f.getUnderline() != 0 ? "underline " : "") + (f.isStrikethrough() ? "line-through" : "");
            if (deco.trim().length() > 0) {
                map.put("text-decoration", deco.trim());
            }
        }
        // Any value other than CENTER, RIGHT and DISTRIBUTED, LEFT included, becomes left.
        switch (horizontalAlignment) {
            case SwingConstants.CENTER:
                map.put("text-align", "center");
                break;
            case SwingConstants.RIGHT:
                map.put("text-align", "right");
                break;
            case BaseUtils.DISTRIBUTED:
                map.put("text-align", "justify");
                break;
            default:
                map.put("text-align", "left");
        }
        // TOP and BOTTOM map directly; CENTER and any other value become middle.
        map.put("vertical-align", verticalAlignment == SwingConstants.TOP ? "top"
                : verticalAlignment == SwingConstants.BOTTOM ? "bottom" : "middle");
        map.put("padding-left", paddingLeft + "px");
        map.put("padding-right", paddingRight + "px");
        // The two single-line modes keep text on one line; wrapping and multi-line shrinking let
        // long words break.
        if (textStyle == TEXTSTYLE_SINGLELINE || textStyle == TEXTSTYLE_SINGLELINEADJUSTFONT) {
            map.put("white-space", "nowrap");
        } else {
            map.put("word-wrap", "break-word");
        }
        return map;
    }

    /**
     * The border part of the style as CSS, one entry per side with a line.
     */
    public Map<String, String> getBorderStyleCssMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        putCssBorder(map, "border-top", borderTop, borderTopColor);
        putCssBorder(map, "border-left", borderLeft, borderLeftColor);
        putCssBorder(map, "border-bottom", borderBottom, borderBottomColor);
        putCssBorder(map, "border-right", borderRight, borderRightColor);
        return map;
    }

    private static void putCssBorder(Map<String, String> map, String key, int lineStyle, Color color) {
        if (lineStyle == 0) {
            return;
        }
        String kind;
        // The dot and dash patterns collapse onto the CSS kinds dotted and dashed, and double
        // stays double; every style not listed falls back to solid.
        switch (lineStyle) {
            case GraphHelper.LINE_DOUBLE:
                kind = "double";
                break;
            case GraphHelper.LINE_DOT:
            case GraphHelper.LINE_HAIR:
                kind = "dotted";
                break;
            case GraphHelper.LINE_DASH:
            case GraphHelper.LINE_MEDIUM_DASH:
            case GraphHelper.LINE_DASH_DOT:
            case GraphHelper.LINE_MEDIUM_DASH_DOT:
            case GraphHelper.LINE_DASH_DOT_DOT:
            case GraphHelper.LINE_MEDIUM_DASH_DOT_DOT:
            case GraphHelper.LINE_SLANTED_DASH_DOT:
                kind = "dashed";
                break;
            default:
                kind = "solid";
        }
        // For example, a dashed red line becomes the GraphHelper width, then "px dashed #ff0000".
        map.put(key, GraphHelper.getLineStyleSize(lineStyle) + "px " + kind + " " + cssColor(color));
    }

    private static String cssColor(Color c) {
        if (c == null) {
            c = Color.black;
        }
        // Writes each channel as two lowercase hex digits and drops alpha: Color(255, 128, 0)
        // gives "#ff8000".
        return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static String cssNumber(float f) {
        // Whole sizes lose the fraction: 12.0 gives "12", while 10.5 stays "10.5".
        return f == (int) f ? String.valueOf((int) f) : String.valueOf(f);
    }

    public int getRotation() {
        return rotation;
    }

    public Style deriveRotation(int rotation) {
        Style s = copy();
        s.rotation = rotation;
        return s;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public Style deriveTextStyle(int textStyle) {
        Style s = copy();
        s.textStyle = textStyle;
        return s;
    }

    public int getVerticalText() {
        return verticalText;
    }

    public Style deriveVerticalText(int verticalText) {
        Style s = copy();
        s.verticalText = verticalText;
        return s;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public Style deriveTextDirection(int textDirection) {
        Style s = copy();
        s.textDirection = textDirection;
        return s;
    }

    public int getImageLayout() {
        return imageLayout;
    }

    public Style deriveImageLayout(int imageLayout) {
        Style s = copy();
        s.imageLayout = imageLayout;
        return s;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public Style derivePadding(int paddingLeft, int paddingRight) {
        Style s = copy();
        s.paddingLeft = paddingLeft;
        s.paddingRight = paddingRight;
        return s;
    }

    public int getSpacingBefore() {
        return spacingBefore;
    }

    public int getSpacingAfter() {
        return spacingAfter;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public Style deriveSpacingBefore(int spacingBefore) {
        Style s = copy();
        s.spacingBefore = spacingBefore;
        return s;
    }

    public Style deriveSpacingAfter(int spacingAfter) {
        Style s = copy();
        s.spacingAfter = spacingAfter;
        return s;
    }

    public Style deriveLineSpacing(int lineSpacing) {
        Style s = copy();
        s.lineSpacing = lineSpacing;
        return s;
    }

    /**
     * The same style with its font scaled from 72 dpi (points) to the given resolution.
     */
    public Style deriveResolution(int resolution) {
        return deriveFRFont(frFont.applyResolutionNP(resolution));
    }

    /**
     * The text of a value under a format: the format's text where it can format the value, else
     * the value's plain text.
     */
    public static String valueToText(Object value, Format format) {
        // A null value paints and prints as empty text.
        if (value == null) {
            return "";
        }
        if (format != null) {
            try {
                // A number format gets a string only after Utils.string2Number parses it. A string
                // that does not parse is returned unchanged rather than passed to the format.
                if (value instanceof String && format instanceof java.text.NumberFormat) {
                    Number n = Utils.string2Number((String) value);
                    return n == null ? (String) value : format.format(n);
                }
                return format.format(value);
            } catch (IllegalArgumentException e) {
                return Utils.objectToString(value);
            }
        }
        return Utils.objectToString(value);
    }

    /**
     * For the "shrink to fit" text styles, a style whose font is made small enough that the text
     * fits into width x height; any other style as it is.
     */
    public static Style modCellStyleString(int width, int height, String text, Style style, int resolution) {
        // Null or empty input returns the style as given, null included.
        if (style == null || text == null || text.length() == 0) {
            return style;
        }
        int ts = style.getTextStyle();
        if (ts != TEXTSTYLE_SINGLELINEADJUSTFONT && ts != TEXTSTYLE_MULTILINEADJUSTFONT) {
            return style;
        }
        FRFont font = style.getFRFont();
        // Padding is taken off the width only, not the height.
        int available = width - style.getPaddingLeft() - style.getPaddingRight();
        float size = font.getSize2D();
        // Tries the current size, then steps down by half a point, measuring at the target
        // resolution, and stops at the first size that fits. If none fits, it ends at the first
        // size not above 1; a font starting at 1 or lower skips the loop. For example, if 12 fails
        // and 11.5 fits, the result has an 11.5 font.
        while (size > 1) {
            FRFont f = font.applySize(size);
            FontMetrics fm = GraphHelper.getFontMetrics(f.applyResolutionNP(resolution));
            boolean fits;
            if (ts == TEXTSTYLE_SINGLELINEADJUSTFONT) {
                // Single line: both the whole string's width and one line's height must fit.
                fits = fm.stringWidth(text) <= available && fm.getHeight() <= height;
            } else {
                // Multi line: BaseUtils splits the text at the available width, and the number of
                // lines times this font's line height must fit the height.
                List lines = BaseUtils.getLineTextList(text, style, f.applyResolutionNP(resolution), available, resolution);
                fits = lines.size() * fm.getHeight() <= height;
            }
            if (fits) {
                break;
            }
            size -= 0.5f;
        }
        // When the size did not change, the same Style object is returned and no copy is made.
        return size == font.getSize2D() ? style : style.deriveFRFont(font.applySize(size));
    }

    public static void paintBackground(Graphics2D g, Style style, int width, int height) {
        // No style, or a style without a background, paints nothing.
        if (style == null || style.getBackground() == null) {
            return;
        }
        style.getBackground().paint(g, new Rectangle2D.Double(0, 0, width, height));
    }

    public static void paintBackground(Graphics2D g, Style style, Rectangle imageSize, Rectangle paintSize) {
        if (style == null || style.getBackground() == null) {
            return;
        }
        // paintSize, when given, takes the place of imageSize.
        style.getBackground().paint(g, paintSize == null ? imageSize : paintSize);
    }

    public static void paintBorder(Graphics2D g, Style style, int width, int height) {
        paintBorder(g, style, 0, 0, width, height);
    }

    public static void paintBorder(Graphics2D g, Style style, Rectangle imageSize, Rectangle paintSize) {
        Rectangle r = paintSize == null ? imageSize : paintSize;
        paintBorder(g, style, r.x, r.y, r.width, r.height);
    }

    /**
     * Saves the colour and stroke and restores them after the four sides, so the caller gets back
     * its own colour and stroke whatever drawBorderLine and GraphHelper.drawLine set.
     */
    private static void paintBorder(Graphics2D g, Style style, double x, double y, double width, double height) {
        if (style == null) {
            return;
        }
        Color old = g.getColor();
        java.awt.Stroke oldStroke = g.getStroke();
        // The bottom and right lines run along y + height and x + width, the rectangle's far
        // edges.
        drawBorderLine(g, style.getBorderTop(), style.getBorderTopColor(), x, y, x + width, y);
        drawBorderLine(g, style.getBorderLeft(), style.getBorderLeftColor(), x, y, x, y + height);
        drawBorderLine(g, style.getBorderBottom(), style.getBorderBottomColor(), x, y + height, x + width, y + height);
        drawBorderLine(g, style.getBorderRight(), style.getBorderRightColor(), x + width, y, x + width, y + height);
        g.setColor(old);
        g.setStroke(oldStroke);
    }

    private static void drawBorderLine(Graphics2D g, int lineStyle, Color color, double x1, double y1, double x2, double y2) {
        if (lineStyle == 0) {
            return;
        }
        g.setColor(color == null ? Color.black : color);
        GraphHelper.drawLine(g, x1, y1, x2, y2, lineStyle);
    }

    public static void paintContent(Graphics2D g, Object value, Style style, int width, int height, int resolution) {
        // The same rectangle serves as both the full size and the paint area.
        paintContent(g, value, resolution, style, new Rectangle(0, 0, width, height), new Rectangle(0, 0, width, height));
    }

    /**
     * Paints a cell's value (text, image, or a Painter) inside paintSize; imageSize is the cell's
     * full size.
     */
    public static void paintContent(Graphics2D g, Object value, int resolution, Style style, Rectangle imageSize, Rectangle paintSize) {
        if (value == null) {
            return;
        }
        // A null style paints with DEFAULT_STYLE's font, format and alignment.
        if (style == null) {
            style = DEFAULT_STYLE;
        }
        Rectangle r = paintSize == null ? imageSize : paintSize;
        Shape oldClip = g.getClip();
        AffineTransform oldTransform = g.getTransform();
        // The clip is set before translate, so it uses the caller's coordinates. After the
        // translate, the content draws from (0, 0) within r's width and height.
        g.clip(r);
        g.translate(r.x, r.y);
        try {
            // A Painter draws itself. Images and image providers are laid out by image layout and
            // alignment. Anything else is formatted by valueToText and drawn as rotated text.
            if (value instanceof Painter) {
                ((Painter) value).paint(g, r.width, r.height, resolution, style);
            } else if (value instanceof Image) {
                GraphHelper.paintImage(g, r.width, r.height, (Image) value, style.getImageLayout(),
                        style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
            } else if (value instanceof ImageProvider) {
                GraphHelper.paintImage(g, r.width, r.height, ((ImageProvider) value).getImage(), style.getImageLayout(),
                        style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);
            } else {
                String text = valueToText(value, style.getFormat());
                BaseUtils.drawStringStyleInRotation(g, r.width, r.height, text, style, resolution);
            }
        } finally {
            // Restored in finally, so an exception while painting leaves the caller's graphics
            // unchanged. The transform goes back first, so setClip reads the saved clip in the
            // original coordinates.
            g.setTransform(oldTransform);
            g.setClip(oldClip);
        }
    }

    /**
     * Compares every field; fonts, backgrounds, formats and colours go through
     * ComparatorUtils.equals.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Style)) {
            return false;
        }
        Style s = (Style) o;
        return ComparatorUtils.equals(frFont, s.frFont)
                && ComparatorUtils.equals(background, s.background)
                && ComparatorUtils.equals(format, s.format)
                && horizontalAlignment == s.horizontalAlignment
                && verticalAlignment == s.verticalAlignment
                && borderTop == s.borderTop && borderLeft == s.borderLeft
                && borderBottom == s.borderBottom && borderRight == s.borderRight
                && ComparatorUtils.equals(borderTopColor, s.borderTopColor)
                && ComparatorUtils.equals(borderLeftColor, s.borderLeftColor)
                && ComparatorUtils.equals(borderBottomColor, s.borderBottomColor)
                && ComparatorUtils.equals(borderRightColor, s.borderRightColor)
                && rotation == s.rotation && textStyle == s.textStyle
                && verticalText == s.verticalText && textDirection == s.textDirection
                && imageLayout == s.imageLayout
                && paddingLeft == s.paddingLeft && paddingRight == s.paddingRight
                && spacingBefore == s.spacingBefore && spacingAfter == s.spacingAfter
                && lineSpacing == s.lineSpacing;
    }

    public int hashCode() {
        // Mixes only some of the fields that equals compares: colours, spacing, direction and
        // image layout are left out, so equal styles still hash alike. Borders are weighted 1, 3,
        // 7 and 11, so top 1 and left 2 add 1 + 6 = 7 at that step.
        int h = frFont == null ? 0 : frFont.hashCode();
        h = h * 31 + (background == null ? 0 : background.hashCode());
        h = h * 31 + (format == null ? 0 : format.hashCode());
        h = h * 31 + horizontalAlignment;
        h = h * 31 + verticalAlignment;
        h = h * 31 + borderTop + 3 * borderLeft + 7 * borderBottom + 11 * borderRight;
        h = h * 31 + rotation;
        h = h * 31 + textStyle * 5 + verticalText;
        h = h * 31 + paddingLeft * 3 + paddingRight;
        return h;
    }

    public String toString() {
        // Names only the font, background, format and the two alignments.
        return "Style[font=" + frFont + ",background=" + background + ",format=" + format
                + ",halign=" + horizontalAlignment + ",valign=" + verticalAlignment + "]";
    }
}
