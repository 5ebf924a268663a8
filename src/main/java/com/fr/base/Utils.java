package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.data.PresentationType;
import com.fr.general.ComparatorUtils;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Date;

/**
 * Value conversions the engine uses everywhere: objects to text and numbers, number text, lists.
 */
public class Utils {

    private Utils() {
    }

    /**
     * The text of a value: "" for null, numbers without a needless ".0", arrays joined by commas.
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        // NaN and the infinities keep Double's own text ("NaN", "Infinity"), since BigDecimal
        // cannot hold them.
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return value.toString();
            }
            // A Float is widened to double first, so its binary error shows: 0.1f gives
            // "0.10000000149011612".
            return doubleToString(d);
        }
        if (value instanceof BigDecimal) {
            return convertNumberStringToString((Number) value);
        }
        // Elements are converted one by one, so nested arrays flatten and nulls leave gaps: {1,
        // null, 2.0} gives "1,,2". Primitive arrays other than char[] are no Object[] and fall to
        // toString.
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(objectToString(array[i]));
            }
            return sb.toString();
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value.toString();
    }

    public static Number objectToNumber(Object value) {
        return objectToNumber(value, false);
    }

    /**
     * A value as a number: numbers as they are, booleans as 1/0, dates as milliseconds, text parsed;
     * what is no number gives null when returnNull, else 0.
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        // Any Number is returned as it is, with no narrowing or widening.
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0);
        }
        if (value instanceof Date) {
            return Long.valueOf(((Date) value).getTime());
        }
        // Other types go through their text, so " 42 " becomes Integer 42.
        Number n = value == null ? null : string2Number(objectToString(value));
        // Null input and unparsable text both end here: null when returnNull, else 0.
        if (n == null && !returnNull) {
            return Integer.valueOf(0);
        }
        return n;
    }

    /**
     * Parses a number from text: an Integer or Long when it has no fraction or exponent, else a
     * Double; null when the text is no number.
     */
    public static Number string2Number(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.length() == 0) {
            return null;
        }
        try {
            // Whole numbers take the smallest fitting type: "12" gives Integer, "3000000000" gives
            // Long. Past the long range, parseLong throws and the catch yields a BigDecimal.
            if (s.matches("[+-]?\\d+")) {
                long l = Long.parseLong(s);
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return Integer.valueOf((int) l);
                }
                return Long.valueOf(l);
            }
            // Accepts "1.", ".5" and "1e5" (Double 100000.0). Double.valueOf does not throw on too
            // large an exponent, so "1e400" gives Infinity, not a BigDecimal. Text such as "1,000"
            // or "0x10" matches neither pattern and gives null.
            if (s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
                return Double.valueOf(s);
            }
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(s);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
        return null;
    }

    /**
     * A number's plain text without exponent and without trailing zeros after the point.
     */
    public static String convertNumberStringToString(Number number) {
        if (number == null) {
            return "";
        }
        // Integral wrappers print directly. Other numbers, BigInteger included, take the
        // BigDecimal path below.
        if (number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte) {
            return number.toString();
        }
        double d = number.doubleValue();
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return number.toString();
        }
        // Non-BigDecimal numbers go through their toString, so Double 0.1 gives "0.1" rather than
        // the exact binary expansion. Examples: 1.0E-7 gives "0.0000001", BigDecimal 2.50 gives
        // "2.5", 100.0 gives "100".
        BigDecimal bd = number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
        String s = bd.stripTrailingZeros().toPlainString();
        return "-0".equals(s) ? "0" : s;
    }

    public static String doubleToString(double d) {
        // Whole doubles below 1e15 print as a long: 3.0 gives "3", -0.0 gives "0". Larger ones
        // take the plain-text path, so 1e20 gives "100000000000000000000".
        if (d == (long) d && Math.abs(d) < 1e15) {
            return String.valueOf((long) d);
        }
        return convertNumberStringToString(Double.valueOf(d));
    }

    /**
     * Large objects (blobs, clobs) in their shown form: pictures when showAsImage, else text.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage, PresentationType type) {
        // The last flag is true only for PresentationType.EXPORT; the other arguments are fixed
        // here.
        return DataUtils.resolveOtherValue(value, showAsImage, false, null, PresentationType.EXPORT == type);
    }

    public static void swapElementsInList(List list, int index1, int index2) {
        // A null list or an index out of range is a silent no-op, not an exception.
        if (list == null || index1 < 0 || index2 < 0 || index1 >= list.size() || index2 >= list.size()) {
            return;
        }
        Collections.swap(list, index1, index2);
    }

    /**
     * Replaces every occurrence of the literal text.
     */
    public static String replace(String text, String oldString, String newString) {
        // An empty oldString would match between every character, so the text is returned
        // unchanged. A null newString deletes the matches.
        if (text == null || oldString == null || oldString.length() == 0) {
            return text;
        }
        return text.replace(oldString, newString == null ? "" : newString);
    }

    public static String replaceAllString(String text, String oldString, String newString) {
        return replace(text, oldString, newString);
    }

    /**
     * On a tie, min and max both return a.
     */
    public static Object min(Object a, Object b) {
        return ComparatorUtils.compare(a, b) <= 0 ? a : b;
    }

    public static Object max(Object a, Object b) {
        return ComparatorUtils.compare(a, b) >= 0 ? a : b;
    }

    /**
     * A null stream gives an empty array. On an IOException the bytes read so far are returned.
     * The stream is closed here in every case, so callers must not reuse it.
     */
    public static byte[] inputStream2Bytes(InputStream in) {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // what was read so far is returned
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
        return out.toByteArray();
    }

    /**
     * The font families a report can use: the machine's families.
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        return list.toArray(new String[list.size()]);
    }
}
