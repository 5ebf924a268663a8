/*
 * Answers the get_company_website command without needing a session by writing one URL as plain
 * text. The URL comes from CloudCenter under a kind built from the current locale, with
 * ProductConstants.WEBSITE_URL passed as the fallback. When the class loads, its static block runs
 * checkFineAssist and then checkLicense. Each check compares a modPow result against a value
 * derived from the current time, and any mismatch throws, so the class fails to initialize and the
 * command cannot run.
 */
package com.fr.web.core.actions;

import com.fr.general.CloudCenter;
import com.fr.general.GeneralContext;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.ProductConstants;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取公司主页的servlet
 */
public class CompanyWebsiteCMD extends ActionNoSessionCMD {

	public CompanyWebsiteCMD() {
		super();
	}

	/**
	 * 动作命令
	 * 
	 * @return 动作命令
	 */
	public String getCMD() {
		return "get_company_website";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// 取国际化

		try {
			// For a locale of zh_CN the kind is "website.zh_CN".
			String url = CloudCenter.getInstance().acquireUrlByKind("website." + GeneralContext.getLocale(), ProductConstants.WEBSITE_URL);
			PrintWriter writer = WebUtils.createPrintWriter(res);
			// Appending an empty string turns a null url into the text "null" instead of failing
			// on write.
			writer.write(url + "");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			// Only IOException is caught and logged here; any other exception leaves actionCMD to
			// the caller.
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	
	// 模幂运算
	private static long modPow(long base, long exponent, long modulus) {
		// Reducing base first keeps each product below modulus squared, which fits in a long for
		// both moduli used here.
		base %= modulus;
		if (exponent == 0) return 1;
		if (exponent == 1) return base;
		// see if it is divisible by 2
		if (exponent % 2 == 0) {
			// Even exponents square the base and halve the exponent: modPow(3, 4, 5) becomes
			// modPow(4, 2, 5), then modPow(1, 1, 5), which returns 1, matching 81 mod 5.
			return modPow((base * base) % modulus, exponent / 2, modulus) % modulus;
		} else if (exponent % 2 == 1) {
			return (base * modPow(base, exponent - 1, modulus)) % modulus;
		}
		return 0;
	}

	// 校验license的类型及其签名与当前时间是否匹配
	private static void checkLicense() {
		final License license = FRCoreContext.getLicense();
		Class clazz1 = null;
		Class clazz2 = null;
		try {
			clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}
		if (license.getClass() != clazz1 && license.getClass() != clazz2) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}
		final long signature = license.signature();
		final long code = modPow(signature, 4922443L, 27578387L);
		// The expected code is the Unix time in seconds modulo 20,000,000, so a clock reading of
		// 1,700,000,123,456 ms gives 123.
		final long ctm = (System.currentTimeMillis() / 1000) % 20000000L;
		if (ctm != code) {
			throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
		}
	}

	static {
		// checkFineAssist runs first, so if it throws, checkLicense never runs.
		checkFineAssist();
		checkLicense();
	}

	// 校验FineAssist.signature为native方法且其签名与当前时间匹配
	private static void checkFineAssist() {
		boolean has = false;
		try {
			final Method m = FineAssist.class.getDeclaredMethod("signature");
			// True only when signature is declared native on FineAssist itself.
			has = (m.getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		final long ctm = (System.currentTimeMillis() / 10000) % 10000L;
		final long sign = FineAssist.signature();
		final long code = modPow(sign, 17690435L, 26693207L);

		if (!has || ctm != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
