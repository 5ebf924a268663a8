package com.fr.chart.base;

import com.fr.base.BaseFormula;
import com.fr.base.background.ColorBackground;
import com.fr.general.Background;
import com.fr.general.FRFont;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Helpers of the chart engine: formula values, date units, colours and JSON forms of fonts,
 * formats, backgrounds and paths.
 */
public class ChartBaseUtils {

    /** date unit: day */
    public static final int DAY = 1;
    /** date unit: month */
    public static final int MONTH = 2;
    /** date unit: year */
    public static final int YEAR = 3;
    /** date unit: hour */
    public static final int HOUR = 4;
    /** date unit: minute */
    public static final int MINUTE = 5;
    /** date unit: second */
    public static final int SECOND = 6;

    /**
     * Unit lengths in milliseconds. MS_DAY = 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long MS_SECOND = 1000L;
    private static final long MS_MINUTE = 60 * MS_SECOND;
    private static final long MS_HOUR = 60 * MS_MINUTE;
    private static final long MS_DAY = 24 * MS_HOUR;
    private static final double ROUND_ARC = 10;
    private static final float HUE_STEP = 0.09f;

    private ChartBaseUtils() {
    }

    /**
     * @return the number a formula stands for: its result when it has one, else its value
     * evaluated, else its text read as a number; dates count as milliseconds; null when none
     */
    public static Number formula2Number(BaseFormula formula) {
        if (formula == null) {
            return null;
        }
        // A result the formula already holds is used first, so no evaluation runs when one exists.
        Object result = formula.getResult();
        if (result == null) {
            try {
                result = formula.evalValue(Calculator.createCalculator());
            } catch (Exception e) {
                // A failed evaluation is not reported. It only moves on to reading the formula
                // text.
                result = null;
            }
        }
        if (result == null) {
            // The text falls back through object2Number, which drops a leading "=", so "=12.5"
            // gives 12.5.
            result = formula.getPureContent();
        }
        return object2Number(result);
    }

    /**
     * Like formula2Number; a date value is shifted by the given time zone difference.
     */
    public static Number formula2Number(BaseFormula formula, double timeZoneDiff) {
        if (formula == null) {
            return null;
        }
        Object result = formula.getResult();
        // Only a date the formula already holds is shifted. An evaluated date, or a date from
        // text, goes to formula2Number unshifted.
        if (result instanceof Date) {
            return ((Date) result).getTime() + timeZoneDiff;
        }
        return formula2Number(formula);
    }

    /**
     * @return a number from a formula, a number or a text; null when none
     */
    public static Number formula2Number(Object value) {
        if (value instanceof BaseFormula) {
            return formula2Number((BaseFormula) value);
        }
        return object2Number(value);
    }

