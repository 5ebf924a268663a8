/*
 * Serves the native_print_loading_failed command without a session by rendering an HTML dialog
 * that holds download and help links for the print client. actionCMD reads the native print
 * settings from the server configuration and passes them to buildPrintLinks, whose map becomes the
 * template's parameters. As in the other command classes, checkFineAssist and checkLicense run
 * once at class initialization, and the class fails to load if either throws.
 */
package com.fr.web.core.actions;

import com.fr.base.print.NativePrintAttr;
import com.fr.general.CloudCenter;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NativePrintLoadingFailedCMD extends ActionNoSessionCMD {

	static {
		checkFineAssist();
		checkLicense();
	}
	@Override
	public String getCMD() {
		return "native_print_loading_failed";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		NativePrintAttr attr = ReportUtils.getPrintSettingsFromServerConfig().getNativePrintAttr();
		// The template is read from this classpath location, and the three-entry map from
		// buildPrintLinks is supplied as its parameters.
		WebUtils.writeOutTemplate("/com/fr/web/core/dialog/nativePrintLoadingFailed.html", res, this.buildPrintLinks(attr));
	}

	/**
	 * Starts from the cloud-provided URLs, each with a built-in fallback when the key gives
	 * nothing. It replaces the Windows or Mac download URL only when default URLs are turned off
	 * and the custom value is non-empty. The help URL is never replaced. For example, with
	 * defaults off, a custom Windows URL set and the Mac one empty, only the Windows link changes.
	 */
	private Map<String, String> buildPrintLinks(NativePrintAttr attr) {
		Map<String, String> printLinks = new HashMap<String, String>();
		String downloadPrintSoftwareURLWin = CloudCenter.getInstance().acquireUrlByKind("print.get.win.v4", "http://download.example/print_windows_4_0.exe");
		String downloadPrintSoftwareURLMac = CloudCenter.getInstance().acquireUrlByKind("print.get.mac.v4", "http://download.example/print_macos_4_0.dmg");
		String printSoftwareStartHelpURL = CloudCenter.getInstance().acquireUrlByKind("print.help", "http://help.example/doc-view-2387.html");
		if(!attr.isUseDefaultDownloadUrl()){
			String customDownloadUrlWin = attr.getCustomDownloadUrlWin();
			if(isNonEmpty(customDownloadUrlWin)){
				downloadPrintSoftwareURLWin = customDownloadUrlWin;
			}
			String customDownloadUrlMac = attr.getCustomDownloadUrlMac();
			if(isNonEmpty(customDownloadUrlMac)){
				downloadPrintSoftwareURLMac = customDownloadUrlMac;
			}
		}
		printLinks.put("downloadPrintSoftwareURLWin", downloadPrintSoftwareURLWin);
		printLinks.put("downloadPrintSoftwareURLMac", downloadPrintSoftwareURLMac);
		printLinks.put("printSoftwareStartHelpURL", printSoftwareStartHelpURL);
		return printLinks;
	}

	private boolean isNonEmpty(String url) {
		return StringUtils.isNotEmpty(url);
	}

	private static long modPow(long a, long b, long p) {
		a = a % p;
		if (b == 0) {
			return 1;
		}
		if (b == 1) {
			return a;
		}
		if (b % 2 == 0) {
			return modPow(a * a % p, b / 2, p) % p;
		}
		if (b % 2 == 1) {
			return a * modPow(a, (b - 1), p) % p;
		}

		// Reached only for a negative b, where b % 2 is -1 or halving leads to -1, so a negative
		// exponent yields 0.
		return 0;
	}

	// CHECKSTYLE:OFF
	private static void checkLicense() {
		License l = FRCoreContext.getLicense();
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		boolean checkPass = false;
		if (l.getClass() == fineLicenseClass) {
			checkPass = true;
		} else if (l.getClass() == trailLicenseClass) {
			checkPass = true;
		}

		if (!checkPass) {
			throw new RuntimeException("Illegal license class " + l.getClass().getName());
		}

		long sign = l.signature();
		// Uses the same exponent and modulus as checkLicense in the other classes of this package.
		long code = modPow(sign, 4922443, 27578387);

		long currentTimeStap = System.currentTimeMillis() / 1000;
		long timeCode = currentTimeStap % 20000000;
		if (timeCode != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + sign + "}.");
		}
	}

	// CHECKSTYLE:OFF
	private static void checkFineAssist() {
		boolean hasSignMethod;
		try {
			hasSignMethod = (FineAssist.class.getDeclaredMethod("signature").getModifiers() & 0x100) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		// Reduces milliseconds to ten-second units and keeps four digits. For example, 123,456,789
		// ms gives 12,345 and then 2,345, so the expected code changes every ten seconds.
		long timeCode = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435, 26693207);
		// Throws when the method is not native, even if the codes match.
		if (!hasSignMethod || timeCode != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
