/*
 * Exposes the CSS classes of an HTML tag as a JSON array, and runs two runtime checks the first
 * time the class is loaded. getClassArray splits the tag's class list on spaces, passes the pieces
 * through unique, and wraps the resulting set in a JSONArray. The static initializer calls
 * verifyFineAssist and then verifyLicense; if either throws, class initialization fails and the
 * class cannot be used. Both checks put a signature through modPow and compare the result with a
 * value taken from the current clock.
 */
package com.fr.web.output.adapter;

import com.fr.json.JSONArray;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.html.Tag;

import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Style服务 adapter继承tag
 * 
 */
public class StyleTagAdapter extends Tag implements StyleAdapter {

    static {
        verifyFineAssist();
        verifyLicense();
    }

    public StyleTagAdapter() {
        super();
    }

    @Override
    public JSONArray getClassArray() {
        // Repeated or leading spaces in the class list produce empty strings, and the set then
        // keeps one empty entry.
        String[] classArray = getClassList().toString().split(" ");
        Set<String> classSet = unique(classArray);
        // Classes appear in HashSet iteration order, not in the order they had on the tag.
        return new JSONArray(classSet);
    }

    /**
     * 数组去重
     * 
     * @param des
     *            数组属性
     * @return 去重后的数据
     */
    private Set<String> unique(String[] des) {
        Set<String> deses = new HashSet<String>();
        for (String de : des) {
            if (!deses.contains(de)) {
                deses.add(de);
            }
        }
        return deses;
    }

    /**
     * Computes x^y mod p by recursion: an even exponent squares the base and halves y, and an odd
     * exponent takes out one factor. For example, modPow(3, 5, 7) gives 3 * modPow(3, 4, 7), which
     * becomes modPow(2, 2, 7) and then modPow(4, 1, 7) = 4, so the result is 3 * 4 % 7 = 5,
     * matching 243 mod 7. Operands stay below p, so with these moduli each product fits in a long.
     */
    private static long modPow(long x, long y, long p) {
        long z = x % p;
        if (y == 0l) {
            return 1;
        } else if (y == 1l) {
            return z;
        } else if (y % 2l == 0l) {
            return modPow(z * z % p, y / 2, p) % p;
        } else if (y % 2l == 1l) {
            return (z * modPow(z, y - 1, p)) % p;
        } else return 0;
    }

    private static void verifyLicense() {
        final License license = FRCoreContext.getLicense();
        Class<?> clazz1 = null;
        Class<?> clazz2 = null;
        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {
        }
        if (license.getClass() != clazz1 && license.getClass() != clazz2) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long sign = license.signature();
        long code = modPow(sign, 4922443l, 27578387l);
        // The expected value changes every second, so the signature has to match the moment the
        // check runs.
        long timestamp = System.currentTimeMillis() / 1000 % 20000000l;
        if (timestamp != code) {
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean nat;
        try {
            // The check requires signature to be declared native, not only to return the right
            // value.
            nat =  (FineAssist.class.getDeclaredMethod("signature").getModifiers() & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timestamp = System.currentTimeMillis() / 10000 % 10000l;
        long sign = FineAssist.signature();
        long  code = modPow(sign, 17690435l, 26693207l);
        if (!nat || timestamp != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }
}
