package com.fr.base;

import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ColumnRow;

import javax.imageio.ImageIO;
import javax.swing.SwingConstants;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helpers for images, resources, text layout in cells and cloning.
 */
public class BaseUtils {

    /**
     * Horizontal alignment "distributed": characters spread over the cell's width.
     */
    public static final int DISTRIBUTED = 6;

    private BaseUtils() {
    }

    /**
     * A list of rows (each a list or an array) as a two-dimensional array.
     */
    public static Object[][] list2Array2D(List list) {
        if (list == null) {
            // Null gives an array with no rows.
            return new Object[0][];
        }
        Object[][] result = new Object[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            Object row = list.get(i);
            if (row instanceof List) {
                result[i] = ((List) row).toArray();
            } else if (row instanceof Object[]) {
                // An array row is used as it is, not copied, so changes to it show on both sides.
                result[i] = (Object[]) row;
            } else {
                // Any other element becomes a row of one cell.
                result[i] = new Object[]{row};
            }
        }
        return result;
    }

    /**
     * The width in pixels of a border line style (the Excel line codes).
     */
    public static int getBorderWidth(int lineStyle) {
        return GraphHelper.getLineStyleSize(lineStyle);
    }

    /**
     * Reads a picture from the class path (leading "/" optional) or, failing that, a file path.
     */
    public static BufferedImage readImage(String path) {
        if (path == null) {
            return null;
        }
        // Class-loader names take no leading "/". The file fallback uses the path as given.
        String res = path.startsWith("/") ? path.substring(1) : path;
        InputStream in = BaseUtils.class.getClassLoader().getResourceAsStream(res);
        try {
            if (in != null) {
                return readImage(in);
            }
            File f = new File(path);
            return f.exists() ? ImageIO.read(f) : null;
        } catch (IOException e) {
            // An unreadable file gives null, the same as a missing one.
            return null;
        }
    }

