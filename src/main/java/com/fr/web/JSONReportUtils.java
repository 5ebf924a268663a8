/*
 * Turns report values into JSON-ready forms. objToJSONString produces JSON text, object2JSONable
 * produces objects a JSON writer can hold, and dealWithNumber trims numbers. Numbers pass through
 * numberToString, which uses a small cache of integer strings and strips trailing decimal zeros
 * using the same isDecimal test as filterEndZeros. Images and attachments are registered through
 * AttachmentHelper and replaced by their config. Loading the class first runs verifyFineAssist and
 * then verifyLicense, and if either throws, the class fails to initialize.
 */
package com.fr.web;

import com.fr.cache.Attachment;
import com.fr.general.FArray;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONString;
import com.fr.json.revise.EmbedJson;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.awt.Image;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JSON utils
 */
public class JSONReportUtils {

    /**
     * Holds the strings "0" to "15", filled once in the static block, so numberToString can return
     * an Integer in that range without building a new string.
     */
    private static String[] INTEGERTOSTRINGCACHE;
    private static final int CACHE_SIZE = 16;

    static {
        // Both checks run before the cache is filled; a RuntimeException from either surfaces as
        // an ExceptionInInitializerError and leaves the class unusable.
        verifyFineAssist();
        verifyLicense();
        INTEGERTOSTRINGCACHE = new String[CACHE_SIZE];

        for (int i = 0; i < CACHE_SIZE; i++) {
            INTEGERTOSTRINGCACHE[i] = i + "";
        }
    }

    /**
     * JSONString values supply their own text, an FArray is encoded element by element, and
     * anything else goes through obj2String.
     */
    public static String objToJSONString(Object obj) throws JSONException {
        if (obj instanceof JSONString) {
            return ((JSONString) obj).toJSONString();
        } else if (obj instanceof FArray) {
            List<String> jsonStringList = new ArrayList<String>();
            for (int i = 0, len = ((FArray) obj).length(); i < len; i++) {
                Object elementObj = ((FArray) obj).elementAt(i);
                if (elementObj instanceof JSONString) {
                    jsonStringList.add(((JSONString) elementObj).toJSONString());
                } else {
                    jsonStringList.add(obj2String(elementObj));
                }
            }
            // List.toString joins the already encoded elements with a comma and a space inside
            // brackets, so elements 1 and 2 give "[1, 2]".
            return jsonStringList.toString();
        } else {
            return obj2String(obj);
        }
    }

    /**
     * Numbers use numberToString and other values use EmbedJson.encode; any exception from either
     * is caught and replaced by "null" for null input, or by the value's toString().
     */
    private static String obj2String(Object obj) {
        try {
            if (obj instanceof Number) {
                return numberToString((Number) obj);
            }
            return EmbedJson.encode(obj);
        } catch (Exception e) {
            return obj == null ? "null" : obj.toString();
        }
    }

    /**
     * Marks the values generalObjConvert can rewrite; the converter should only be called when
     * this returns true.
     */
    public static boolean generalObjCheck(Object obj) {
        return obj instanceof Date || obj instanceof Double || obj instanceof Float;
    }

    /**
     * Infinite and NaN Double or Float values become strings, since JSON has no literal for them,
     * and finite ones are returned unchanged. Every other input is cast to Date, so it must be
     * one.
     */
    public static Object generalObjConvert(Object obj) {
        if (obj instanceof Double) {
            return ((((Double) obj).isInfinite() || ((Double) obj).isNaN())
                ? GeneralUtils.objectToString(obj) : obj);
        } else if (obj instanceof Float) {
            return ((((Float) obj).isInfinite() || ((Float) obj).isNaN())
                ? GeneralUtils.objectToString(obj) : obj);
        } else {
            // A Date becomes {"date_milliseconds": epoch millis}, so the epoch itself gives 0.
            return new JSONObject().put("date_milliseconds", new Long(((java.util.Date) obj).getTime()));
        }
    }

    public static Object object2JSONable(Object object) throws JSONException {
        return object2JSONable(object, -1, -1);
    }

    /**
     * Width and height of -1, which the one-argument form passes, mean no size. Values that match
     * no branch are returned as given.
     */
    public static Object object2JSONable(Object object, int width, int height) throws JSONException {
        Object result = object;
        if (generalObjCheck(object)) {
            result = generalObjConvert(object);
        } else if (object instanceof Image) {
            // The sized attachment is used only when both width and height are positive; a zero or
            // negative value in either picks the unsized call.
            result = height > 0 && width > 0 ? AttachmentHelper.addAttachment((Image) object, width, height).toConfig() : AttachmentHelper.addAttachment((Image) object).toConfig();
        } else if (object instanceof FArray) {
            JSONArray array = new JSONArray();
            int len = ((FArray) object).length();
            for (int i = 0; i < len; i++) {
                Object item = ((FArray) object).elementAt(i);
                if (item instanceof Attachment) {
                    array.add(((Attachment) item).toConfig());
                } else {
                    // Non-attachment elements go in unchanged, so a Date or NaN inside an FArray
                    // is not converted the way a top-level one would be.
                    array.add(item);
                }
            }

            result = array;
        } else if (object instanceof Attachment) {
            result = ((Attachment) object).toConfig();
        }
        return result;
    }


