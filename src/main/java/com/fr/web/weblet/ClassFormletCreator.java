/*
 * Builds a formlet from a request path that names a Java class. The path is loaded without
 * initializing it and checked to be a Formlet subtype. It is then created through its no-argument
 * constructor and wrapped in a WebClassFormlet. The shared instance KEY is made by getInstance,
 * which first runs two static checks that throw RuntimeException on failure: verifyFineAssist and
 * verifyLicense. Both compare modPow of a signature against a code taken from the current time. If
 * either throws, class initialization fails and KEY is never built.
 */
package com.fr.web.weblet;

import com.fr.general.GeneralUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.AbstractWebletCreator;
import com.fr.stable.web.PathMarkerImpl;
import com.fr.stable.web.TemplatePathMarker;
import com.fr.stable.web.Weblet;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClassFormletCreator extends AbstractWebletCreator {
	private ClassFormletCreator() {
	}
	/**
	 * Both the viewlet and the formlet path markers route requests to this creator.
	 */
	public TemplatePathMarker[] queryPathMarker(){
		return new TemplatePathMarker[]{
			PathMarkerImpl.VIEWLET, PathMarkerImpl.FORMLET
		};
	}
	/**
	 * Returns null when the path is null, names no loadable class, is not a Formlet, or cannot be
	 * instantiated, because every exception in the try is swallowed.
	 */
	public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) {
		String path = queryPath(req).getPath();
		Object ob = null;
		try {
			if (isFormletClass(path)) {
				// Only here is the class initialized and a new instance made through its public
				// no-argument constructor.
				ob = GeneralUtils.classForName(path).newInstance();
			}
		} catch (Exception ex) {
		}
		// instanceof is also false when ob is still null, so a failed or skipped creation falls
		// through to null.
		if (ob instanceof Formlet) {
			return new WebClassFormlet(path, (Formlet)ob);
		}
		return null;
	}

	private static boolean isFormletClass(String path) throws ClassNotFoundException {
		if (path == null) {
			return false;
		}
		// Prefers the thread's context loader and falls back to this class's own loader when the
		// thread has none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClassFormletCreator.class.getClassLoader();
		}
		// Passing false means the named class's static initializers do not run during this type
		// check.
		Class<?> cls = Class.forName(path, false, loader);
		return Formlet.class.isAssignableFrom(cls);
	}

	/**
	 * Built once during class initialization, so the checks in getInstance run once per class
	 * loader, not per request.
	 */
	public static final ClassFormletCreator KEY = getInstance();

	private static ClassFormletCreator getInstance() {
		verifyFineAssist();
		verifyLicense();
		return new ClassFormletCreator();
	}

    /**
     * Computes b to the power p mod m recursively: an even p squares the base and halves p, and an
     * odd p peels off one factor. Example b=3, p=4, m=5: modPow(4,2,5), then modPow(1,1,5) returns
     * 1, matching 81 mod 5.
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
        // Reached only for a negative p, which ends up returning 0.
        return 0L;
    }
    private static void verifyLicense() {
        boolean isLegal = false;
        License license = FRCoreContext.getLicense();
        Class<?> fineCls = null,trailCls = null;
        try{
            // If either class cannot be loaded, the catch leaves it null, and getClass() never
            // equals null, so only the class that did load can match.
            fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch (ClassNotFoundException e){
        }
        // The classes must match exactly, so a subclass of either one fails this test.
        if (license.getClass() == fineCls || license.getClass() == trailCls){
            isLegal = true;
        }
        if (!isLegal){
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        long signature = license.signature();
        long expectCode = modPow(signature, (long)4922443, (long)27578387);
        // The seconds since the epoch, taken mod 20000000, must equal the derived code at the
        // moment of the call, or initialization fails.
        if (System.currentTimeMillis() / 1000 % 20000000 != expectCode){
            throw new RuntimeException("Illegal license class signature:{code=" + expectCode + ",signature=" + signature + "}.");
        }
    }

    private static void verifyFineAssist() {
        boolean isLegal = false;
        try {
            // FineAssist.signature() must be a native method
            Method getSign = FineAssist.class.getDeclaredMethod("signature");
            // Reflection confirms that signature is declared native on FineAssist itself. A
            // NoSuchMethodException is rethrown unchecked.
            int modifiers = getSign.getModifiers();
            isLegal = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e){
            throw new RuntimeException(e);
        }

        // Time in ten-second units mod 10000, for example 1234567890123 ms gives 123456789, then
        // 6789.
        long code = System.currentTimeMillis() / 10000 % 10000;
        long sgin =FineAssist.signature();
        long expectCode = modPow(sgin, (long)17690435, (long)26693207);
        // A non-native method and a code mismatch both produce the same exception.
        if(!isLegal || code != expectCode){
            throw new RuntimeException("Error to load fine assist, error message:{code=" + expectCode + ",sign=" + sgin + "}.");
        }
    }
}
