/*
 * Builds repository objects for report requests by handing both constructors to RepositoryDeal,
 * and runs the same FineAssist and license checks as HTMLStreamWriter when the class loads. If
 * either check throws, class initialization fails. getReportParameterMap returns the parent's map
 * unchanged.
 */
package com.fr.web.core;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.RepositoryDeal;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportRepositoryDeal extends RepositoryDeal {
	static {
		// FineAssist is checked before the license.
		checkFineAssist();
		checkLicense();
	}

	public ReportRepositoryDeal(HttpServletRequest request, ReportSessionIDInfor sessionId) {
		super(request, sessionId);
	}

	public ReportRepositoryDeal(HttpServletRequest request, TemplateSessionIDInfo sessionId, int resolution) {
		super(request, sessionId, resolution);
	}

	@Override
	public Map<String, Object> getReportParameterMap() {
		return super.getReportParameterMap();
	}

	/**
	 * Same square-and-multiply power as in HTMLStreamWriter; both moduli used here are below 2^25,
	 * so each product of two reduced values fits in a long.
	 */
	private static long modPow(long a, long b, long c) {
		long a1 = a % c;
		if (b == 0L) {
			return 1L;
		} else if (b == 1L) {
			return a1;
		} else if (b % 2L == 0L) {
			return modPow(a1 * a1 % c, b / 2L, c) % c;
		} else {
			return b % 2L == 1L ? a1 * modPow(a1, b - 1L, c) % c : 0L;
		}
	}

	/**
	 * If a license class cannot be loaded its reference stays null, and the class comparison then
	 * rejects any license that is not an instance of the other class.
	 */
	private static void checkLicense() {
		License li = FRCoreContext.getLicense();
		Class fineLicense = null;
		Class trailLicense = null;

		try {
			fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
		}

		if (li.getClass() != fineLicense && li.getClass() != trailLicense) {
			throw new RuntimeException("Illegal license class " + li.getClass().getName());
		} else {
			long a = li.signature();
			long result = modPow(a, 4922443L, 27578387L);
			if (System.currentTimeMillis() / 1000L % 20000000L != result) {
				throw new RuntimeException("Illegal license class signature:{code=" + result + ",signature=" + a + "}.");
			}
		}
	}

	private static void checkFineAssist() {
		boolean isNative;
		try {
			Method signatureMethod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);
			int modifiers = signatureMethod.getModifiers();
			// the signature method has to be native
			isNative = (modifiers & 256) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}

		// This code changes every ten seconds and ranges from 0 to 9999.
		long timeCode = System.currentTimeMillis() / 10000L % 10000L;
		long sign = FineAssist.signature();
		long code = modPow(sign, 17690435L, 26693207L);
		if (!isNative || timeCode != code) {
			throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
		}
	}
}
