/*
 * Holds an ordered list of Parameter objects and converts it to and from a JSONArray. It also
 * exposes a mapper that stores the list as a JSON string. Building from an array or from JSON goes
 * through add, and createJSON goes through toArray, so JSON order is insertion order. On class
 * initialization, a static block runs two clock-based checks before the mapper field is assigned.
 * If either check throws, the class fails to initialize and nothing here is usable.
 */
package com.fr.web.platform;

import com.fr.base.Parameter;
import com.fr.data.dao.FCValueMapper;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 透传参数列表
 */
public class TransmitParameters implements FCloneable, Serializable {

    /**
     * STRING 类型
     */
    public static final String STRING = "String";
    /**
     * INTEGER 类型
     */
    public static final String INTEGER = "Integer";
    /**
     * DOUBLE 类型
     */
    public static final String DOUBLE = "Double";
    /**
     * DATE 类型
     */
    public static final String DATE = "Date";
    /**
     * BOOLEAN 类型
     */
    public static final String BOOLEAN = "Boolean";
    /**
     * FORMULA 类型
     */
    public static final String FORMULA = "Formula";
    /**
     * LONG 类型
     */
    public static final String LONG = "Long";
    /**
     * MULTI 类型
     */
    public static final String MULTI = "Multi";

    //透传参数列表
    private List parameterList;


    /**
     * 默认构造函数
     */
    public TransmitParameters() {
        // The list is created only here. clone replaces it with a fresh list, so a copy never
        // shares a list with its source.
        parameterList = new ArrayList();
    }


    /**
     * 构造函数
     *
     * @param parameters 参数
     */
    public TransmitParameters(Parameter[] parameters) {
        this();
        // A null array throws NullPointerException here. Null elements are added as they are.
        for (int i = 0; i < parameters.length; i++) {
            this.add(parameters[i]);
        }
    }

    /**
     * 将本对象拼成JSONArray对象。
     *
     * @return 返回序列化后的JSONArray对象。
     * @throws JSONException 键为null或使用json字符串中不能识别的数字以及对象循环引用等
     */
    public JSONArray createJSON() throws JSONException {
        return Parameter.parameters2JSONString(this.toArray());
    }


    /**
     * 反序列化
     *
     * @param jo json数组
     * @return 返回反序列化后的对象
     * @throws JSONException 键为null或使用json字符串中不能识别的数字以及对象循环引用等
     */
    public static TransmitParameters parseJSON(JSONArray jo) throws JSONException {
        TransmitParameters parameters = new TransmitParameters();
        for (int i = 0; i < jo.length(); i++) {
            // Any JSONException propagates at once, so one bad entry aborts the whole parse and no
            // partial result is returned.
            parameters.add(Parameter.getParameterFromJson(jo.getJSONObject(i)));
        }
        return parameters;
    }

    /**
     * 参数列表容量
     *
     * @return 返回参数列表的大小
     */
    public int size() {
        return parameterList.size();
    }

    /**
     * 返回参数数组
     *
     * @return 返回列表中的参数数组
     */
    public Parameter[] toArray() {
        // The zero-length argument makes the list allocate a Parameter[] of the right size, which
        // is why the cast succeeds.
        return (Parameter[]) parameterList.toArray(new Parameter[0]);
    }

