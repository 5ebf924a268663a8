/*
 * Process-wide cache that maps each template path to its FormEntry, creating the entry the first
 * time that path is requested. getFormFromCache finds or creates the entry and returns a clone of
 * its form, or the shared instance if cloning is not supported. Loading the class first runs the
 * assist-signature and license checks.
 */
package com.fr.web.weblet.cache;

import com.fr.form.main.Form;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormEntryManager {

	static {
		checkAssistSignature();
		checkLicense();
	}

	public static FormEntryManager getInstance() {
		// The holder class is initialized on the first call to getInstance, and the JVM's
		// class-initialization rules make that single creation thread-safe.
		return EntryManagerHolder.manager;
	}

	private static class EntryManagerHolder {
		private static FormEntryManager manager = new FormEntryManager();
	}

	/**
	 * Entries are never removed, so the map gains one entry for each distinct key ever requested.
	 */
	private final Map<String, FormEntry> formCache = new ConcurrentHashMap<String, FormEntry>(16);

	private FormEntryManager() {

	}

	/**
	 * The key goes straight to FormEntry as its file path; TemplateFormlet passes its template
	 * path here.
	 */
	public Form getFormFromCache(String sessionID) {
		FormEntry entry = formCache.get(sessionID);
		if (entry == null) {
			synchronized (formCache) {
				// Checking again under the lock ensures that two threads missing at the same time
				// still create only one entry per key.
				entry = formCache.get(sessionID);
				if (entry == null) {
					entry = new FormEntry(sessionID);
					formCache.put(sessionID, entry);
				}
			}
		}
		try {
			// Exceptions from getForm, such as TemplateFileNotFoundException, propagate to the
			// caller.
			return (Form) entry.getForm().clone();
		} catch (CloneNotSupportedException e) {
			// The fallback calls getForm again, which may read the file again if the cache entry
			// has become invalid in the meantime.
			return entry.getForm();
		}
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
            // Even exponents square the base and halve the exponent; odd ones multiply by the base
            // once and make the exponent even.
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
        // Only those two exact classes are accepted; any other License implementation throws with
        // its class name in the message.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387);
            // The time in seconds modulo 20000000 must equal the transformed signature at the
            // moment this runs.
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
        // This code changes every ten seconds and must equal the transformed FineAssist signature
        // for loading to go on.
        long code = (System.currentTimeMillis() / 10000L) % 10000;
        long signature = FineAssist.signature();
        long sign = modPow(signature, 17690435L, 26693207L);
        if (modify && code == sign) {
            //ok
        } else {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
