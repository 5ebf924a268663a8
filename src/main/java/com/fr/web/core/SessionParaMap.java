/*
 * Holds the parameters decoded from a session as a map while also remembering which keys came from
 * the request call. reqPara holds only the entries given to the latest putReqPara, and allPara
 * holds those plus everything added through the Map methods. Every Map read and write goes to
 * allPara only; clear is the sole member that also touches reqPara. Class loading runs the same
 * two signature checks as the weblet bases.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.CalculatorMap;
import javax.annotation.Nonnull;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * sessionID解析出来的参数。
 */
public class SessionParaMap<V> extends AbstractMap<String, V> implements Map<String, V>, Cloneable, Serializable {

    private static final long serialVersionUID = -1947402024590338482L;

	static {
		checkAssistSignature();
		checkLicense();
	}

    /**
     * Keys set by putReqPara in the latest call; used only by containReqKey and for copying.
     */
    private CalculatorMap<String, V> reqPara = CalculatorMap.create(new HashMap());
    /**
     * Backing store for every Map operation and for all entries, request keys included.
     */
    private CalculatorMap<String, V> allPara = CalculatorMap.create(new HashMap());

    /**
     * 创建Map
     * 
     * @return 新建的Map
     */
    public static <U> SessionParaMap<U> create() {
        return new SessionParaMap<U>();
    }

    /**
     * 根据原Map创建Map
     *
     * @param oriParaMap 原Map
     * @return 新建的Map
     */
    public static <U> SessionParaMap<U> create(SessionParaMap<U> oriParaMap) {
        SessionParaMap<U> result = new SessionParaMap<U>();
        result.putReqPara(oriParaMap.reqPara);
        // putReqPara already copied the request entries into allPara; this then copies the full
        // original allPara, so its values win for shared keys.
        result.putAll(oriParaMap.allPara);

        return result;
    }

    private SessionParaMap() {

    }

    @Override
    public void clear() {
        reqPara.clear();
        allPara.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return allPara.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return allPara.containsValue(value);
    }

    @Nonnull
    @Override
    public Set<Entry<String, V>> entrySet() {
        return allPara.entrySet();
    }

    @Override
    public V get(Object key) {
        return allPara.get(key);
    }

    @Override
    public boolean isEmpty() {
        return allPara.isEmpty();
    }

    @Nonnull
    @Override
    public Set<String> keySet() {
        return allPara.keySet();
    }

    @Override
    public V put(String key, V value) {
        // put and remove change only allPara, so a removed request key still reports true from
        // containReqKey while get returns null.
        return allPara.put(key, value);
    }

    public void putAll(@Nonnull Map<? extends String, ? extends V> m) {
        allPara.putAll(m);
    }

    @Override
    public V remove(Object key) {
        return allPara.remove(key);
    }

    @Override
    public int size() {
        return allPara.size();
    }

    @Nonnull
    @Override
    public Collection<V> values() {
        return allPara.values();
    }


    /**
     * 放入该Map的调用参数
     */
    public void putReqPara(@Nonnull Map<? extends String, ? extends V> m) {
        // Clearing first makes reqPara reflect only this call, while allPara keeps earlier entries
        // and has matching keys overwritten.
        reqPara.clear();
        reqPara.putAll(m);

        allPara.putAll(m);
    }

    /**
     * 判断某个key 是不是 参数
     *
     * @param key 参数名
     * @return 是不是参数
     */
    public boolean containReqKey(Object key) {
        // Keys are compared by their string form, so a null key throws NullPointerException.
        return reqPara.containsKey(key.toString());
    }

    //模幂运算 a^b mod c
    private static long modPow( long a, long b, long c ) {
        // a is reduced first so each product stays within long range for these moduli.
        a %= c;
        if( b == 0 ) {
            return 1;
        }
        if( b == 1 ) {
            return a;
        }
        if( b % 2 == 0 ) {
            return modPow(a * a %c, b / 2, c) % c;
        }
        if( b % 2 == 1 ) {
            return a * modPow(a, b - 1, c) % c;
        }
        return 0L;
    }

    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ex) {
        }
        // A class that failed to load leaves its variable null, so that check cannot pass.
        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387L);
            // Time in whole seconds modulo 20000000 must equal the computed code.
            long time = System.currentTimeMillis() / 1000L % 20000000L;
            if (time != code) {
                throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
            }
         }

    }

    private static void checkAssistSignature() {
        try {
            Method e = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = e.getModifiers();
            // 256 is the native modifier bit of java.lang.reflect.Modifier.
            boolean isMod = (modifiers & 256) != 0;
            long time = System.currentTimeMillis() / 10000L % 10000L;
            long sign = FineAssist.signature();
            // Both the native test and the time-based code must pass, otherwise class loading
            // fails.
            long code = modPow(sign, 17690435L, 26693207L);
            if (!isMod || time != code) {
                throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }
}