    private static Number object2Number(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        // Examples: " = 3.5 " gives 3.5, while "=" alone and "abc" give null.
        String text = value.toString().trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        if (text.length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * @return the date as a count of units (1 day, 2 month, 3 year, 4 hour, 5 minute, 6 second)
     * since 1970, in local time
     */
    public static int date2Int(Date date, int type) {
        if (date == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Adding the zone and DST offsets moves unit boundaries to local time. At UTC+8,
        // 1970-01-01 20:00 UTC is local 04:00 on Jan 2, which is day 1.
        long local = date.getTime() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        switch (type) {
            case MONTH:
                // Calendar.MONTH counts from 0, so March 1971 gives 1 * 12 + 2 = 14.
                return (c.get(Calendar.YEAR) - 1970) * 12 + c.get(Calendar.MONTH);
            case YEAR:
                return c.get(Calendar.YEAR) - 1970;
            case HOUR:
                // floor rather than a cast, so instants before 1970 give negative counts instead
                // of rounding toward zero.
                return (int) Math.floor((double) local / MS_HOUR);
            case MINUTE:
                return (int) Math.floor((double) local / MS_MINUTE);
            case SECOND:
                return (int) Math.floor((double) local / MS_SECOND);
            // Any type other than the listed units counts days.
            default:
                return (int) Math.floor((double) local / MS_DAY);
        }
    }

    /**
     * @return the date of a unit count made by date2Int
     */
    public static Date long2Date(long value, int type) {
        Calendar c = Calendar.getInstance();
        switch (type) {
            case MONTH:
                // Clearing zeroes the time fields, so the result is local midnight on the first of
                // the month.
                c.clear();
                // floorDiv and floorMod map negative counts back correctly. For example, -1 gives
                // December 1969.
                c.set(1970 + (int) Math.floorDiv(value, 12), Math.floorMod(value, 12), 1);
                return c.getTime();
            case YEAR:
                c.clear();
                c.set(1970 + (int) value, Calendar.JANUARY, 1);
                return c.getTime();
            default:
                long unit = type == HOUR ? MS_HOUR : type == MINUTE ? MS_MINUTE : type == SECOND ? MS_SECOND : MS_DAY;
                long local = value * unit;
                c.setTimeInMillis(local);
                // Removes the zone and DST offset that date2Int added. Day 1 at UTC+8 gives
                // 86,400,000 - 28,800,000 ms, which is Jan 2 00:00 local.
                long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
                return new Date(local - offset);
        }
    }

    /**
     * @return count colours: the fill style's colours when it has some, else the chart palette,
     * repeated as needed
     */
    public static Color[] createFillColorArray(AttrFillStyle fillStyle, int count) {
        // A negative count gives an empty array.
        int size = Math.max(count, 0);
        Color[] colors = new Color[size];
        List list = fillStyle != null && !fillStyle.colorListIsEmpty() ? fillStyle.getColorList() : null;
        for (int i = 0; i < size; i++) {
            // Colours repeat by index. With 3 colours, index 4 gets colour 1. Entries of the fill
            // style's list must be Color.
            colors[i] = list != null ? (Color) list.get(i % list.size())
                    : ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
        }
        return colors;
    }

    /**
     * @return count colours of the hue wheel, starting at the given colour
     */
    public static Color[] createColorsWithHSB(Color start, int count) {
        Color[] colors = new Color[Math.max(count, 0)];
        // start must not be null.
        float[] hsb = Color.RGBtoHSB(start.getRed(), start.getGreen(), start.getBlue(), null);
        for (int i = 0; i < colors.length; i++) {
            // The hue wraps past 1. For example, 0.95 + 0.09 gives 0.04.
            float hue = (hsb[0] + i * HUE_STEP) % 1f;
            colors[i] = Color.getHSBColor(hue, hsb[1], hsb[2]);
        }
        return colors;
    }

    /**
     * @return the element at index modulo the array length, null for an empty array
     */
    public static Object getObject(int index, Object[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        // Negative indices wrap as well. Index -1 with length 3 gives element 1.
        return array[Math.abs(index) % array.length];
    }

    /**
     * @return a font as CSS style JSON: family, size in pt, weight, style and colour
     */
    public static JSONObject getCSSFontJSON(FRFont font, Repository repo) {
        return getCSSFontJSONWithFont(font);
    }

    public static JSONObject getCSSFontJSONWithFont(FRFont font) {
        JSONObject jo = JSONObject.create();
        if (font == null) {
            return jo;
        }
        try {
            jo.put("fontFamily", font.getName());
            // The size is written in points, for example "12.0pt".
            jo.put("fontSize", font.getSize2D() + "pt");
            jo.put("fontWeight", font.isBold() ? "bold" : "normal");
            jo.put("fontStyle", font.isItalic() ? "italic" : "normal");
            // Without a foreground colour, no colour key is written.
            if (font.getForeground() != null) {
                jo.put("color", StableUtils.javaColorToCSSColor(font.getForeground()));
            }
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    /**
     * @return the pattern of a number or date format, for the browser to format with
     */
    public static String format2JS(Format format) {
        if (format == null) {
            return "";
        }
        // DecimalFormat is tested before NumberFormat because it is one. Other NumberFormats get
        // the fixed "#.##".
        if (format instanceof DecimalFormat) {
            return ((DecimalFormat) format).toPattern();
        }
        if (format instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) format).toPattern();
        }
        if (format instanceof NumberFormat) {
            return "#.##";
        }
        return format.toString();
    }

    public static String format2JS(Format format, Repository repo) {
        return format2JS(format);
    }

    /**
     * @return a number as text without useless decimals
     */
    public static String generalFormat(double value) {
        // Gives at most two decimals and no grouping, with the default locale's separator: 3.0
        // gives "3" and 3.14159 gives "3.14".
        return new DecimalFormat("#.##").format(value);
    }

    /**
     * @return a background as JSON: its colour for a colour background, its own form otherwise
     */
    public static JSONObject background2JS(Repository repo, Background background) {
        if (background == null) {
            return JSONObject.create();
        }
        try {
            if (background instanceof ColorBackground) {
                return JSONObject.create().put("type", "color")
                        .put("color", StableUtils.javaColorToCSSColor(((ColorBackground) background).getColor()));
            }
            // Any background other than a colour serializes itself with the repository.
            return background.toJSONObject(repo);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return JSONObject.create();
        }
    }

    /**
     * @return the path as a list of segments [type, coordinates...]: M, L, Q, C, Z
     */
    public static JSONArray generalPath2JS(GeneralPath path) {
        JSONArray array = JSONArray.create();
        if (path == null) {
            return array;
        }
        // Six slots hold the largest segment, a cubic curve with three points.
        double[] coords = new double[6];
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            JSONArray segment = JSONArray.create();
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    segment.put("M").put(coords[0]).put(coords[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    segment.put("L").put(coords[0]).put(coords[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    segment.put("Q").put(coords[0]).put(coords[1]).put(coords[2]).put(coords[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    segment.put("C").put(coords[0]).put(coords[1]).put(coords[2]).put(coords[3]).put(coords[4]).put(coords[5]);
                    break;
                // The only segment type left is SEG_CLOSE.
                default:
                    segment.put("Z");
                    break;
            }
            array.put(segment);
        }
        return array;
    }

    /**
     * @return the rectangle with round corners when asked for
     */
    public static RectangularShape rectangle2RoundRectangle(Rectangle2D rect, boolean round) {
        if (!round) {
            return rect;
        }
        return new RoundRectangle2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), ROUND_ARC, ROUND_ARC);
    }

    /**
     * @return the image as a PNG data URL, for JSON the browser shows
     */
    public static String addImageAsEmb(Image image) {
        if (image == null) {
            return "";
        }
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // getWidth and getHeight return -1 while the image is not yet known. The minimum of 1
            // keeps the BufferedImage size valid.
            buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(buffered, "png", out);
            // On a write failure the result is "", the same as for a null image.
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * @return the colour as a CSS rgba() string with the given alpha
     */
    public static String color2RGBA(Color color, float alpha) {
        // A null colour gives null, not a string.
        if (color == null) {
            return null;
        }
        // Example: red with alpha 0.4 gives "rgba(255,0,0,0.4)".
        return "rgba(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + "," + alpha + ")";
    }
}
