/*
 * Abstract session info for widget-based templates: subclasses supply the widget for a request and
 * the form file. By default getIOFile returns null, storing an element-case result does nothing,
 * and fetching one throws UnsupportedOperationException. Loading the class runs the same
 * native-assist and license checks as TreeHTMLWriter, so a failed check stops class
 * initialisation.
 */
package com.fr.web.core;

import com.fr.base.io.IOFile;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.ui.Widget;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class WidgetSessionIDInfor extends TemplateSessionIDInfo {
    
    private static final long serialVersionUID = 1L;
    
    static {
		verifyFineAssist();
		verifyLicense15();
	}

    public abstract Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception;
    public abstract IOFile getForm();
    /**
     * The allowNull flag is ignored here; the base always returns null.
     */
    public IOFile getIOFile(boolean allowNull)  {
        return null;
    }
    
    /**
     * No-op by default; a subclass that caches results should override this together with
     * getElementCaseResult.
     */
    public void putElementCaseResult(String sessionID, FormElementCaseResultProvider res) {
    }

    public FormElementCaseResultProvider getElementCaseResult(String elementCaseSessionID) {
        // The exception message is the requested session ID.
        throw new UnsupportedOperationException(elementCaseSessionID);
    }
    
    
	/**
	 * Same recursion as TreeHTMLWriter.modPow; e.g. modPow30(2,10,1000) becomes modPow30(4,5,1000)
	 * = 4 * modPow30(4,4,1000), which reduces to modPow30(256,1,1000) = 256, and 4*256 % 1000 =
	 * 24.
	 */
	private static long modPow30(long a, long b, long p) {
		a = a % p;
		if (b == 0) {
			return 1;
		}
		if (b == 1) {
			return a;
		}
		if (b % 2 == 0) {
			long x = modPow30(a * a % p, b / 2, p);
			return x % p;
		}
		if (b % 2 == 1) {
			long x = a * modPow30(a, b - 1, p);
			return x % p;
		}
		return 0;
	}

	private static void verifyLicense15() {
		License license = FRCoreContext.getLicense();
		Class fineLicenseClass = null;
		Class fineTrailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			fineTrailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {

		}
		// Rejects the license unless its class is exactly one of the two loaded classes;
		// subclasses of them are also rejected.
		if (license.getClass() != fineLicenseClass && license.getClass() != fineTrailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long sign = license.signature();
		long code = modPow30(sign, 4922443L, 27578387L);
		long secondItem = System.currentTimeMillis() / 1000L;
		if (secondItem % 20000000L != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
		}
	}

	private static void verifyFineAssist() {
		boolean isNative;
		try {
			// 256 is the native modifier
			isNative = (FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers() & 256) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// The current ten-second interval modulo 10000 must equal the transformed native
		// signature.
		long secondItem = (System.currentTimeMillis() / 10000L) % 10000L;
		long sign = FineAssist.signature();
		long code = modPow30(sign, 17690435L, 26693207L);
		if (!isNative || secondItem != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