    /**
     * JSON编码 Number
     */
    private static String numberToString(Number number) throws JSONException {
        if (number == null) {
            throw new JSONException("Null pointer");
        }

        if (number instanceof Integer) {
            int value = number.intValue();
            if (value > -1 && value < INTEGERTOSTRINGCACHE.length) {
                return INTEGERTOSTRINGCACHE[value];
            } else {
                return Integer.toString(value);
            }
        }

        // Other Number types rely on toString and trimming: Double 2.50 prints "2.5" and stays;
        // 3.0 prints "3.0", loses the "0" and then the ".", giving "3"; Long 100 has no '.' and
        // keeps its zeros.
        String s = number.toString();
        return dealWithEndZeros(s);
    }

    /**
     * 去掉结尾的0
     */
    private static String dealWithEndZeros(String s) {
        if (isDecimal(s)) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    private static boolean isDecimal(String s) {
        // A '.' at index 0 does not count, and an exponent form such as "1.0E10" is left alone so
        // its mantissa zeros are not stripped.
        return s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0;
    }

    /*
     * 整数原样返回，其余去掉结尾的0
     */
    public static Number dealWithNumber(Number number) {
        if (number instanceof Integer) {
            return number;
        }

        return filterEndZeros(number);
    }

    /**
     * Returns an Integer only when the fraction was all zeros: Double 4.0 gives Integer 4 and -2.0
     * gives Integer -2, while 4.5 returns the original Double. Integer.parseInt throws
     * NumberFormatException when the whole part is outside int range, as for a BigDecimal
     * 10000000000.0.
     */
    private static Number filterEndZeros(Number number) {
        String s = number.toString();
        boolean chanegReturn = false;
        if (isDecimal(s)) {
            while (s.endsWith("0")) {
                s = s.substring(0, s.length() - 1);
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
                chanegReturn = true;
            }
        }

        return chanegReturn ? Integer.valueOf(Integer.parseInt(s)) : number;
    }

    //快速幂取模运算
    private static long powMod(long x, long n, long k) {
        // Computes x^n mod k by squaring on even n and taking out one factor on odd n: powMod(3,
        // 5, 7) is 3 * powMod(3, 4, 7) = 3 * 4 = 12, and 12 % 7 = 5, the same as 243 % 7.
        long base = x % k;

        if (n == 0) {
            return 1;
        } else if (n == 1) {
            return base;
        } else if (n % 2 == 0) {
            return powMod((base * base) % k, n / 2, k) % k;
        } else if (n % 2 == 1) {
            return (base * powMod(base, n - 1, k)) % k;
        } else {
            // Reached only for a negative odd n, where n % 2 is -1.
            return 0;
        }
    }

    //验证license
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();
        Class clazz = null;
        Class trailClazz = null;
        try {
            // Both classes come from the loader of FineAssist. If one is missing, the catch leaves
            // it null, and the class test below then accepts only the other.
            clazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailClazz = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
            ;
        }
        // The license must be exactly one of the two loaded classes; a subclass fails this
        // identity test.
        if (license.getClass() != clazz && license.getClass() != trailClazz) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long sign = powMod(signature, 4922443, 27578387);
        // Passes only when powMod of the signature equals the current Unix time in seconds modulo
        // 20000000, so the expected value changes every second.
        if (System.currentTimeMillis() / 1000 % 20000000 != sign) {
            throw new RuntimeException("Illegal license class signature:" + "{code=" + sign + ",signature=" + signature + "}.");
        }
    }

    //验证识别魔法类
    private static void verifyFineAssist() {
        boolean hasModifiedNative = false;
        try {
            int modifiers = FineAssist.class.getDeclaredMethod("signature").getModifiers();
            if ((modifiers & Modifier.NATIVE) != 0) {
                hasModifiedNative = true;
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // Unix time in ten-second units, modulo 10000.
        long time = System.currentTimeMillis() / 10000 % 10000;
        long signature = FineAssist.signature();
        long sign = powMod(signature, 17690435, 26693207);
        // Passes only when signature is declared native and its powMod result equals that time
        // value; a non-native method fails whatever it returns.
        if (!(hasModifiedNative && time == sign)) {
            throw new RuntimeException("Error to load fine assist, error message:" + "{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
