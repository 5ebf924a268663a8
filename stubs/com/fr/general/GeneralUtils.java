// Stand-in for the maker's general library: value conversions, class loading, locales, build number.
package com.fr.general;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class GeneralUtils {

    private static volatile String buildPath = "build.txt";

    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    /** The number a value stands for, or 0 when it is none. */
    public static Number objectToNumber(Object value) {
        return objectToNumber(value, false);
    }

    /** The number a value stands for, or null when it is none. */
    public static Number objectToNumberReturnNull(Object value) {
        return objectToNumber(value, true);
    }

    private static Number objectToNumber(Object value, boolean returnNull) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value != null) {
            String text = value.toString().trim();
            if (text.length() > 0) {
                try {
                    if (text.matches("[-+]?\\d{1,9}")) {
                        return Integer.valueOf(text);
                    }
                    return Double.valueOf(text);
                } catch (NumberFormatException ignore) {
                    // not a number
                }
            }
        }
        return returnNull ? null : Integer.valueOf(0);
    }

    public static Class<?> classForName(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException ignore) {
                // fall back to this class's loader
            }
        }
        return Class.forName(className);
    }

    /** Builds a locale from text such as "zh_CN" or "en-US"; blank text gives the default locale. */
    public static Locale createLocale(String text) {
        if (text == null || text.trim().length() == 0) {
            return Locale.getDefault();
        }
        String[] parts = text.trim().split("[_-]");
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        if (parts.length == 2) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(parts[0], parts[1], parts[2]);
    }

    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    public static void setBuildPath(String path) {
        buildPath = path;
    }

    /** First line of the build file (a class-path resource or a file), or "" when there is none. */
    public static String readBuildNO() {
        InputStream in = GeneralUtils.class.getResourceAsStream("/" + buildPath);
        try {
            if (in == null) {
                File file = new File(buildPath);
                if (!file.isFile()) {
                    return "";
                }
                in = new FileInputStream(file);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line = reader.readLine();
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                    // closing a read stream
                }
            }
        }
    }
}