    /**
     * Reads a picture from the stream and closes it; a stream that cannot be read throws.
     */
    public static BufferedImage readImage(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            // ImageIO gives null for a format it has no reader for.
            return ImageIO.read(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
    }

    public static String readResourceAsString(String path) {
        String res = path != null && path.startsWith("/") ? path.substring(1) : path;
        InputStream in = res == null ? null : BaseUtils.class.getClassLoader().getResourceAsStream(res);
        if (in == null) {
            return "";
        }
        // Decoded as UTF-8; a missing resource or null path gives "".
        return new String(Utils.inputStream2Bytes(in), StandardCharsets.UTF_8);
    }

    public static int getAlignment4Horizontal(Style style) {
        return style == null ? SwingConstants.LEFT : style.getHorizontalAlignment();
    }

    /**
     * The alignment to paint a value with: an "automatic" (leading) alignment puts numbers on the
     * right and pictures in the centre, everything else on the left.
     */
    public static int getAlignment4Horizontal(Style style, Object value) {
        int align = getAlignment4Horizontal(style);
        // LEADING stands for the automatic alignment.
        if (align == SwingConstants.LEADING) {
            if (value instanceof Number) {
                return SwingConstants.RIGHT;
            }
            if (value instanceof java.awt.Image) {
                return SwingConstants.CENTER;
            }
            return SwingConstants.LEFT;
        }
        return align;
    }

    /**
     * A clone of the value: its own clone() when it has a public one, else the value itself.
     */
    public static <T> T cloneObject(T value) throws CloneNotSupportedException {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            // The array is copied and each element is cloned in turn, so nested arrays are copied
            // at every level.
            Object[] array = ((Object[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                array[i] = cloneObject(array[i]);
            }
            return (T) array;
        }
        if (value instanceof Cloneable) {
            try {
                // getMethod finds only a public clone(). A class that keeps Object's protected
                // one, or whose clone throws, is returned uncloned.
                Method m = value.getClass().getMethod("clone");
                return (T) m.invoke(value);
            } catch (ReflectiveOperationException e) {
                return value;
            }
        }
        return value;
    }

    /**
     * Text typed into a cell: a leading apostrophe marks "keep as text" and is dropped.
     */
    public static String textToString(String text) {
        if (text == null) {
            return "";
        }
        // Only one apostrophe is dropped: "''12" gives "'12".
        return text.startsWith("'") ? text.substring(1) : text;
    }

    public static boolean isPunctuation(char c) {
        int type = Character.getType(c);
        return type == Character.CONNECTOR_PUNCTUATION || type == Character.DASH_PUNCTUATION
                || type == Character.START_PUNCTUATION || type == Character.END_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    public static boolean isNumOrLetter(char c) {
        // ASCII only, so every CJK character forms a piece of its own and a line may break between
        // any two of them.
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The value as JSON text: JSON objects and arrays as they are, maps and collections converted,
     * anything else as a quoted string.
     */
    public static String jsonEncode(Object value) {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        if (value instanceof Map) {
            return new JSONObject((Map) value).toString();
        }
        if (value instanceof Collection) {
            return new JSONArray((Collection) value).toString();
        }
        // Anything else, null included, becomes its string form in quotes.
        return JSONObject.quote(Utils.objectToString(value));
    }

    public static ColumnRow convertCellStringToColumnRow(String cell) {
        return ColumnRow.valueOf(cell);
    }

    /**
     * Splits text into the lines it takes in a cell of the given width: at line breaks, and, for
     * wrapping styles, where the next word (or, for CJK text, the next character) would overflow.
     * A run of letters and digits is kept together, and punctuation stays on its line.
     */
    public static List<String> getLineTextList(String text, Style style, Font font, double width, int resolution) {
        List<String> lines = new ArrayList<String>();
        if (text == null) {
            // Null still gives one empty line, so callers always get at least one line.
            lines.add("");
            return lines;
        }
        // A null style counts as wrapping.
        boolean wrap = style == null || style.getTextStyle() == Style.TEXTSTYLE_WRAPTEXT
                || style.getTextStyle() == Style.TEXTSTYLE_MULTILINEADJUSTFONT;
        // Both "\r\n" and a lone "\r" count as breaks. The -1 limit keeps trailing empty lines:
        // "a\n" gives "a" and "".
        String[] paragraphs = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        FontMetrics fm = font == null ? null : GraphHelper.getFontMetrics(font);
        for (String paragraph : paragraphs) {
            // With no wrapping, no font, or no positive width, each paragraph is one line however
            // long.
            if (!wrap || fm == null || width <= 0) {
                lines.add(paragraph);
                continue;
            }
            char[] chars = paragraph.toCharArray();
            StringBuilder line = new StringBuilder();
            int i = 0;
            while (i < chars.length) {
                int j = i + 1;
                // A piece is a run of ASCII letters and digits, or one other character, plus any
                // punctuation right after it, so punctuation never starts a new line.
                if (isNumOrLetter(chars[i])) {
                    while (j < chars.length && isNumOrLetter(chars[j])) {
                        j++;
                    }
                }
                while (j < chars.length && isPunctuation(chars[j])) {
                    j++;
                }
                String piece = new String(chars, i, j - i);
                // A piece moves to a new line only when the current line already holds something,
                // so every line takes at least one piece.
                if (line.length() > 0 && fm.stringWidth(line + piece) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                    // A blank piece that causes the break is dropped, so the new line does not
                    // start with a space.
                    if (piece.trim().length() == 0) {
                        i = j;
                        continue;
                    }
                }
                // A single character wider than the cell still goes on a line alone; only longer
                // pieces are broken up.
                if (line.length() == 0 && fm.stringWidth(piece) > width && piece.length() > 1) {
                    // a single word longer than the line is broken by characters
                    for (char c : piece.toCharArray()) {
                        if (line.length() > 0 && fm.stringWidth(line.toString() + c) > width) {
                            lines.add(line.toString());
                            line.setLength(0);
                        }
                        line.append(c);
                    }
                } else {
                    line.append(piece);
                }
                i = j;
            }
            // Added even when empty, so an empty paragraph keeps its own empty line.
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Splits text for vertical writing: the columns it takes in a cell of the given height, each
     * holding as many characters (stacked one per line) as fit.
     */
    public static List<String> getLineTextList(String text, Style style, Font font, int height, int width, int resolution) {
        List<String> columns = new ArrayList<String>();
        if (text == null) {
            columns.add("");
            return columns;
        }
        // With no font each character counts 1 pixel high. The max also keeps the division from
        // being by zero.
        int charHeight = font == null ? 1 : Math.max(1, GraphHelper.getFontMetrics(font).getHeight());
        // At least one character per column. For example, height 30 and character height 14 give 2
        // per column.
        int perColumn = Math.max(1, height / charHeight);
        for (String paragraph : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
            // An empty paragraph still takes an empty column.
            if (paragraph.length() == 0) {
                columns.add("");
            }
            for (int i = 0; i < paragraph.length(); i += perColumn) {
                columns.add(paragraph.substring(i, Math.min(paragraph.length(), i + perColumn)));
            }
        }
        return columns;
    }

    /**
     * Draws text in a width x height box under the style: font and colour, padding, horizontal and
     * vertical alignment, wrapping, and rotation (degrees, counter-clockwise, about the centre).
     */
    public static void drawStringStyleInRotation(Graphics2D g, int width, int height, String text, Style style, int resolution) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        FRFont font = style.getFRFont().applyResolutionNP(resolution);
        // Antialiasing, font, colour and transform are changed below and are put back at the end.
        Object oldHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        java.awt.Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        AffineTransform oldTransform = g.getTransform();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(font);
        g.setColor(font.getForeground() == null ? Color.black : font.getForeground());
        int rotation = style.getRotation();
        int boxWidth = width;
        int boxHeight = height;
        if (rotation != 0) {
            // Rotates about the centre of the box. The angle is negated because Java2D turns
            // clockwise on screen, while the style's rotation is counter-clockwise.
            g.translate(width / 2.0, height / 2.0);
            g.rotate(-Math.toRadians(rotation));
            // Only at plus or minus 90 degrees do width and height swap, so lines wrap along the
            // rotated side. Other angles keep the unrotated box.
            if (Math.abs(rotation) == 90) {
                boxWidth = height;
                boxHeight = width;
            }
            g.translate(-boxWidth / 2.0, -boxHeight / 2.0);
        }
        FontMetrics fm = g.getFontMetrics(font);
        int left = style.getPaddingLeft();
        int available = boxWidth - left - style.getPaddingRight();
        // Wrapping uses the width inside the left and right padding.
        List<String> lines = getLineTextList(text, style, font, available, resolution);
        // Line spacing is added below every line, the last included.
        int lineHeight = fm.getHeight() + style.getLineSpacing();
        int textHeight = lines.size() * lineHeight;
        int y;
        int valign = style.getVerticalAlignment();
        if (valign == SwingConstants.TOP) {
            y = style.getSpacingBefore();
        } else if (valign == SwingConstants.BOTTOM) {
            y = boxHeight - textHeight - style.getSpacingAfter();
        } else {
            // Any other vertical alignment centres. Text taller than the box gives a negative y,
            // and it overflows equally above and below.
            y = (boxHeight - textHeight) / 2;
        }
        // The text is a String, so an automatic alignment resolves to LEFT here.
        int halign = getAlignment4Horizontal(style, text);
        for (String line : lines) {
            int lineWidth = fm.stringWidth(line);
            // y is the top of the line; text is drawn on the baseline one ascent below it.
            int baseline = y + fm.getAscent();
            if (halign == DISTRIBUTED && line.length() > 1) {
                // The free width is split over the gaps between characters. For example, available
                // 100, line width 60 and 5 characters give a gap of 10. A one-character line takes
                // the else branch and is drawn at the left.
                double gap = (available - lineWidth) / (double) (line.length() - 1);
                double x = left;
                for (char c : line.toCharArray()) {
                    g.drawString(String.valueOf(c), (float) x, baseline);
                    x += fm.charWidth(c) + gap;
                }
            } else {
                int x;
                if (halign == SwingConstants.RIGHT) {
                    x = left + available - lineWidth;
                } else if (halign == SwingConstants.CENTER) {
                    x = left + (available - lineWidth) / 2;
                } else {
                    x = left;
                }
                g.drawString(line, x, baseline);
            }
            y += lineHeight;
        }
        g.setTransform(oldTransform);
        g.setFont(oldFont);
        g.setColor(oldColor);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
    }
}
