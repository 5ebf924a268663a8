/*
 * Serves the form for a fixed template path by asking the shared form cache for its copy, keyed by
 * that path. Loading the class first runs two static checks, the assist signature check and then
 * the license check, and either one throws a RuntimeException that stops class initialization.
 */
package com.fr.web.weblet;

import com.fr.form.main.Form;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.weblet.cache.FormEntryManager;

import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class TemplateFormlet extends Formlet {

	static {
		// The assist check runs before the license check; if either throws, initialization fails
		// and no instance of this class can be created.
		checkAssistSignature();
		checkLicense();
	}

	public TemplateFormlet(String tplPath) {
		// tplPath is inherited from Formlet, and createForm uses it as the cache key.
		this.tplPath = tplPath;
	}

	public void setParameterMap(Map map) {

	}

	protected Form createForm(HttpServletRequest req) throws Exception {
		// The request is not consulted, so every call with the same tplPath reads the same cache
		// entry, which hands back a clone of the form when cloning succeeds.
		return FormEntryManager.getInstance().getFormFromCache(tplPath);
	}

	/**
	 * 递归计算方幂
	 */
	private static long modPow(long x, long y, long k) {
		x = x % k;
		if (y == 0) {
			return 1;
		} else if (y == 1) {
			return x;
		} else if (y % 2 == 0) {
			// Even exponents square the base and halve the exponent, so the recursion depth grows
			// with log y. Example: modPow(3, 5, 7) gives 3 * modPow(3, 4, 7), then modPow(2, 2,
			// 7), then modPow(4, 1, 7) = 4, and 3 * 4 % 7 = 5, which matches 243 % 7.
			return modPow((x * x) % k, y / 2, k) % k;
		} else if (y % 2 == 1) {
			return (x * (modPow(x, y - 1, k))) % k;
		} else {
			return 0;
		}
	}

	/**
	 * 校验license.
	 */
	private static void checkLicense() {
		License license = FRCoreContext.getLicense();
		Class fineClass = null;
		Class trailClass = null;
		try {
			fineClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		// Comparing Class objects with != means only those exact two classes pass; a subclass of
		// either is rejected.
		if (license.getClass() != fineClass && license.getClass() != trailClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		} else {
			long signature = license.signature();
			long code = modPow(signature, 4922443L, 27578387);
			// The current time in seconds, reduced modulo 20000000, must equal the transformed
			// signature at the moment of the call.
			long fbi = (System.currentTimeMillis() / 1000L) % 20000000;
			if (fbi != code) {
				throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
			}
		}
	}

	/**
	 * 校验assist的signature方法.
	 */
	private static void checkAssistSignature() {
		boolean modify = false;
		try {
			int modifiers = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
			modify = (modifiers & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// This value changes once every ten seconds and is reduced modulo 10000.
		long code = (System.currentTimeMillis() / 10000L) % 10000;
		long signature = FineAssist.signature();
		long sign = modPow(signature, 17690435L, 26693207L);
		// Both conditions must hold: the method must be declared native and the transformed
		// signature must match the time value.
		if (modify && code == sign) {
			// ok
		} else {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
		}
	}
}
