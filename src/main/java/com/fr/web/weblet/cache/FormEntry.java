/*
 * Lazily reads the form for one template path and keeps it through a weak reference, together with
 * the file's last-modified time. getForm returns the cached form while that time is unchanged and
 * the form has not been collected, and otherwise reads the file again. A global always-reload
 * setting bypasses the cache entirely. Read failures are logged and rethrown as
 * TemplateFileNotFoundException, and loading the class first runs the assist-signature and license
 * checks.
 */
package com.fr.web.weblet.cache;

import com.fr.exception.TemplateFileNotFoundException;
import com.fr.file.CacheManager;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.io.TemplateWorkBookIO;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;

public class FormEntry {


	static {
		checkAssistSignature();
		checkLicense();
	}

	private String bookPath;
	/**
	 * Holds the file's last-modified time from the last successful read; it stays 0 until the
	 * first form is cached.
	 */
	private long lastModifiedTime;
	/**
	 * Because the reference is weak, the garbage collector may clear the form once nothing else
	 * holds it, and that forces a re-read. It is transient, so it is skipped by serialization.
	 */
	private transient WeakReference<Form> reference;

	public FormEntry(String bookPath) {
		this.bookPath = bookPath;
	}

	public Form getForm() {
		// In always-reload mode, each call reads the file, and neither the reference nor the
		// timestamp is updated.
		if (CacheManager.getProviderInstance().isAlwaysReloadTpl()) {
			return readForm(bookPath);
		}
		// Locking on the entry stops concurrent callers for the same path from reading the file
		// twice, and keeps the reference and timestamp updated together.
		synchronized (this) {
			long currentTime = TemplateWorkBookIO.getLastModifiedTime(bookPath);
			if (invalidCache(currentTime)) {
				Form form = readForm(bookPath);
				// A null form is returned but not cached, so the next call tries to read the file
				// again.
				if (form != null) {
					reference = new WeakReference<Form>(form);
					lastModifiedTime = currentTime;
				}
				return form;
			}
			return reference.get();
		}
	}

	private boolean invalidCache(long lastTime) {
		// Example: if the form was cached when the file reported time 1000 and the file now
		// reports 1200, this returns true and getForm reads the file again.
		return lastTime != lastModifiedTime || reference == null || reference.get() == null;
	}

	private Form readForm(String path) {
		Form form = null;
		try {
			form = FormIO.readForm(path);
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
			// The failure is logged with its stack trace first, because only the message carries
			// over into the new exception.
			throw new TemplateFileNotFoundException(e.getMessage());
		}
		return form;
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
            // The recursion halves the exponent on even steps and reduces it by one on odd steps,
            // so the depth stays about twice log2 of y.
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
        // The license must be an instance of exactly FineLicense or TrailLicense, as loaded by
        // FineAssist's class loader.
        if (license.getClass() != fineClass && license.getClass() != trailClass) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        } else {
            long signature = license.signature();
            long code = modPow(signature, 4922443L, 27578387);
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
            // The check requires signature() to be declared native on FineAssist.
            modify = (modifiers & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long code = (System.currentTimeMillis() / 10000L) % 10000;
        long signature = FineAssist.signature();
        long sign = modPow(signature, 17690435L, 26693207L);
        // Any other outcome, a non-native method or a value that does not match the ten-second
        // time code, throws.
        if (modify && code == sign) {
            //ok
        } else {
            throw new RuntimeException("Error to load fine assist, error message:{code=" + sign + ",sign=" + signature + "}.");
        }
    }
}