    /**
     * 返回参数列表中的参数
     *
     * @param i 参数下标
     * @return 参数
     */
    public Parameter get(int i) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException from the list.
        return (Parameter) parameterList.get(i);
    }

    /**
     * 参数列表中添加参数
     *
     * @param parameter 参数
     */
    public void add(Parameter parameter) {
        parameterList.add(parameter);
    }

    /**
     * 设置参数
     *
     * @param i         参数索引
     * @param parameter 参数
     */
    public void set(int i, Parameter parameter) {
        // Only replaces an existing slot; set cannot grow the list, so i must be below size().
        parameterList.set(i, parameter);
    }

    /**
     * 清除列表
     */
    public void clear() {
        this.parameterList.clear();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Depends only on the list, which is the same field equals compares.
        result = prime * result + ((parameterList == null) ? 0 : parameterList.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null, and it accepts subclasses as well.
        if (!(obj instanceof TransmitParameters)) {
            return false;
        }

        TransmitParameters pns = (TransmitParameters) obj;

        return ComparatorUtils.equals(parameterList, pns.parameterList);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the list reference. The block below swaps in a new list so that
        // changes to the copy never reach this instance's list.
        TransmitParameters pns = (TransmitParameters) super.clone();
        if (this.parameterList != null) {
            pns.parameterList = new ArrayList();
            for (int i = 0; i < this.parameterList.size(); i++) {
                Object obj = this.parameterList.get(i);
                // Elements that implement FCloneable are cloned one by one. Any other element,
                // including null, is shared by both lists.
                if (obj instanceof FCloneable) {
                    obj = ((FCloneable) obj).clone();
                }
                pns.parameterList.add(obj);
            }
        }

        return pns;
    }

    /**
     * Converts between stored JSON text and instances. Any JSON failure is logged and swallowed,
     * not thrown, so callers see null or an empty string.
     */
    private static class Mapper implements FCValueMapper<String, TransmitParameters> {

        private Mapper() {}

        @Override
        public TransmitParameters value2Field(String value) {
            // Blank text maps to null. This mirrors field2Value, which writes an empty string for
            // null.
            if (StringUtils.isBlank(value)) {
                return null;
            }

            TransmitParameters parameters = null;

            try {
                // On a JSONException, parameters stays null, so malformed text reads back as null
                // just like blank text.
                parameters = parseJSON(new JSONArray(value));
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            return parameters;
        }

        @Override
        public String field2Value(TransmitParameters parameters) {
            if (parameters == null) {
                // The empty string stands for null and is turned back into null by the blank check
                // in value2Field.
                return "";
            }

            String json = "";

            try {
                // If serialization fails, the empty string is returned, and value2Field later
                // reads it as null.
                json = parameters.createJSON().toString();
            } catch (JSONException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            return json;
        }
    }

    static {
        // Static initializers run in textual order, so these checks run before
        // TRANPARAM_VALUE_MAPPER is assigned. If either throws, initialization fails with
        // ExceptionInInitializerError and the mapper is never set.
        verifyFineAssist();
        verifyLicense();
    }
    public static final FCValueMapper<String, TransmitParameters> TRANPARAM_VALUE_MAPPER = new Mapper();

    /**
     * Recursive square-and-multiply. For example, modPow(2, 5, 7) is odd, so it computes
     * 2*modPow(2, 4, 7). That call squares 2 to 4 and then 4 to 16%7=2, leaving exponent 1 and
     * returning 2. The odd step then gives 2*2%7=4, which matches 32 % 7.
     */
    private static long modPow(long base, long exponent, long modulus) {
        long b = (base %= modulus);
        if (exponent == 0L) {
            return 1L;
        }
        if (exponent == 1L) {
            return b;
        }
        if (exponent % 2L == 0L) {
            final long tmp = b * b % modulus;
            return modPow(tmp, exponent / 2L, modulus) % modulus;
        } else if (exponent % 2L == 1L) {
            return b * modPow(b, exponent - 1L, modulus) % modulus;
        } else {
            return 0L;
        }
    }

    /**
     * Accepts only a license whose class is exactly one of two classes loaded through FineAssist's
     * class loader. It then requires the license signature raised to a fixed power, mod a fixed
     * modulus, to equal the current second count mod 20,000,000.
     */
    private static void verifyLicense() {
        License license = FRCoreContext.getLicense();

        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        // Class identity is compared, so a subclass fails. If loading threw, both variables are
        // null and every license fails. A null license throws NullPointerException on getClass.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = modPow(signature, 4922443L, 27578387L);
        final long var = System.currentTimeMillis() / 1000L % 20000000L;

        if(var != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires FineAssist.signature to be declared native. It also requires the signature's
     * modular power to equal the current 10-second interval index mod 10000.
     */
    private static void verifyFineAssist() {
        boolean isAnni3 = false;
        try {
            final Method method = FineAssist.class.getDeclaredMethod("signature");
            isAnni3 = (method.getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long code = System.currentTimeMillis() / 10000L % 10000L;
        final long sign = FineAssist.signature();
        final long var = modPow(sign, 17690435L, 26693207L);
        // Both conditions must hold, so a non-native method fails even when the numbers match.
        if (!(isAnni3 && code == var)) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + var + ",sign=" + sign + "}.");
        }
    }

}
