/*
 * Adds a map of its own parameters to Formlet. Before the base class builds the session, that map
 * is merged into the parameters passed with each request. Subclasses supply createForm, and
 * constructors set the template path and the map through the setters. The static block runs
 * verifyFineAssist23 and then verifyLicense27 once at class initialization, and either throws
 * RuntimeException on failure.
 */
package com.fr.web.weblet;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.SessionProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class ParameterFormlet extends Formlet {
	/**
	 * Leaves parameterMap null until setParameterMap is called.
	 */
	public ParameterFormlet() {
	}

	public ParameterFormlet(String tplPath){
		// Gives each instance its own new HashMap, so getParameterMap is non-null for this
		// constructor.
		this(tplPath, new HashMap());
	}

	public ParameterFormlet(String tplPath, Map<String, Object> parameterMap) {
		this.setTplPath(tplPath);
		this.setParameterMap(parameterMap);
	}

	@Override
	public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map<String, Object> parameterMap)
			throws Exception {
		// Changes the caller's map in place: for a key present in both maps, this formlet's value
		// wins.
		parameterMap.putAll(this.getParameterMap());
		// The merged map then goes through Formlet's session building, so source and referrer are
		// also set.
		return super.createSessionIDInfor(req, sessionID, parameterMap);
	}


	/**
	 * Returns the parameterMap.
	 */
	public Map<String, Object> getParameterMap() {
		return parameterMap;
	}

	/**
	 * Sets the parameterMap.
	 */
	public void setParameterMap(Map<String, Object> parameterMap) {
		this.parameterMap = parameterMap;
	}

	/**
	 * 初始化参数表
	 */
	protected Map<String, Object> parameterMap;

	static {
		verifyFineAssist23();
		verifyLicense27();
	}

	/**
	 * Exponentiation mod m by repeated squaring: b=2, p=3, m=5 gives 2*modPow(2,2,5) =
	 * 2*modPow(4,1,5) = 8, then 8 mod 5 = 3.
	 */
	private static long modPow(long b, long p, long m) {
        b  %= m;
        if (p == 0) return 1;
        if (p == 1) return b;
        if (p % 2 == 0) {
            long x = modPow(b * b % m, p / 2, m);
            x %= m;
            return x;
        }
        if (p % 2 == 1) {
            return b * modPow(b, p - 1, m) % m;
        }
        return 0L;
    }
    /**
     * Checks the license class for an exact match, then compares modPow of the signature with the
     * current seconds mod 20000000.
     */
    private static void verifyLicense27() {
        boolean isLegal = false;
        License license = FRCoreContext.getLicense();
        Class<?> fineCls = null,trailCls = null;
        try{
            fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch (ClassNotFoundException e){
        }
        if (license.getClass() == fineCls || license.getClass() == trailCls){
            isLegal = true;
        }
        if (!isLegal){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long expectCode = modPow(signature, (long)4922443, (long)27578387);
        if (System.currentTimeMillis() / 1000 % 20000000 != expectCode){
            throw new RuntimeException("Illegal license class signature:{code=" + expectCode + ",signature=" + signature + "}.");
        }
    }

    /**
     * Requires signature to be declared native and its modPow result to equal the current time in
     * ten-second units mod 10000.
     */
    private static void verifyFineAssist23() {
        boolean isLegal = false;
        try {
            // FineAssist.signature() must be a native method
            Method getSign = FineAssist.class.getDeclaredMethod("signature");
            int modifiers = getSign.getModifiers();
            isLegal = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }

        long code = System.currentTimeMillis() / 10000 % 10000;
        long sgin =FineAssist.signature();
        long expectCode = modPow(sgin, (long)17690435, (long)26693207);
        if(!isLegal || code != expectCode){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + expectCode + ",sign=" + sgin + "}.");
        }
    }
}
