/*
 * Handles "lic_upload". It takes a previously stored attachment by id and writes its bytes as the
 * license file under WEB-INF/resources. It then restarts the license context in file mode and
 * tells listeners the license changed. The response body is the text true or false, and the same
 * static checks as the other actions run when the class loads.
 */
package com.fr.web.core.actions;

import com.fr.base.FRContext;
import com.fr.base.regist.LicenseConfigManager;
import com.fr.base.regist.LicenseType;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StableUtils;
import com.fr.web.Browser;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LicenseUploadAction extends ActionNoSessionCMD {

	static
	{
		verifyFineAssist();
		verifyLicense();
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// This flag stays true unless a step throws, and its value becomes the response body.
		boolean ignore = true;
		String id = WebUtils.getHTTPRequestParameter(req, "id");
		// Rejects an id that splits on dots into more than one part; for example "a.b" yields two.
		if (id.split("\\.").length != 1) {
			return;
		}
		Attachment att = AttachmentSource.getAttachment(id);
		// An unknown id returns without writing any response body.
		if (att == null) {
			return;
		} else {
			try {
				byte[] data = att.getBytes();
				// Headers are set first. The file is then saved before the context is destroyed,
				// and the type is switched to File before init, so both are in place when init
				// runs. Listeners are told only after init.
				setDownloadHeaders(req, res, att);
				saveLicenseFile(req, data);
				FRCoreContext.destroy();
				switchLicenseToFile();
				FRCoreContext.init();
				FRCoreContext.fireLicenseChanged();
			} catch (Exception e) {
				FineLoggerFactory.getLogger().error(e.getMessage(), e);
				ignore = false;
			}
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.write(ignore + "");
			pw.flush();
			pw.close();
		}
	}

	private void switchLicenseToFile() throws Exception {
		LicenseConfigManager.getInstance().setType(LicenseType.File);
	}
	
	/**
	 * Marks the response as a download of the attachment's file name, encoded for the requesting
	 * browser and cacheable for 180 seconds.
	 */
	private void setDownloadHeaders(HttpServletRequest req, HttpServletResponse res, Attachment att)
			throws UnsupportedEncodingException {
		String fileName = att.getFilename();
		Browser browser = Browser.resolve(req);
		String encodedFileName = browser.getEncodedFileName4Download(fileName);
		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "max-age=180");
		res.setHeader("Content-disposition", "attachment; filename=" + encodedFileName);
		res.setContentType("application/x-msdownload");
	}
	
	/**
	 * The target path is the web app root joined with WEB-INF, resources and the license name from
	 * the common operator. Write failures are logged and not rethrown, so actionCMD carries on;
	 * only an IOException from close escapes.
	 */
	private void saveLicenseFile(HttpServletRequest req, byte[] data) throws IOException {
		String rootPath = req.getSession().getServletContext().getRealPath("/");
		String licensePath = "Product.lic";
		OutputStream fo = null;
		try {
			String defaultLicPath = FRContext.getCommonOperator().getLicenseName();
			licensePath = StableUtils.pathJoin( new String[]{rootPath, "WEB-INF", "resources", defaultLicPath});
			fo = new FileOutputStream(licensePath);
			fo.write(data);
			fo.flush();
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		} finally {
			if(fo != null) {
				fo.close();
			}
		}
	}
	
	/**
	 * This is the command name matched by the no-session dispatcher.
	 */
	public String getCMD() {
		return "lic_upload";
	}

	/**
	 * Modular power by repeated squaring, identical to the other actions' helper.
	 */
	private static long modPow(long base, long exponent, long m) {

		long e = exponent;
		long b = base % m;
		if (e == 0) return 1;
		if (e == 1) return b;
		if (e % 2 == 0) {
			return (modPow((b * b) % m, e / 2, m) % m);
		} else if (e % 2 == 1) {
			return (b * modPow(b, e - 1, m)) % m;
		} else {
			return 0;
		}
	}

	/**
	 * Throws unless the license class is one of two loaded entity classes and its transformed
	 * signature equals epoch seconds mod 20000000.
	 */
	private static void verifyLicense() {

		License license = FRCoreContext.getLicense();
		Class<?> fineLicenseClass = null, trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException ignore) {
		}
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		long sign = license.signature();
		long decodeData = modPow(sign, 4922443L, 27578387L);
		long t = (System.currentTimeMillis() / 1000) % 20000000;
		if (t != decodeData) {
			throw new RuntimeException("Illegal license class signature:{code=" + decodeData + ",signature=" + sign + "}.");
		}
	}

	/**
	 * Throws unless FineAssist.signature is native and its transformed value equals the ten-second
	 * time count mod 10000.
	 */
	private static void verifyFineAssist() {

		int checkResult = 0;
		try {
			int flag = FineAssist.class.getDeclaredMethod("signature").getModifiers();
			checkResult = (flag & Modifier.NATIVE) != 0 ? 1 : 0;
		} catch (NoSuchMethodException ignore) {
			throw new RuntimeException(ignore);
		}
		long t = (System.currentTimeMillis() / 10000) % 10000;
		long sign = FineAssist.signature();
		long decodeData = modPow(sign, 17690435, 26693207);
		if (checkResult == 0 || t != decodeData) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + decodeData + ",sign=" + sign + "}.");
		}
	}
}
